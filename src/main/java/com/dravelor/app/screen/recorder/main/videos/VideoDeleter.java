/*
 * Asks the user to confirm deleting one or several recorded video files, deletes them on a
 * background thread, then reports the outcome on the main thread. The constructor used sets either
 * a single path or a list, and deleteVideo prefers the single path when it is non-empty. For each
 * file that is removed or already absent, the code drops the video's index entry, clears three
 * attach-info keys and sends a local broadcast carrying the path. Single deletes report through
 * DeleteCallback and a toast, while batch deletes report through BatchDeleteListener with a start
 * event and a finished event.
 */
package com.dravelor.app.screen.recorder.main.videos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.attachinfo.FileAttachInfoManager;
import com.dravelor.app.screen.recorder.main.index.VideoIndexer;
import com.privaria.aiii.screen.recorder.main.recorder.permission.DialogActivity;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.dravelor.app.screen.recorder.utils.FileUtils;
import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;

public class VideoDeleter {

    /**
     * Inflates the dialog and obtains the LocalBroadcastManager; whether it is an Activity decides
     * how the dialog is hosted.
     */
    private Context context;
    /**
     * Set only by the single-path constructor; when non-empty it takes priority over paths.
     */
    private String path;
    private DeleteCallback deleteCallback;
    /**
     * Set only by the list constructor and copied when a batch starts, so later edits to the
     * caller's list do not affect a running loop.
     */
    private ArrayList<String> paths;
    private BatchDeleteListener batchCallback;

    public VideoDeleter(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public VideoDeleter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    /**
     * No files are touched until the positive button is pressed; the cancel button only closes the
     * dialog.
     */
    public void showConfirmDialog() {
        View customView = LayoutInflater.from(context).inflate(R.layout.durec_emoji_dialog, null);
        customView.findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.emoji_title).setVisibility(View.GONE);
        ImageView icon = customView.findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.emoji_icon);
        icon.setImageResource(R.drawable.durec_emoji_dialog_warn);
        customView.findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.emoji_title).setVisibility(View.GONE);
        TextView tip = customView.findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.emoji_message);
        tip.setText(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_delete_local_video_prompt);

        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context)
                .setTitle(null)
                .setView(customView)
                .setCancelable(true)
                .setPositiveButton(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // deleteVideo only queues background work, so the dialog closes before the
                        // files are actually gone.
                        deleteVideo();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_common_cancel, null);
        // A dialog needs an Activity window, so from other contexts such as a service it is hosted
        // by DialogActivity instead.
        if (context instanceof Activity) {
            builder.create(context).show();
        } else {
            DialogActivity.showDialog(context, builder, true, false, null, "删除本地视频对话框");
        }
    }


    /**
     * If path is empty and paths is null or empty, failure is reported through DeleteCallback, not
     * the batch listener.
     */
    private void deleteVideo() {
        if (!TextUtils.isEmpty(path)) {
            deleteSingle();
        } else if (paths != null && paths.size()>0) {
            deleteBatch();
        }else {
            notifyDeleteFailure();
        }
    }
    private synchronized void deleteSingle() {
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // A missing file counts as success, so stale index and attach-info entries are
                // still cleaned up; only an existing file that FileUtils.delete cannot remove is a
                // failure.
                if (file.exists() && !FileUtils.delete(file)) {
                    notifyDeleteFailure();
                } else {
                    VideoIndexer.removeVideo(path);
                    // clearAll before the edits and release after them bracket the attach-info
                    // changes; the batch path does the same once around its whole loop.
                    FileAttachInfoManager.clearAll();
                    clearAttachments(path);
                    FileAttachInfoManager.release();

                    notifyDeleteSuccess(path);
                }
            }
        });
    }

    private synchronized void deleteBatch() {
        if (batchCallback!=null){
            // Runs on the caller's thread before any work is queued, so a listener can show
            // progress right away.
            batchCallback.onDeleteStart();
        }
        final ArrayList<String > pathsCopy = new ArrayList<String >(paths);
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // True if at least one path succeeds: with three paths where one deletion fails,
                // the batch still shows the success toast and reports true.
                boolean anyDeleted = false;

                FileAttachInfoManager.clearAll();
                for (final String item : pathsCopy) {
                    // Empty entries are skipped and count as neither success nor failure.
                    if (TextUtils.isEmpty(item))
                        continue;
                    File file = new File(item);
                    if (file.exists() && !FileUtils.delete(file)) {
                        // could not delete this file, skip it
                    } else {
                        anyDeleted = true;
                        clearAttachments(item);
                        VideoIndexer.removeVideo(item);
                        // Each removed path gets its own broadcast, sent on the main thread
                        // because the loop itself runs in the background.
                        BackgroundExecutor.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                sendDeleteBroadcast(item);
                            }
                        });
                    }
                }
                FileAttachInfoManager.release();
                if (anyDeleted) {
                    BackgroundExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_del_success);
                            if (batchCallback != null) {
                                batchCallback.onDeleteFinished(true);
                            }
                        }
                    });
                } else {
                    BackgroundExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_del_fail);
                            if (batchCallback != null) {
                                batchCallback.onDeleteFinished(false);
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * On the main thread, sends the broadcast, shows the toast, then calls the callback, in that
     * order.
     */
    private void notifyDeleteSuccess(final String videoPath) {
        BackgroundExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                sendDeleteBroadcast(videoPath);
                ToastUtils.show(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_del_success);
                if (deleteCallback != null) {
                    deleteCallback.onDeleteSuccess();
                }
            }
        });
    }

    /**
     * Removes three keys per path; callers wrap this between clearAll and release.
     */
    private void clearAttachments(String item) {
        FileAttachInfoManager.removeAttachInfo(item, "attach_classname_");
        FileAttachInfoManager.removeAttachInfo(item, "attach_pkgname_");
        FileAttachInfoManager.removeAttachInfo(item, "attach_appname_");
    }

    /**
     * Shared by the empty-input case and a failed single delete; it never calls batchCallback.
     */
    private void notifyDeleteFailure() {
        BackgroundExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_del_fail);
                if (deleteCallback != null) {
                    deleteCallback.onDeleteFail();
                }
            }
        });
    }

    /**
     * Only receivers registered with LocalBroadcastManager in this process see it, and they
     * receive the path under key_video_path.
     */
    private void sendDeleteBroadcast(String item) {
        Intent intent = new Intent("com.privaria.aiii.screen.recorder.action.DELETE_VIDEO");
        intent.putExtra("key_video_path", item);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Read when the result runnable executes, so it should be set before the user confirms.
     */
    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }
    public void setBatchCallback(BatchDeleteListener callback) {
        this.batchCallback = callback;
    }

    /**
     * Used only in single-path mode; exactly one of the two methods is called for each confirmed
     * delete.
     */
    public interface DeleteCallback {
        void onDeleteSuccess();

        void onDeleteFail();
    }
    /**
     * Used only in batch mode; onDeleteFinished runs on the main thread with true when any file
     * was removed.
     */
    public interface BatchDeleteListener{
        void onDeleteStart();
        void onDeleteFinished(boolean result);
    }
}
