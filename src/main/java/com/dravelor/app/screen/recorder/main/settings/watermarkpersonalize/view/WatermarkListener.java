package com.dravelor.app.screen.recorder.main.settings.watermarkpersonalize.view;

/** Told when the user has moved a watermark. */
public interface WatermarkListener {
    /**
     * Called when the finger lifts, once the params already hold the final ratios.
     */
    void onWatermarkMoved(WatermarkBaseView<?> view);
}
