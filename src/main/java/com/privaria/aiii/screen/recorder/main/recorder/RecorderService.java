/*
 * Runs one screen recording at a time, and the state field makes start, pause, resume and stop act
 * only in their own state. startRecording moves to requesting. onPermissionResult keeps the
 * consent and schedules beginCapture after the countdown. beginCapture builds the projection,
 * MediaRecorder and virtual display, and stopRecording or a failed start tears them down through
 * releaseCapture back to ready. The kept consent lets later screenshots skip the prompt, and a
 * screenshot taken during a recording shares its projection. Callers reach the service through the
 * static instance and hear of each change through the listeners.
 */
package com.privaria.aiii.screen.recorder.main.recorder;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dravelor.app.screen.recorder.main.index.VideoIndexer;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.storage.StorageInfo;
import com.dravelor.fort.nite.videogame.videorecorder.module.permission.PermissionChecker;
import com.dravelor.fort.nite.videogame.videorecorder.module.permission.PermissionRequester;
import com.privaria.aiii.screen.recorder.main.notification.NotificationProvider;
import com.privaria.aiii.screen.recorder.main.notification.record.RecordNotification;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.FloatWindowHelper;
import com.privaria.aiii.screen.recorder.main.recorder.permission.RecordPermissionPromptActivity;
import com.privaria.aiii.screen.recorder.main.settings.SettingsHelper;
import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.WatermarkSettings;
import com.privaria.aiii.screen.recorder.media.MediaConfig;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.ui.notification.NotificationFactory;
import com.privaria.aiii.screen.recorder.ui.notification.NotificationInfo;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.SystemSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the screen with MediaProjection and MediaRecorder and keeps the record notification
 * posted while it runs. States: 1 ready, 2 waiting for capture consent, 4 recording, 5 paused.
 * Starting asks for the microphone when audio is on, then for consent through
 * RecordPermissionPromptActivity, whose answer comes back as a local SCREEN_RECORD_PERMISSION
 * broadcast; capture starts after the countdown. A recording follows the record settings: video
 * size, bitrate, frame rate, audio, watermark, shake to stop, show touches, pause on a call, stop
 * when the screen goes off, the floating window hidden. A screenshot reuses that consent for one
 * frame of the screen; the start actions take a screenshot or start recording. Finished files are
 * added to the media index.
 */
public class RecorderService extends Service {
    /**
     * Also names both virtual displays.
     */
    private static final String TAG = "RecorderService";
    /**
     * Local broadcast that carries the consent answer in the extras result_code and data, read by
     * permissionReceiver.
     */
    public static final String ACTION_PERMISSION = "com.privaria.aiii.screen.recorder.SCREEN_RECORD_PERMISSION";
    public static final String ACTION_SCREENSHOT = "com.privaria.aiii.screen.recorder.action.SCREENSHOT";
    public static final String ACTION_RECORD = "com.privaria.aiii.screen.recorder.action.RECORD";
    public static final int STATE_READY = 1;
    public static final int STATE_REQUESTING = 2;
    public static final int STATE_RECORDING = 4;
    public static final int STATE_PAUSED = 5;

    /**
     * onRecordStop gets status 0 with the saved path on success, or status 1 with the exception
     * when the start or the stop failed; a failed start passes a null path and a duration of 0.
     */
    public interface RecordStateListener {
        void onRecordStart();

        void onRecordStop(int status, String videoFilePath, long videoDuration, Exception e);

        void onRecordPause();

        void onRecordResume();

        void onRecordCancel();
    }

