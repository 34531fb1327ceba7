package com.privaria.aiii.screen.recorder;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.drateria.diii.notify.NotifyManager;
import com.drateria.diii.notify.model.DownloadInfo;
import com.drateria.eiii.aiii.util.NotifyClickHelper;
import com.drateria.eiii.aiii.view.SplashContainerView;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.quanenix.sdk.notify.store.NotifyStore;
import com.telnemex.gdpr.ConsentManager;

/**
 * The launcher: asks for GDPR consent, then shows the notify splash where one is cached, then the
 * welcome page; a click on it opens the home.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_welcome_activity);
        // Declining consent closes the launcher, and the app goes no further.
        ConsentManager.createRequest(this).show(agreed -> {
            if (!agreed) {
                finish();
            } else if (!isFinishing()
                    && getSupportFragmentManager().findFragmentById(R.id.durec_welcome_container) == null) {
                DownloadInfo splash = NotifyManager.getSplashItem();
                if (splash != null) {
                    showSplash(splash);
                } else {
                    showWelcomePage();
                }
            }
        });
    }

    /**
     * Shows the splash item once, over the welcome container; its button, skip or countdown's end
     * goes on to the welcome page. The button's click is handed to the toolbox as "splash.ok".
     */
    private void showSplash(DownloadInfo item) {
        NotifyStore.markShown(item.id);
        ViewGroup container = findViewById(R.id.durec_welcome_container);
        SplashContainerView splash = (SplashContainerView) getLayoutInflater()
                .inflate(R.layout.notify_splash_container, container, false);
        container.addView(splash);
        splash.setDismissCallback(reason -> {
            if (reason == 1 || reason == 4) {
                NotifyClickHelper.sendToolboxClick("ok", null, null);
            }
            container.removeView(splash);
            // The countdown can end after the activity is destroyed; in that case no fragment
            // transaction is started.
            if (!isDestroyed()) {
                showWelcomePage();
            }
        });
        splash.setNotifyItemWithCountDown(item);
    }

    private void showWelcomePage() {
        // This can run from the consent or splash callbacks after onSaveInstanceState(). commit()
        // would throw IllegalStateException then.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.durec_welcome_container, WelcomeFragment.newInstance())
                .commitAllowingStateLoss();
    }

    public void onWelcomeViewClicked() {
        HomeActivity.start(this, null);
        // Finished so that back from the home does not return here.
        finish();
    }

    @Override
    public String getPageName() {
        return "welcome";
    }
}
