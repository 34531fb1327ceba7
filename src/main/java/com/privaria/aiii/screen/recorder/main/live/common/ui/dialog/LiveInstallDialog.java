/*
 * Builds a confirm dialog whose body is a plain TextView and whose positive button sends the user
 * to an app's store page. Callers can chain setMessage and download on one instance, since each
 * returns the dialog itself.
 */
package com.privaria.aiii.screen.recorder.main.live.common.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.MarketUtils;

/**
 * Offers to install an app that a live feature needs: its download button opens the app's store
 * page.
 */
public class LiveInstallDialog extends ConfirmDialog {
    private final TextView messageView;

    public LiveInstallDialog(Context context) {
        super(context);
        messageView = new TextView(context);
        // The TextView is created here and kept, so setMessage can change the text after
        // construction.
        setCustomView(messageView);
    }

    public LiveInstallDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public LiveInstallDialog download(String packageName, String from) {
        setPositiveButton(R.string.durec_common_download, (dialog, which) -> {
            // from is only logged; it plays no part in which store page opens.
            Logger.d("LiveInstallDialog", "install " + packageName + " from " + from);
            try {
                MarketUtils.openMarket(getContext(), packageName);
            } catch (MarketUtils.MarketNotFoundException e) {
                ToastUtils.show(R.string.durec_no_market_app);
            }
        });
        return this;
    }
}
