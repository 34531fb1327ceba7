/*
 * Shows one cached notification as a title-less screen with a transparent background. The notify
 * id arrives as an intent extra and the item is looked up through NotifyManager. Its cached image
 * is decoded and set as the background of a layout sized to the screen. The activity finishes
 * without showing anything when the id is missing, the item is unknown or the image cannot be
 * decoded. The OK button hands the click to the item's registered listener and closes, the close
 * button just closes, and tapping the image hides the share list.
 */
package com.drateria.eiii.aiii.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drateria.diii.dxbase.DebugConfig;
import com.drateria.diii.dxbase.Logger;
import com.drateria.diii.notify.NotifyManager;
import com.drateria.diii.notify.model.DownloadInfo;
import com.drateria.diii.notify.stats.InstallStats;
import com.quanenix.sdk.notify.store.NotifyStore;
import com.drateria.eiii.aiii.R;
import com.drateria.eiii.aiii.util.BitmapUtils;

public class NotifySimplePushActivity extends Activity implements View.OnClickListener {



    private Button closeButton;
    private RelativeLayout imageLayout;
    private ShareButtonLayout shareButtonLayout;
    private Button okButton;

    /**
     * Set in onCreate before initViews runs. The later methods read it without a null check,
     * because onCreate returns early when the lookup gives null.
     */
    private DownloadInfo notifyItem;

    public NotifySimplePushActivity() {
        closeButton = null;
        imageLayout = null;
        okButton = null;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, or the framework throws. Here it
        // also runs before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_push_simple);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        String notifyId = getIntent().getStringExtra("extra_notify_id");
        if (notifyId == null) {
            finish();
            return ;
        }

        // The item is marked shown before the lookup, so an id whose item is missing is still
        // recorded as shown.
        NotifyStore.markShown(notifyId);
        notifyItem = NotifyManager.getNotifyItem(notifyId);
        if (notifyItem == null) {
            finish();
            return;
        }
        // Only items whose config type is "notfdialog" report the dialog-opened stat. The shown
        // stat comes later, from loadImage, once the image decodes.
        if ("notfdialog".equals(notifyItem.config.type)) {
            InstallStats.reportDialogOpened(notifyId);
        }

        initViews();
    }

    private void initViews() {
        shareButtonLayout = (ShareButtonLayout) findViewById(R.id.notify_share_btn_layout);
        // The share layout and the OK button start hidden. The OK button becomes visible only
        // through setupOkButton, and the share list is never bound in this class.
        shareButtonLayout.setVisibility(View.GONE);
        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        imageLayout = (RelativeLayout) findViewById(R.id.push_image);
        imageLayout.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        okButton.setVisibility(View.GONE);


        if (notifyItem.config.button != null) {
            setupOkButton();
        }

        // loadImage may finish the activity when no image can be shown, after the views and
        // listeners are already set up.
        loadImage();
    }

    private void loadImage() {
        Drawable drawable = null;
        // An empty URL, an empty cached path and a failed decode all fall through to the debug log
        // and finish below.
        String path = notifyItem.image.getUrl();
        if (!TextUtils.isEmpty(path)) {
            path = NotifyManager.getCachedFilePath(path, notifyItem.id);

            if (!TextUtils.isEmpty(path)) {
                WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                int screenWidth = display.getWidth();
                // The decoder gets 80% of the screen width as its limit, while the layout uses
                // 90%. For example, a 1080 px wide screen passes 864 to the decoder and lays the
                // image out 972 px wide.
                double limitedWidth = screenWidth * 0.8;
                Bitmap bmp = BitmapUtils.decodeSampledBitmap(path, (int)limitedWidth);
                if (bmp != null) {
                    drawable = new BitmapDrawable(getResources(), bmp);
                    ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
                    layoutParams.width = (int) (screenWidth * 0.9); // 90%
                    // The height keeps the decoded bitmap's aspect ratio. A 972 px width with a
                    // 600x400 bitmap gives 972*400/600 = 648 px, and the integer division rounds
                    // down.
                    layoutParams.height = (int)((layoutParams.width * bmp.getHeight()) / bmp.getWidth());
                    imageLayout.setLayoutParams(layoutParams);

                    //这里把背景背景图片设置下.
                    imageLayout.setBackgroundDrawable(drawable);
                    // The shown stat is reported only on this success path, with the fixed
                    // placement "dialog".
                    InstallStats.reportShown(notifyItem.id, "dialog");
                    return;
                }
            }
        }

        if (DebugConfig.DEBUG) {
            Logger.debug("decode drawable failure,notifyId=" + notifyItem.id);
        }

        // Any failure to show the image closes the activity, so no empty dialog stays on screen.
        finish();
    }

    private  void setupOkButton() {

        // A null text leaves the button hidden and unchanged. The text color is applied only
        // together with the text.
        String buttonText = notifyItem.config.button.text;
        int textColor = notifyItem.config.button.textColor;
        int buttonWidth = 0;

        if (DebugConfig.DEBUG) {
            Logger.debug("ok button text is " + buttonText + ", ok text color is " + textColor);
        }
        if (okButton != null && buttonText != null) {
            okButton.setText(buttonText);
            okButton.setTextColor(textColor);
            okButton.setVisibility(View.VISIBLE);
            okButton.setSelected(true);
        }



        if (DebugConfig.DEBUG) {
            Logger.debug("ok button width: " + buttonWidth
                + ", ok button is null " + (okButton == null));
        }
    }


    @Override
    public void onClick(View view) {
        // The buttons are told apart by view id, and the image layout by identity.
        if (view.getId() == R.id.btn_close) {
            finish();
        } else if (view.getId() == R.id.btn_ok) {
            // The listener is looked up by the item's key at click time. When none is registered
            // the click is dropped, yet the activity still finishes, and the listener's return
            // value is not used.
            NotifyManager.NotifyListener listener = NotifyManager.getListener(notifyItem.listenerKey);
            if(listener != null){

                listener.onNotifyClick(notifyItem.id, null);
            }

            finish();
        } else if (view == imageLayout) {
            // Tapping the image only hides the share list and leaves the activity open.
            shareButtonLayout.hideShareList();
        }
    }
}
