/*
 * Result screen shown after an edit has saved a video (type 0) or a GIF (type 4). start packs the
 * path, watermark flag and type into the intent, and onCreate rejects a missing file before it
 * inflates the layout or registers a local receiver that closes the screen if that file is
 * deleted. Two background jobs run next: one reads the thumbnail and duration, the other lists the
 * apps that can share the file. Each posts its result back to the UI thread. Share apps fill two
 * rows of four, and any more go to a bottom dialog. Three flags decide whether a rate prompt is
 * shown on resume or when the screen is destroyed, and they allow at most one per instance.
 */
package com.dravelor.app.screen.recorder.main.videos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.common.EditNavigator;
import com.privaria.aiii.screen.recorder.main.common.ViewInjector;
import com.privaria.aiii.screen.recorder.main.picture.picker.ImagePicker;
import com.privaria.aiii.screen.recorder.main.scene.tracking.SceneTracker;
import com.privaria.aiii.screen.recorder.main.report.RecordEventTracker;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.AppUtils;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.privaria.aiii.screen.recorder.utils.TimeFormatter;
import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;
import com.dravelor.fort.nite.videogame.videorecorder.ImageLoader;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.dravelor.fort.nite.videogame.videorecorder.module.rate.RateDialogLauncher;
import com.dravelor.fort.nite.videogame.videorecorder.module.share.ShareHelper;
import com.dravelor.fort.nite.videogame.videorecorder.module.share.ShareHistory;
import com.dravelor.fort.nite.videogame.videorecorder.module.share.ShareTarget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoEditResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created once per instance, registered only after the extras pass validation, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver deleteReceiver;
    private ImageView thumbView;
    private TextView durationView;
    private ConfirmDialog shareDialog;
    private String videoPath;
    /**
     * Only 0 (video) and 4 (GIF) select behaviour anywhere in this class; any other value gets no
     * result text, no preview and no MIME type.
     */
    private int resultType;
    /**
     * Set when a video is opened for playback from this screen; consumed by the next onResume.
     */
    private boolean rateOnResume = false;
    /**
     * Set when a video is shared; it makes onDestroy hand the rate prompt off as a broadcast
     * instead of showing it directly.
     */
    private boolean sharedFromResult = false;
    /**
     * Guard shared by maybeShowRate and triggerRateOnDestroy, so only one rate attempt happens per
     * instance.
     */
    private boolean rateShown = false;
    /**
     * Passed to ShareHelper each time a video share is tracked.
     */
    private boolean watermarkEnabled;

    public VideoEditResultActivity() {
        this.deleteReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "com.privaria.aiii.screen.recorder.action.DELETE_VIDEO")) {
                    String path = intent.getStringExtra("key_video_path");
                    // Only an event for the exact path shown here closes the screen; events for
                    // other files are ignored.
                    if (TextUtils.equals(path, VideoEditResultActivity.this.videoPath)) {
                        VideoEditResultActivity.this.finish();
                    }
                } else if (TextUtils.equals(action, "com.privaria.aiii.screen.recorder.action.REMOVE_IMAGE")) {
                    String path = intent.getStringExtra("key_image_path");
                    if (TextUtils.equals(path, VideoEditResultActivity.this.videoPath)) {
                        VideoEditResultActivity.this.finish();
                    }
                }

            }
        };
    }

    /**
     * The extra keys written here must match the ones loadExtras reads back.
     */
    public static void start(Context context, String videoPath, boolean watermarkVisible, int type) {
        Intent intent = new Intent(context, VideoEditResultActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("extra_watermark", watermarkVisible);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a bad path the screen closes before any layout exists, so thumbView stays null and
        // the receiver is never registered.
        if (!this.loadExtras(this)) {
            this.finish();
        } else {
            this.setContentView(R.layout.durec_video_edit_result);
            this.setupViews();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.privaria.aiii.screen.recorder.action.DELETE_VIDEO");
            filter.addAction("com.privaria.aiii.screen.recorder.action.REMOVE_IMAGE");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.deleteReceiver, filter);
        }
    }

    /**
     * 加载额外的数据
     */
    private boolean loadExtras(Context context) {
        Intent intent = this.getIntent();
        String videoPath = intent.getStringExtra("extra_video_path");
        // The path must be non-empty and exist on disk at launch; otherwise a toast is shown and
        // false is returned.
        if (!TextUtils.isEmpty(videoPath) && (new File(videoPath)).exists()) {
            this.videoPath = videoPath;
            this.watermarkEnabled = intent.getBooleanExtra("extra_watermark", false);
            this.resultType = intent.getIntExtra("type", 0);
            return true;
        } else {
            ToastUtils.show(context, R.string.durec_video_not_found);
            return false;
        }
    }

    public void onContentChanged() {
        super.onContentChanged();
        ViewInjector.inject(this);
    }

    /**
     * 提取视频元数据
     */
    private Map<String, Object> extractVideoMetadata(String videoPath) {
        // Returns a map with up to two entries: "durationMs" as a Long and "thumb" as a Bitmap.
        // Any RuntimeException from the retriever or from parsing a null or non-numeric duration
        // stops filling, so callers must treat either key as possibly absent.
        Map<String, Object> result = new HashMap(2);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Assigning to a long makes the boxed value a Long, which is the type loadThumbnail
            // casts it back to.
            long durationMs = Integer.parseInt(duration);
            result.put("durationMs", durationMs);
            // Frame at the start of the video, used as the preview image.
            Bitmap thumb = retriever.getFrameAtTime(0L);
            result.put("thumb", thumb);
        } catch (RuntimeException e) {
            ;
        } finally {
            try {
                // Runs whether or not extraction failed, so the retriever is released on every
                // path.
                retriever.release();
            } catch (RuntimeException | IOException e) {
                ;
            }

        }

        return result;
    }

    private void setupViews() {
        this.setupHeader();
        if (this.resultType == 4) {
            ((TextView) this.findViewById(R.id.edit_result_text)).setText(R.string.durec_gif_saved);
        } else if (this.resultType == 0) {
            ((TextView) this.findViewById(R.id.edit_result_text)).setText(R.string.durec_edit_video_successfully_saved);
        }

        int screenWidth = ScreenUtils.getScreenWidth(ScreenRecorderApplication.getAppContext());
        // 16:9 card
        int thumbHeight = (int) (screenWidth * 0.5625F);
        // The card height is nine sixteenths of the screen width; e.g. a 1080px wide screen gives
        // a 607px high card.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.findViewById(R.id.video_card).getLayoutParams();
        layoutParams.height = thumbHeight;
        this.thumbView = this.findViewById(R.id.video_thumb_view);
        this.durationView = this.findViewById(R.id.video_duration);
        ImageView playBtn = this.findViewById(R.id.play_btn);
        // A video gets a play button and a frame-plus-duration preview; a GIF hides both, makes
        // the preview itself clickable and loads the animated file directly.
        if (this.resultType == 0) {
            playBtn.setOnClickListener(this);
            this.loadThumbnail();
        } else if (this.resultType == 4) {
            playBtn.setVisibility(View.GONE);
            this.durationView.setVisibility(View.GONE);
            this.thumbView.setOnClickListener(this);
            this.loadGifPreview();
        }

        this.loadShareTargets();
    }

    private void setupHeader() {
        ((TextView) this.findViewById(R.id.durec_title)).setText(R.string.durec_common_share);
        this.findViewById(R.id.durec_back).setOnClickListener(this);
    }

    private void loadThumbnail() {
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                // Metadata extraction reads the file, so it runs off the UI thread; only the view
                // updates are posted back.
                final Map<String, Object> metadata = VideoEditResultActivity.this.extractVideoMetadata(VideoEditResultActivity.this.videoPath);
                VideoEditResultActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Bitmap thumb = (Bitmap) metadata.get("thumb");
                        Object durationMs = metadata.get("durationMs");
                        // A missing duration shows as 0 rather than failing the cast.
                        long duration = durationMs != null ? (Long) durationMs : 0L;
                        if (thumb != null) {
                            VideoEditResultActivity.this.thumbView.setImageBitmap(thumb);
                        } else {
                            VideoEditResultActivity.this.thumbView.setImageResource(R.drawable.durec_local_video_placeholder);
                        }

                        VideoEditResultActivity.this.durationView.setText(TimeFormatter.format(duration));
                        // Clears the map's references once the views hold what they need.
                        metadata.clear();
                    }
                });
            }
        });
    }

    private void loadGifPreview() {
        // DiskCacheStrategy.DATA caches the source file's data rather than decoded frames.
        ImageLoader.with(this).asGif().load(this.videoPath).diskCacheStrategy(DiskCacheStrategy.DATA).into(this.thumbView);
    }

    private void loadShareTargets() {
        BackgroundExecutor.execute(() -> {
            final List<ShareTarget> targets = this.queryShareTargets();
            this.runOnUiThread(() -> {
                // The query can finish after the user has left, so views are only filled while the
                // activity is still alive.
                if (!this.isFinishing() && !this.isDestroyed()) {
                    this.showShareTargets(targets);
                }
            });
        });
    }

    /**
     * Places targets by sorted position: indexes 0 to 3 go in row one, 4 to 7 in row two, and more
     * than eight shows a More button that opens the full list. E.g. 10 targets fill both rows, and
     * the dialog shows all 10, including the eight already in the rows.
     */
    private void showShareTargets(List<ShareTarget> targets) {
        int targetCount = targets.size();
        LinearLayout shareContentLine1 = this.findViewById(R.id.share_content_line_1);
        if (targetCount > 0) {
            this.prepareShareRow(shareContentLine1);
            int count = Math.min(4, targetCount);

            for (int i = 0; i < count; ++i) {
                View itemView = shareContentLine1.getChildAt(i);
                itemView.setVisibility(View.VISIBLE);
                new ShareTargetViewHolder(itemView).bind(targets.get(i));
            }
        }

        LinearLayout shareContentLine2 = this.findViewById(R.id.share_content_line_2);
        if (targetCount > 4) {
            this.prepareShareRow(shareContentLine2);
            int count = Math.min(8, targetCount);

            for (int i = 4; i < count; ++i) {
                // Offsets the list index back to the row's children, so targets 4 to 7 land in
                // slots 0 to 3.
                View itemView = shareContentLine2.getChildAt(i - 4);
                itemView.setVisibility(View.VISIBLE);
                new ShareTargetViewHolder(itemView).bind(targets.get(i));
            }
        }

        View moreBtn = this.findViewById(R.id.more_apps);
        if (targetCount > 8) {
            moreBtn.setVisibility(View.VISIBLE);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    VideoEditResultActivity.this.showMoreShareDialog(targets);
                }
            });
        }

    }

    /**
     * Adds four item views to the row and hides them all; INVISIBLE keeps their space, so a row
     * with fewer targets keeps the same column widths and unfilled slots stay blank.
     */
    private void prepareShareRow(LinearLayout rowLayout) {
        LayoutInflater inflater = LayoutInflater.from(this);

        int i;
        for (i = 0; i < 4; ++i) {
            inflater.inflate(R.layout.durec_video_edit_result_share_item_layout, rowLayout, true);
        }

        for (i = 0; i < 4; ++i) {
            rowLayout.getChildAt(i).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Lists every activity that accepts an ACTION_SEND of this file's MIME type and builds a
     * ShareTarget from each with its label, icon, app name and past-use score. The listed packages
     * get fixed ranks 0 to 7 and all others get 8, and the result is ordered by ShareTarget's own
     * comparison.
     */
    private List<ShareTarget> queryShareTargets() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (this.resultType == 0) {
            shareIntent.setType("video/*");
        } else if (this.resultType == 4) {
            shareIntent.setType("image/gif");
        }

        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> infoList = pm.queryIntentActivities(shareIntent, 0);
        List<ShareTarget> targetList = new ArrayList();

        for (ResolveInfo info : infoList) {
            ShareTarget target = new ShareTarget();
            target.packageName = info.activityInfo.packageName;
            target.activityName = info.activityInfo.name;
            target.label = info.loadLabel(pm).toString();
            target.appName = AppUtils.getAppName(this, info.activityInfo.packageName);
            target.icon = info.loadIcon(pm);
            // Read with the same activity name and type that a click records through
            // ShareHistory.record.
            target.historyScore = ShareHistory.getScore(info.activityInfo.name, this.resultType);
            targetList.add(target);
            switch (target.packageName) {
                case "com.google.android.youtube":
                    target.order = 0;
                    break;
                case "com.whatsapp":
                    target.order = 1;
                    break;
                case "com.facebook.katana":
                    target.order = 2;
                    break;
                case "com.facebook.orca":
                    target.order = 3;
                    break;
                case "com.instagram.android":
                    target.order = 4;
                    break;
                case "jp.naver.line.android":
                    target.order = 5;
                    break;
                case "com.twitter.android":
                    target.order = 6;
                    break;
                case "com.android.email":
                    target.order = 7;
                    break;
                default:
                    target.order = 8;
                    break;
            }
        }

        Collections.sort(targetList);
        return targetList;
    }

    private void showMoreShareDialog(List<ShareTarget> targets) {
        // The dialog and its adapter are built on first use and reused, so later calls show the
        // list from that first build.
        if (this.shareDialog == null) {
            View shareLayout = LayoutInflater.from(this).inflate(R.layout.durec_share_layout, null);
            RecyclerView recyclerView = shareLayout.findViewById(R.id.durec_share_list_recycle_view);
            recyclerView.addItemDecoration(new ItemSpacingDecoration(this.getResources().getDimensionPixelOffset(R.dimen.durec_share_item_margin_bottom)));
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            recyclerView.setAdapter(new ShareTargetAdapter(targets));
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setDialogWidth(ScreenUtils.getScreenWidth(this));
            // A WRAP_CONTENT height at the bottom gives a full-width bottom sheet.
            dialog.setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setDialogGravity(Gravity.BOTTOM);
            dialog.setDialogAnimation(R.style.durec_bottom_dialog_anim);
            dialog.setDialogTitle(null);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCustomView(shareLayout);
            this.shareDialog = dialog;
        }

        this.shareDialog.show();
        // Reported on every opening, not only the first.
        this.trackShareMore("result");
    }

    protected void onResume() {
        super.onResume();
        this.maybeShowRate();
    }

    /**
     * Fires only after a video playback was started here and no rate attempt has happened yet; it
     * clears the flag and marks the prompt as shown.
     */
    private void maybeShowRate() {
        if (!this.rateShown) {
            if (this.rateOnResume) {
                this.rateOnResume = false;
                RateDialogLauncher.tryShowRateDialog(ScreenRecorderApplication.getAppContext());
                this.rateShown = true;
            }

        }
    }

    /**
     * After a video share, a trigger_rate broadcast with reason "resultShare" is sent so a
     * receiver elsewhere can decide; otherwise the dialog is attempted directly. Both paths mark
     * the prompt as shown, so nothing happens if onResume already showed it.
     */
    private void triggerRateOnDestroy() {
        if (!this.rateShown) {
            if (this.sharedFromResult) {
                this.sharedFromResult = false;
                Intent intent = new Intent("com.privaria.aiii.screen.recorder.action.trigger_rate");
                intent.putExtra("reason", "resultShare");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                RateDialogLauncher.tryShowRateDialog(ScreenRecorderApplication.getAppContext());
                this.rateShown = true;
            }

            this.rateShown = true;
        }
    }

    public void finish() {
        super.finish();
        // thumbView is null when onCreate stopped at invalid extras; otherwise any pending Glide
        // load into it is cancelled.
        if (this.thumbView != null) {
            Glide.with(this).clear(this.thumbView);
        }

    }

    protected void onDestroy() {
        // Dismissed before the activity goes away so its window is not left attached.
        if (this.shareDialog != null) {
            this.shareDialog.dismiss();
        }

        // Any exception from unregistering, including when onCreate registered nothing, is ignored
        // so teardown continues.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.deleteReceiver);
        } catch (Exception e) {
            ;
        }

        // Runs before super.onDestroy so it can still use this activity as the broadcast context.
        this.triggerRateOnDestroy();
        super.onDestroy();
    }

    public void onClick(View v) {
        // The thumbnail listener is only set for GIF results and play only for videos, so each
        // case fires for one type.
        switch (v.getId()) {
            case R.id.durec_back:
                this.finish();
                break;
            case R.id.video_thumb_view:
                ArrayList<String> selectedPaths = new ArrayList();
                selectedPaths.add(this.videoPath);
                ImagePicker.getInstance().setSelectedPaths(selectedPaths).setMaxCount(0).setSource("videoEdit").start(ScreenRecorderApplication.getAppContext());
                ErrorReporter.report("record_details", "gif_click", "edit");
                break;
            case R.id.play_btn:
                EditNavigator.open(this, this.videoPath, "editResult");
                this.trackVideoClick();
                if (this.resultType == 0) {
                    // Arms the rate prompt for when the user returns from the editor.
                    this.rateOnResume = true;
                }
            default:
        }
    }

    private void trackShare(String appName, String videoPath) {
        ErrorReporter.report("trim_details", "share", "edit_" + appName + "_" + ShareHelper.getChannel(videoPath));
        ShareHelper.setWatermarkEnabled(this.watermarkEnabled);
    }

    private void trackShareMore(String fromPage) {
        ErrorReporter.report("trim_details", "share_more", fromPage);
    }

    private void trackVideoClick() {
        ErrorReporter.report("trim_details", "video_click", "trim");
    }

    /**
     * Skips the superclass call, so nothing is written to outState.
     */
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public String getPageName() {
        return "视频编辑结果页";
    }

    /**
     * Serves both the fixed row items and the dialog grid items. bind wires a click that shares by
     * type, records the choice with the current time and closes the screen.
     */
    class ShareTargetViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        ImageView iconView;
        TextView labelView;

        public ShareTargetViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.durec_share_item_layout);
            this.iconView = itemView.findViewById(R.id.durec_share_icon);
            this.labelView = itemView.findViewById(R.id.durec_share_label);
        }

        public void bind(ShareTarget target) {
            this.labelView.setText(target.label);
            this.iconView.setImageDrawable(target.icon);
            this.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (VideoEditResultActivity.this.resultType == 0) {
                        ShareHelper.share(VideoEditResultActivity.this, target, VideoEditResultActivity.this.videoPath);
                        VideoEditResultActivity.this.trackShare(target.appName, VideoEditResultActivity.this.videoPath);
                        SceneTracker.track(VideoEditResultActivity.this, target.packageName);
                        // Read by triggerRateOnDestroy after the finish below.
                        VideoEditResultActivity.this.sharedFromResult = true;
                        RecordEventTracker.track("video_edit_result");
                    } else if (VideoEditResultActivity.this.resultType == 4) {
                        ShareHelper.shareGif(VideoEditResultActivity.this, target, VideoEditResultActivity.this.videoPath);
                        ErrorReporter.report("record_details", "share_gif_click", "edit");
                        ErrorReporter.report("record_details", "share_gif", "edit_" + target.appName);
                    }

                    ShareHistory.record(target.activityName, VideoEditResultActivity.this.resultType, System.currentTimeMillis());
                    // Closing after any share runs onDestroy, which is where the rate logic for
                    // shares fires.
                    VideoEditResultActivity.this.finish();
                }
            });
        }
    }

    /**
     * Feeds the bottom dialog's grid, and the typed create and bind helpers take the work from the
     * untyped RecyclerView callbacks.
     */
    private class ShareTargetAdapter extends RecyclerView.Adapter {
        private List<ShareTarget> targets;

        public ShareTargetAdapter(List<ShareTarget> targets) {
            this.targets = targets;
        }

        public int getItemCount() {
            return this.targets.size();
        }

        public ShareTargetViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Uses a different layout from the row items, so both layouts need the three ids the
            // holder looks up.
            return new ShareTargetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.durec_share_item_layout, parent, false));
        }

        public void bindItemViewHolder(ShareTargetViewHolder holder, int position) {
            holder.bind(this.targets.get(position));
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemViewHolder(parent, viewType);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItemViewHolder((VideoEditResultActivity.ShareTargetViewHolder) holder, position);
        }
    }

    /**
     * Adds the given spacing below every grid item and nothing on the other sides.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int bottomMargin;

        public ItemSpacingDecoration(int bottomMargin) {
            this.bottomMargin = bottomMargin;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            rect.set(0, 0, 0, this.bottomMargin);
        }
    }
}
