/*
 * Shows a download confirmation dialog with a custom message view and a single download button.
 * Callers set the message, and the file URL and name, through the chaining setters before the
 * dialog is shown. Pressing the button downloads the file, records its name in the download
 * history and dismisses the dialog.
 */
package com.privaria.aiii.screen.recorder.main.live.common.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.helper.DownloadHistory;
import com.privaria.aiii.screen.recorder.ui.CommonDialog;
import com.privaria.aiii.screen.recorder.utils.DownloadUtils;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.dravelor.fort.nite.videogame.videorecorder.R;

public class DownloadDialog extends CommonDialog {
    private String fileUrl;
    private String fileName;

    private TextView messageView;

    public DownloadDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.durec_download_dialog, null);
        messageView = view.findViewById(R.id.download_msg);
        setCustomView(view);

        setTitleVisible(false);
        setCanceledOnTouchOutside(true);
        setCornerRadius(ScreenUtils.dpToPx(getContext(), 21.0F));
        setButtonColor(Color.WHITE);

        // The URL and name are read when the button is pressed, not when the dialog is built, so
        // setFileInfo can be called any time before that. With no URL set nothing is downloaded,
        // but the dialog still closes. markDownloaded runs only if downloadFile returns without
        // throwing.
        addPositiveButton(R.string.durec_common_download, (dlg, which) -> {
            if (!TextUtils.isEmpty(fileUrl)) {
                try {
                    DownloadUtils.downloadFile(context, fileUrl, fileName);
                    DownloadHistory.markDownloaded(fileName);
                } catch (DownloadUtils.DownloadException e) {

                }
            }
            dlg.dismiss();
        });
    }

    /**
     * Returns this so calls can be chained, e.g. new DownloadDialog(ctx).setFileInfo(url,
     * name).setMessage(text).
     */
    public DownloadDialog setFileInfo(String url, String fileName) {
        fileUrl = url;
        this.fileName = fileName;
        return this;
    }

    public DownloadDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

}