    /**
     * Set in onCreate and cleared in onDestroy; getInstance hands it out.
     */
    private static RecorderService instance;

    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop iterates
     * over a snapshot.
     */
    private final List<RecordStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Only logged here; a tag added twice is kept once.
     */
    private final Set<String> clients = new HashSet<>();
    private int state = STATE_READY;
    private MediaProjection projection;
    private VirtualDisplay display;
    private MediaRecorder mediaRecorder;
    /**
     * Set when capture starts, and still read by stopRecording after the state has gone back to
     * ready.
     */
    private String videoPath;
    /**
     * Elapsed-realtime milliseconds: the start of capture, the start of the current pause and the
     * sum of finished pauses, which stopRecording combines into the recorded time.
     */
    private long startTime;
    private long pauseTime;
    private long pausedTotal;
    /**
     * The last granted consent result, kept after a recording so screenshots need not ask again
     * and replaced by each later grant.
     */
    private Intent consent;
    /**
     * Set when a screenshot had to ask for consent; the next consent answer takes the screenshot
     * if consent is held by then.
     */
    private boolean shotPending;
    /**
     * Non-null while a screenshot is in flight, and a second request made meanwhile is dropped.
     */
    private ImageReader shotReader;
    private VirtualDisplay shotDisplay;
    /**
     * Marks a pause made by the call listener, so a call's end resumes only that pause and a pause
     * made by hand is left alone.
     */
    private boolean pausedByCall;

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result code counts as cancelled.
            onPermissionResult(intent.getIntExtra("result_code", Activity.RESULT_CANCELED),
                    intent.getParcelableExtra("data"));
        }
    };

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stopRecording itself returns at once when nothing is recording or paused.
            if (!MediaConfig.isScreenOffContinue()) {
                stopRecording();
            }
        }
    };

    /** A call pauses the recording when the settings say so; its end resumes what it paused. */
    private final PhoneStateListener callListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int callState, String number) {
            // Any non-idle call state pauses, but only a running recording; a recording already
            // paused by hand is not marked, so the call's end leaves it paused.
            if (callState != TelephonyManager.CALL_STATE_IDLE && state == STATE_RECORDING && MediaConfig.isCallPauseRecording()) {
                pausedByCall = true;
                pauseRecording();
            } else if (callState == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
                pausedByCall = false;
                resumeRecording();
            }
        }
    };

    /** A jolt of well over twice the pull of gravity is a shake. */
    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] v = event.values;
            // Length of the acceleration vector in m/s². It includes gravity, so a phone at rest
            // reads about 9.8 and the threshold is about 24.5.
            if (Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) > 2.5 * SensorManager.GRAVITY_EARTH) {
                stopRecording();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** The running recorder, or null before the service has started. */
    public static RecorderService getInstance(Context context) {
        // The context is not used, and the result is null again after onDestroy.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The consent answer arrives on the app-local bus and the screen-off event on the system
        // one; onDestroy unregisters both.
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver, new IntentFilter(ACTION_PERMISSION));
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The notification is posted here, while foreground is entered only when capture or a
        // screenshot starts.
        NotificationProvider.post(this, new RecordNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action starts nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_SCREENSHOT.equals(action)) {
            takeScreenshot();
        } else if (ACTION_RECORD.equals(action)) {
            startRecording();
        }
        // If the process is killed, the system does not recreate the service for this start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; callers use getInstance and the tag methods instead.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops a running recording first, so its file is finished and indexed and the listeners
        // hear of it before the receivers go away.
        stopRecording();
        NotificationProvider.cancel(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
        unregisterReceiver(screenOffReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
        // From here on getInstance returns null, so the floating button starts the service anew.
        instance = null;
        super.onDestroy();
    }

    /** Notes a client of the recorder by its tag. */
    public void bindWithTag(String tag) {
        clients.add(tag);
        Logger.log(TAG, "bound by " + clients);
    }

    public void unbindWithTag(String tag) {
        clients.remove(tag);
    }

    public void addStateListener(RecordStateListener listener) {
        listeners.add(listener);
    }

    public void removeStateListener(RecordStateListener listener) {
        listeners.remove(listener);
    }

    public int getState() {
        return state;
    }

    /** MediaRecorder pauses from Android 7.0 on. */
    public boolean canPause() {
        // Android 7.0 is API level 24; below it, pauseRecording does nothing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public void startRecording() {
        // Ignored while consent is being asked or a recording runs or is paused, so a second tap
        // cannot start two recordings.
        if (state != STATE_READY) {
            return;
        }
        // Set before asking, so onPermissionResult can tell an answer for a recording from one for
        // a screenshot alone.
        state = STATE_REQUESTING;
        // Refused, the video is recorded without sound.
        if (MediaConfig.isAudioEnabled()) {
            // The callback goes on to the consent prompt whether or not the microphone was
            // granted; startCapture checks the grant again.
            PermissionRequester.request(this, granted -> askConsent(), "record_audio", Manifest.permission.RECORD_AUDIO);
        } else {
            askConsent();
        }
    }

    private void askConsent() {
        // Started from a service, so it needs a new task; the activity answers with the
        // ACTION_PERMISSION broadcast.
        startActivity(new Intent(this, RecordPermissionPromptActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void onPermissionResult(int resultCode, Intent data) {
        // A refusal leaves an earlier consent in place.
        if (resultCode == Activity.RESULT_OK && data != null) {
            consent = data;
        }
        // Handled before the state check, since a screenshot's own request leaves the state at
        // ready; a refused first screenshot is dropped.
        if (shotPending) {
            shotPending = false;
            if (consent != null) {
                takeScreenshot();
            }
        }
        // An answer for a screenshot alone stops here.
        if (state != STATE_REQUESTING) {
            return;
        }
        // When the answer is cancelled or has no data, the state goes back to ready and every
        // listener hears onRecordCancel.
        if (resultCode != Activity.RESULT_OK || data == null) {
            state = STATE_READY;
            for (RecordStateListener listener : listeners) {
                listener.onRecordCancel();
            }
            return;
        }
        // The countdown is stored as its text ("Off", "3 s", ...): its number is the seconds.
        int countdown = Integer.parseInt("0" + SettingsHelper.getCountdown(this).replaceAll("\\D", ""));
        // Runs on the main thread; the state stays requesting through the countdown, so a second
        // start is ignored meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(() -> beginCapture(resultCode, data), countdown * 1000L);
    }

    private void beginCapture(int resultCode, Intent data) {
        // Any failure, whether an IOException from the steps here or a runtime error from
        // MediaRecorder or the projection, undoes what was built and reports status 1 with no
        // file.
        try {
            startCapture(resultCode, data);
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "could not start recording", e);
            // Frees whatever startCapture built before it threw, since each field it frees is
            // null-checked.
            releaseCapture();
            state = STATE_READY;
            for (RecordStateListener listener : listeners) {
                listener.onRecordStop(1, null, 0, e);
            }
            return;
        }
        // Timing starts only once MediaRecorder runs, so the countdown is not counted in the
        // duration.
        startTime = SystemClock.elapsedRealtime();
        pausedTotal = 0;
        pausedByCall = false;
        state = STATE_RECORDING;
        if (PreferenceHelper.isWatermarkEnabled()) {
            WatermarkSettings.show(this);
        }
        if (PreferenceHelper.isShakeStopEnabled()) {
            SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Unregistered again in stopRecording.
            sensors.registerListener(shakeListener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
        if (SettingsHelper.isShowTouch() && FloatWindowHelper.getInstance(this).isTouchVisible()) {
            // Writes the system show_touches setting, which stopRecording sets back to 0.
            SystemSettings.putInt(this, "show_touches", 1);
        }
        // The "hide the floating window while recording" row is stored inverted: on is false.
        FloatWindowHelper.getInstance(this).setHidden(!PreferenceHelper.isHideRecord());
        for (RecordStateListener listener : listeners) {
            listener.onRecordStart();
        }
    }

    /** A new file in the save location, named by the time. */
    private static File newFile(String prefix, String extension) throws IOException {
        // A missing directory that cannot be created fails the recording or the screenshot with an
        // IOException.
        String dir = StorageInfo.Config.getSavePath();
        if (dir == null || !(new File(dir).isDirectory() || new File(dir).mkdirs())) {
            throw new IOException("no save location");
        }
        // The time stamp is formatted with Locale.US, so its digits stay ASCII in any language.
        return new File(dir, prefix + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + extension);
    }

    private void startCapture(int resultCode, Intent data) throws IOException {
        // Kept in videoPath so that stopRecording can index or delete the file.
        videoPath = newFile("Screenrecorder-", ".mp4").getPath();
        // Sound is recorded only when both the setting and the microphone grant hold.
        boolean audio = MediaConfig.isAudioEnabled() && PermissionChecker.hasPermission(this, Manifest.permission.RECORD_AUDIO);
        // On recent Android versions a media projection can only be obtained by a service already
        // in the foreground with the media-projection type, so this comes before
        // getMediaProjection.
        NotificationProvider.startForeground(this, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            throw new IOException("no media projection");
        }
        // If the system or the user ends the capture, the recording is stopped and saved as if
        // stopped by hand.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecording();
            }
        }, new Handler(Looper.getMainLooper()));
        // The stored resolution is the height; the width keeps the screen's aspect in the orientation
        // picked (auto: the screen's own).
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int orientation = MediaConfig.getOrientation();
        // 102 forces landscape, 100 follows the current screen shape, and any other value gives
        // portrait.
        boolean landscape = orientation == 102 || orientation == 100 && metrics.widthPixels > metrics.heightPixels;
        int height = MediaConfig.getResolution() & ~1;
        // "& ~1" clears the lowest bit so both sides are even. For example, a resolution of 720 on
        // a 1080x2340 screen gives a portrait width of 720*1080/2340 = 332, or a landscape width
        // of 720*2340/1080 = 1560.
        int width = (landscape ? height * longSide / shortSide : height * shortSide / longSide) & ~1;
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its sources before setOutputFormat, then the encoders and sizes,
        // then prepare.
        if (audio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoFrameRate(MediaConfig.getFramerate());
        mediaRecorder.setVideoEncodingBitRate(MediaConfig.getBitrate());
        // prepare must come before getSurface; the display then renders straight into the
        // encoder's input surface.
        mediaRecorder.prepare();
        display = projection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        // A throw here leaves the display built, which releaseCapture frees.
        mediaRecorder.start();
    }

    /** Captures one frame of the screen into a PNG, asking for capture consent first when none is held. */
    public void takeScreenshot() {
        // Without consent the screenshot waits; onPermissionResult calls this method again once
        // the answer grants consent.
        if (consent == null) {
            shotPending = true;
            askConsent();
            return;
        }
        // A frame is still on its way, so this request is dropped.
        if (shotReader != null) {
            return;
        }
        NotificationProvider.startForeground(this, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        // While recording, the recording's projection serves: stopping another on the same consent would end it.
        MediaProjection shot = projection != null ? projection : ((MediaProjectionManager)
                getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(Activity.RESULT_OK, consent);
        // Both the stop callback and the image listener run on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        shot.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                endShot();
            }
        }, handler);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Holds one image, because the first frame that arrives ends the shot.
        shotReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        shotDisplay = shot.createVirtualDisplay(TAG + "-shot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, shotReader.getSurface(), null, null);
        shotReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            Image.Plane plane = image.getPlanes()[0];
            // Rows may carry padding, so the bitmap is as wide as a padded row. For example,
            // rowStride 4352 with pixelStride 4 gives 1088 columns for a 1080-pixel screen.
            Bitmap frame = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
            frame.copyPixelsFromBuffer(plane.getBuffer());
            image.close();
            // The display and reader are released first; only a projection made for this shot is
            // stopped, and a recording's projection keeps running.
            endShot();
            if (shot != projection) {
                shot.stop();
            }
            // Crops the padding columns away, leaving exactly the screen's width by height.
            saveScreenshot(Bitmap.createBitmap(frame, 0, 0, width, height));
        }, handler);
    }

    /** Releases the screenshot's display and reader once its frame came or its projection stopped. */
    private void endShot() {
        // Called from both the frame listener and the projection's onStop; the null check makes
        // the later call do nothing.
        if (shotReader == null) {
            return;
        }
        shotDisplay.release();
        shotReader.close();
        shotReader = null;
        // Leaves foreground only when no recording needs it, and false keeps the notification
        // posted.
        if (state == STATE_READY) {
            stopForeground(false);
        }
    }

    /** Saves the screenshot and tells of it by its notification, unless screenshots are taken without one. */
    private void saveScreenshot(Bitmap bitmap) {
        try {
            // Saved at full quality; PNG is lossless and ignores the quality value.
            File file = newFile("Screenshot-", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Added to the same index as finished recordings.
            VideoIndexer.add(file.getPath());
            NotificationInfo info = PreferenceHelper.isScreenshotNotNoti() ? null
                    : NotificationFactory.createScreenshot(this, bitmap, file.getPath());
            if (info != null) {
                info.show(this);
            }
        } catch (IOException e) {
            // A failed save is only logged, so no listener or notification hears of it.
            Logger.error(TAG, "could not save the screenshot", e);
        }
    }

    public void pauseRecording() {
        if (state != STATE_RECORDING || !canPause()) {
            return;
        }
        mediaRecorder.pause();
        // The pause start is kept both for resumeRecording and for a stop made while paused.
        pauseTime = SystemClock.elapsedRealtime();
        state = STATE_PAUSED;
        for (RecordStateListener listener : listeners) {
            listener.onRecordPause();
        }
    }

    public void resumeRecording() {
        if (state != STATE_PAUSED) {
            return;
        }
        mediaRecorder.resume();
        // For example, pausing at 20000 ms and resuming at 25000 adds 5000 to pausedTotal.
        pausedTotal += SystemClock.elapsedRealtime() - pauseTime;
        state = STATE_RECORDING;
        for (RecordStateListener listener : listeners) {
            listener.onRecordResume();
        }
    }

    /** Ends the recording and reports the file with its recorded time (pauses left out). */
    public void stopRecording() {
        if (state != STATE_RECORDING && state != STATE_PAUSED) {
            return;
        }
        // A stop while paused ends the time at the pause start, so the open pause is not counted.
        // For example, starting at 10000 with a 5000 pause and stopping at 40000 gives 40000 -
        // 10000 - 5000 = 25000 ms.
        long end = state == STATE_PAUSED ? pauseTime : SystemClock.elapsedRealtime();
        long duration = end - startTime - pausedTotal;
        // Set before anything is stopped, so repeat calls from the projection's onStop, a shake or
        // screen-off return at once.
        state = STATE_READY;
        Exception error = null;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was written: the file is unusable.
            error = e;
            new File(videoPath).delete();
        }
        // Only a finished file is indexed; after a failed stop, the listeners still get the path
        // of the deleted file with status 1.
        if (error == null) {
            VideoIndexer.add(videoPath);
        }
        // Frees the display, the recorder and the projection.
        releaseCapture();
        WatermarkSettings.hide(this);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shakeListener);
        // Written back to 0 whenever the setting is on.
        if (SettingsHelper.isShowTouch()) {
            SystemSettings.putInt(this, "show_touches", 0);
        }
        // The window is shown again whatever the hide setting says.
        FloatWindowHelper.getInstance(this).setHidden(false);
        // false keeps the notification posted after leaving foreground.
        stopForeground(false);
        for (RecordStateListener listener : listeners) {
            listener.onRecordStop(error == null ? 0 : 1, videoPath, duration, error);
        }
    }

    private void releaseCapture() {
        // Each resource is freed once and its field cleared, so this may run after a partial start
        // or run again.
        if (display != null) {
            display.release();
            display = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (projection != null) {
            MediaProjection stopped = projection;
            // Cleared before stop(), so takeScreenshot never picks a projection that is being
            // stopped.
            projection = null;
            stopped.stop();
        }
    }
}
