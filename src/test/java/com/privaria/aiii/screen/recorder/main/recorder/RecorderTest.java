/*
 * Drives the screen recorder service end to end under Robolectric, starting from the home
 * activity, which starts the service. Tests then tap the notification's buttons or call the
 * service directly, and answer the consent prompt with a projection token built in the test. They
 * check the service's state number, the posted notification, the encoder's settings and the
 * overlay windows. The helpers read the application's recorded started activities, services and
 * broadcasts as queues, so each consumes intents in the order the code under test produced them. A
 * recording needs startRecording followed by consent, which record() bundles.
 */
package com.privaria.aiii.screen.recorder.main.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.app.screen.recorder.main.settings.watermarkpersonalize.view.WatermarkTextView;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.storage.StorageInfo;
import com.dravelor.fort.nite.videogame.videorecorder.module.permission.PermissionRequester;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.gif.GifRecordingState;
import com.privaria.aiii.screen.recorder.main.notification.NotificationProvider;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.FloatWindowHelper;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.live.FloatingLiveWindow;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.toolbox.FloatingToolboxManager;
import com.privaria.aiii.screen.recorder.main.recorder.permission.PermissionGuide;
import com.privaria.aiii.screen.recorder.main.recorder.permission.RecordPermissionPromptActivity;
import com.privaria.aiii.screen.recorder.main.settings.SettingsHelper;
import com.privaria.aiii.screen.recorder.main.status.LiveStatusFlags;
import com.privaria.aiii.screen.recorder.media.MediaConfig;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    /**
     * Prefix of each notification button's broadcast action; tap() appends the action name to it.
     */
    static final String RECORD = "com.privaria.aiii.screen.recorder.notification.";

    final Application app = RuntimeEnvironment.getApplication();

    /** The home starts the recorder service, as the program does; the microphone is allowed. */
    static ServiceController<RecorderService> startFromHome() {
        // Granting the microphone first keeps startRecording from detouring to the permission
        // request that audioRowRecordsTheMicrophoneAskedForFirst exercises.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The service is built from the exact intent the home activity started, then created and
        // given one start command with start id 1, as the system would do.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecorderService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(RecorderService.class, started).create().startCommand(0, 1);
    }

    /**
     * Looks the notification up by the provider's fixed id; the result is null once nothing is
     * posted under that id, as after the service is destroyed.
     */
    static Notification posted() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(NotificationProvider.NOTIFICATION_ID);
    }

    /** The shown texts of a notification's expanded view, and the number of buttons in its collapsed one. */
    static String describe(Notification notification) {
        Application app = RuntimeEnvironment.getApplication();
        // Both RemoteViews are inflated into real views against the application so their texts and
        // children can be read.
        View big = notification.bigContentView.apply(app, null);
        ViewGroup buttons = notification.contentView.apply(app, null).findViewById(R.id.durec_noti_buttons);
        return text(big, R.id.durec_cn_title) + "|" + text(big, R.id.durec_cn_content) + "|"
                + text(big, R.id.durec_cn_small_button) + "|" + buttons.getChildCount();
    }

    /**
     * A hidden field reads as an empty string, so a describe result such as "a|b||3" would mean
     * the small button is hidden.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Taps the collapsed view's button at the index, as the shade would, and checks its action. */
    static void tap(int index, String action) {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh collapsed view is inflated from the notification posted right now, so the tap
        // matches the current state.
        ViewGroup buttons = posted().contentView.apply(app, null).findViewById(R.id.durec_noti_buttons);
        buttons.getChildAt(index).performClick();
        // Idling the main looper lets the click's pending broadcast be sent before the last
        // broadcast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(RECORD + action, sent.get(sent.size() - 1).getAction());
    }

    /** Answers the consent screen the recorder opened: OK on the first-time prompt, then the system's answer. */
    static RecordPermissionPromptActivity consent(int resultCode, Intent data) {
        // The prompt must be the next activity started on the application; an earlier started
        // activity still in the queue would fail the class check.
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecordPermissionPromptActivity.class.getName(), prompt.getComponent().getClassName());
        RecordPermissionPromptActivity activity = Robolectric.buildActivity(RecordPermissionPromptActivity.class, prompt).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The explanation dialog does not appear when the prompt was already marked shown, so it
        // is clicked only if present.
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.durec_dialog_positive).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The answer goes to the capture request the prompt made, just as the system would return
        // it.
        shadowOf(activity).receiveResult(captureRequest(activity), resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        // The hint over the system's dialog goes with it.
        PermissionGuide.release(activity);
        return activity;
    }

    /** The system consent screen the activity asked for, or null. */
    static Intent captureRequest(Activity activity) {
        // Drains the activity's started-for-result queue until it finds request code 1, discarding
        // other entries. Null means no capture was requested yet, as after back on the prompt.
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request != null && request.requestCode != 1);
        return request == null ? null : request.intent;
    }

    /** Records: the recorder asks for consent, which is given. */
    static RecorderService record(RecorderService recorder) {
        recorder.startRecording();
        consent(Activity.RESULT_OK, consentData());
        return recorder;
    }

    static ShadowMediaRecorder encoder(RecorderService recorder) {
        // Reads the service's private mediaRecorder field by name, so renaming that field breaks
        // every encoder check.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mediaRecorder"));
    }

    /** The windows shown over other apps. */
    static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** What the system consent screen hands back on "start now": a projection token. */
    static Intent consentData() {
        // The proxy answers each boolean method with true, each int method with 0 and anything
        // else with null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.TRUE
                                : method.getReturnType() == int.class ? 0 : null);
        // AIDL's asInterface asks the binder for a local interface first, so returning the proxy
        // here hands it over without real IPC.
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Bundle extras = new Bundle();
        // The binder is placed under the extra key the platform's projection manager reads from a
        // consent result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    @Test
    public void serviceStartPostsReadyNotification() {
        startFromHome();
        Notification notification = posted();
        assertNotNull(notification);
        assertEquals("com.dravelor.fort.nite.videogame.videorecorder.RecordNotification", notification.getChannelId());
        // The ongoing flag keeps the notification from being swiped away while the service runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // In the ready layout the fields are title, content and small button text, and the
        // collapsed view has five buttons.
        assertEquals("Ready to record|Tap to start recording|Start recording|5", describe(notification));
    }

    @Test
    public void buttonsDriveRecorderAndNotification() {
        RecorderService recorder = startFromHome().get();
        tap(0, "START_RECORD");
        // Waiting for consent has no notification of its own: the ready one stays.
        assertEquals(2, recorder.getState());
        assertEquals("Ready to record|Tap to start recording|Start recording|5", describe(posted()));
        consent(Activity.RESULT_OK, consentData());
        // Consent moves the service from 2 to 4, and the notification switches to the recording
        // layout with three buttons.
        assertEquals(4, recorder.getState());
        assertEquals("Recording|Tap to stop recording|Stop|3", describe(posted()));
        // While recording, button 0 pauses or resumes and button 1 stops; after stopping, the
        // service is back at 1 with the ready notification.
        tap(0, "PAUSE_RECORD");
        assertEquals(5, recorder.getState());
        assertEquals("Paused|Tap to resume recording|Resume|3", describe(posted()));
        tap(0, "RESUME_RECORD");
        assertEquals(4, recorder.getState());
        tap(1, "STOP_RECORD");
        assertEquals(1, recorder.getState());
        assertEquals("Ready to record|Tap to start recording|Start recording|5", describe(posted()));
    }

    @Test
    public void homeToolboxAndLiveButtons() {
        startFromHome();
        // Overlay permission is granted so the toolbox and the live window can be drawn over other
        // apps.
        ShadowSettings.setCanDrawOverlays(true);
        // Button 1 opens the home activity on the local videos tab.
        tap(1, "ENTER_HOME");
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("localVideos", home.getStringExtra(HomeActivity.KEY_TAB));
        FloatingToolboxManager toolbox = FloatingToolboxManager.getInstance(app);
        tap(2, "OPEN_TOOLBOX");
        assertEquals(5, toolbox.getState());
        // The live button toggles the floating live window: the first tap shows it and the second
        // hides it.
        tap(3, "LIVE");
        assertTrue(FloatingLiveWindow.getInstance(app).isShowing());
        tap(3, "LIVE");
        assertFalse(FloatingLiveWindow.getInstance(app).isShowing());
    }

    @Test
    public void recordingEndsWithFileAndRecordedTime() {
        RecorderService recorder = startFromHome().get();
        List<String> stops = new ArrayList<>();
        // The listener joins status, path and duration with spaces, so the split below relies on
        // the saved path containing no spaces.
        recorder.addStateListener(new Listener() {
            @Override
            public void onRecordStop(int status, String videoFilePath, long videoDuration, Exception e) {
                stops.add(status + " " + videoFilePath + " " + videoDuration);
            }
        });
        recorder.startRecording();
        consent(Activity.RESULT_OK, consentData());
        // The sequence is 3 s recorded, 2 s paused and 1 s recorded again. The reported duration
        // is 3000 + 1000 = 4000 ms, so paused time is left out.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        recorder.pauseRecording();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        recorder.resumeRecording();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        recorder.stopRecording();
        assertEquals(1, stops.size());
        String[] stop = stops.get(0).split(" ");
        assertEquals("0", stop[0]);
        assertEquals(StorageInfo.Config.getSavePath(), new File(stop[1]).getParent());
        assertTrue(stop[1].endsWith(".mp4"));
        assertEquals("4000", stop[2]);
        // The finished recording is added to the media index, which the video picker reads.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(stop[1]));
    }

    @Test
    public void videoRowsSetSizeOrientationBitrateAndFrameRate() {
        MediaConfig.setResolution(240);
        MediaConfig.setBitrate(2000000);
        MediaConfig.setFramerate(24);
        MediaConfig.setOrientation(102);
        // Worked size: 240 × 470 / 320 = 352.5, and the encoder is given a width of 352.
        RecorderService recorder = record(startFromHome().get());
        ShadowMediaRecorder encoder = encoder(recorder);
        // 240 high, the 320x470 screen's aspect turned landscape.
        assertEquals("352x240 24 2000000", encoder.getVideoWidth() + "x" + encoder.getVideoHeight() + " "
                + encoder.getVideoFrameRate() + " " + encoder.getVideoEncodingBitRate());
        recorder.stopRecording();
        // With orientation 100 the height is the long side: 240 × 320 / 470 ≈ 163.4, and the
        // encoder is given a width of 162.
        MediaConfig.setOrientation(100);
        // The field is read again after the second record call, because a stop and a new start may
        // leave a different recorder object in it.
        encoder = encoder(record(recorder));
        assertEquals("162x240", encoder.getVideoWidth() + "x" + encoder.getVideoHeight());
        recorder.stopRecording();
    }

    @Test
    public void audioRowRecordsTheMicrophoneAskedForFirst() {
        RecorderService recorder = startFromHome().get();
        // Denying the microphone makes startRecording open the permission request activity before
        // any consent prompt.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        recorder.startRecording();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequester.RequestActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result is fed back with the request code the intent carries and grant result 0,
        // which is PERMISSION_GRANTED, after the permission itself has been granted.
        Robolectric.buildActivity(PermissionRequester.RequestActivity.class, ask).setup().get()
                .onRequestPermissionsResult(ask.getIntExtra("request", 0), new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        consent(Activity.RESULT_OK, consentData());
        assertEquals(MediaRecorder.AudioSource.MIC, encoder(recorder).getAudioSource());
        recorder.stopRecording();
        // With audio turned off, the encoder's audio source is DEFAULT rather than MIC.
        MediaConfig.setAudioEnabled(false);
        assertEquals(MediaRecorder.AudioSource.DEFAULT, encoder(record(recorder)).getAudioSource());
        recorder.stopRecording();
    }

    @Test
    public void countdownPassesBeforeCapture() {
        // With a 3 s countdown, the service stays at 2 for the first 2 s and reaches 4 only after
        // the third second passes.
        SettingsHelper.setCountdown(app, "3 s");
        RecorderService recorder = record(startFromHome().get());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(2, recorder.getState());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(4, recorder.getState());
        recorder.stopRecording();
    }

    @Test
    public void watermarkShowsAtItsPlaceWhileRecording() {
        ShadowSettings.setCanDrawOverlays(true);
        RecorderService recorder = record(startFromHome().get());
        View watermark = null;
        // Finds the overlay whose first child is the watermark text view; a later match replaces
        // an earlier one.
        for (View window : windows()) {
            if (window instanceof ViewGroup && ((ViewGroup) window).getChildAt(0) instanceof WatermarkTextView) {
                watermark = ((ViewGroup) window).getChildAt(0);
            }
        }
        // At first in the top right corner.
        assertEquals(320, watermark.getTranslationX() + watermark.getMeasuredWidth(), 0);
        recorder.stopRecording();
        // Stopping removes the watermark's window from the window manager.
        assertFalse(windows().contains(watermark.getParent()));
    }

    @Test
    public void shakeStopsTheRecording() {
        PreferenceHelper.setShakeStopEnabled(true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The accelerometer is registered before recording starts so the recorder can find it and
        // subscribe to it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        RecorderService recorder = record(startFromHome().get());
        // A reading of about 9.8 on z alone is the device at rest under gravity and leaves
        // recording on. A strong x and y reading stops the recording and unregisters every
        // listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        assertEquals(4, recorder.getState());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 5, 9.8f}).build());
        assertEquals(1, recorder.getState());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void touchesShowWhileRecording() {
        SettingsHelper.setShowTouch(true);
        RecorderService recorder = record(startFromHome().get());
        // The system show_touches setting is 1 during the recording and 0 after it stops; the
        // default of -1 would mean it was never written.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "show_touches", -1));
        recorder.stopRecording();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches", -1));
    }

    @Test
    public void callPausesTheRecordingAndItsEndResumesIt() {
        MediaConfig.setCallPauseRecording(true);
        RecorderService recorder = record(startFromHome().get());
        // The shadow reports each call state change to registered listeners: ringing pauses the
        // recording (5), and going idle resumes it (4).
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(5, recorder.getState());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(4, recorder.getState());
        recorder.stopRecording();
    }

    @Test
    public void screenOffStopsUnlessSetToContinue() {
        MediaConfig.setScreenOffContinue(true);
        RecorderService recorder = record(startFromHome().get());
        // The broadcast is delivered on the main looper, so it has to be idled before the state
        // can change.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, recorder.getState());
        // The setting is read when the broadcast arrives, so turning it off mid-recording makes
        // the next screen-off stop the recording.
        MediaConfig.setScreenOffContinue(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.getState());
    }

    @Test
    public void floatingWindowOpensVideosAndToolboxAndHidesWhileRecording() {
        // Both singletons are cleared so the float window and the toolbox are built anew for this
        // test's service instead of being reused from an earlier test.
        ReflectionHelpers.setStaticField(FloatWindowHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(FloatingToolboxManager.class, "instance", null);
        ShadowSettings.setCanDrawOverlays(true);
        RecorderService recorder = startFromHome().get();
        View window = null;
        // Keeps the last overlay that contains the floating home button.
        for (View view : windows()) {
            window = view.findViewById(R.id.durec_float_home) != null ? view : window;
        }
        window.findViewById(R.id.durec_float_home).performClick();
        assertEquals("localVideos", shadowOf(app).getNextStartedActivity().getStringExtra(HomeActivity.KEY_TAB));
        window.findViewById(R.id.durec_float_toolbox).performClick();
        assertEquals(5, FloatingToolboxManager.getInstance(app).getState());
        // Tapping the window itself starts a recording and hides the window while it runs; a
        // second tap stops it and shows the window again.
        window.performClick();
        consent(Activity.RESULT_OK, consentData());
        assertEquals(View.GONE, window.getVisibility());
        window.performClick();
        assertEquals(1, recorder.getState());
        assertEquals(View.VISIBLE, window.getVisibility());
    }

    @Test
    public void liveAndGifBlockStartAndClose() {
        ServiceController<RecorderService> service = startFromHome();
        // The flags are static, so the finally block resets them even if an assertion fails and
        // later tests start clear.
        try {
            LiveStatusFlags.isLive = true;
            // While live, starting is refused with a toast and the state stays at 1, and closing
            // is refused too.
            tap(0, "START_RECORD");
            assertEquals(1, service.get().getState());
            assertEquals(app.getString(R.string.durec_can_not_record_while_live), ShadowToast.getTextOfLatestToast());
            tap(4, "CLOSE_NOTIFICATION");
            assertEquals(app.getString(R.string.durec_cannot_exit_live_prompt), ShadowToast.getTextOfLatestToast());
            LiveStatusFlags.isLive = false;
            // The GIF flag is a private static set through reflection; while it is on, closing is
            // refused and the service is not stopped.
            ReflectionHelpers.setStaticField(GifRecordingState.class, "recording", true);
            tap(4, "CLOSE_NOTIFICATION");
            assertEquals(app.getString(R.string.durec_recording_gif_exit), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStoppedService());
        } finally {
            LiveStatusFlags.isLive = false;
            ReflectionHelpers.setStaticField(GifRecordingState.class, "recording", false);
        }
        // With both flags clear, close stops the service, and destroying it removes the
        // notification.
        tap(4, "CLOSE_NOTIFICATION");
        assertEquals(RecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(posted());
    }

    @Test
    public void consentPromptAnimatesThenRefusalIsSentOnce() {
        RecorderService recorder = startFromHome().get();
        // A one-element array lets the anonymous listener count cancels.
        int[] cancels = new int[1];
        recorder.addStateListener(new Listener() {
            @Override
            public void onRecordCancel() {
                cancels[0]++;
            }
        });
        recorder.startRecording();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        ActivityController<RecordPermissionPromptActivity> controller =
                Robolectric.buildActivity(RecordPermissionPromptActivity.class, prompt).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.durec_permission_prompt_msg)).getText().toString()
                .startsWith(app.getString(R.string.app_name) + " needs your consent"));
        // After 1 s the checkbox image is the check icon, and after 3 s in all the start-now
        // control is selected.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ImageView checkbox = dialog.findViewById(R.id.durec_permission_prompt_checkbox);
        assertEquals(R.drawable.durec_permission_prompt_check_icon, shadowOf(checkbox.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(dialog.findViewById(R.id.durec_permission_prompt_start_now).isSelected());
        // Back does not skip the request; OK leads to the system's consent screen.
        controller.get().onBackPressed();
        assertNull(captureRequest(controller.get()));
        dialog.findViewById(R.id.durec_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A refusal followed by destroying the prompt gives one cancel callback, the no-permission
        // toast and state 1.
        shadowOf(controller.get()).receiveResult(captureRequest(controller.get()), Activity.RESULT_CANCELED, null);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.durec_no_permission_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cancels[0]);
        assertEquals(1, recorder.getState());
    }

    @Test
    public void noConsentScreenShowsEmojiDialogThenCancels() {
        RecorderService recorder = startFromHome().get();
        // Marking the prompt as shown skips the explanation dialog. checkActivities(true) makes
        // starting an activity that nothing declares fail, so the system consent screen cannot
        // open and the emoji dialog appears instead.
        PreferenceHelper.markPermissionPromptShown();
        shadowOf(app).checkActivities(true);
        recorder.startRecording();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(RecordPermissionPromptActivity.class, prompt).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.durec_unable_to_obtain_permission_prompt),
                ((TextView) dialog.findViewById(R.id.emoji_message)).getText().toString());
        // Dismissing the dialog ends the attempt, with the service back at 1.
        dialog.findViewById(R.id.durec_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.getState());
    }

    @Test
    public void unansweredConsentTimesOutAsCancel() {
        RecorderService recorder = startFromHome().get();
        PreferenceHelper.markPermissionPromptShown();
        recorder.startRecording();
        Robolectric.buildActivity(RecordPermissionPromptActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // With no answer, the service is still waiting at 2 after 30 s and is back at 1 by 61 s,
        // so the timeout falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(2, recorder.getState());
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertEquals(1, recorder.getState());
    }

    /** A state listener that ignores what a test does not count. */
    static class Listener implements RecorderService.RecordStateListener {
        public void onRecordStart() {
        }

        public void onRecordStop(int status, String videoFilePath, long videoDuration, Exception e) {
        }

        public void onRecordPause() {
        }

        public void onRecordResume() {
        }

        public void onRecordCancel() {
        }
    }
}
