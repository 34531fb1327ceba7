/*
 * Assembles ready-to-post NotificationInfo objects for two cases. createSceneGuide wraps a
 * text-only BaseNotification whose click intent carries the guide type, and draws a fresh id for
 * the SCENE_GUIDE tag from TagIdRegistry. createScreenshot configures a ContentBuilder with a
 * fixed id and tag, the screenshot bitmap, and share, edit and delete buttons. In both paths, the
 * anonymous source's getIntent and content views feed NotificationInfo.Builder, whose protected
 * build is reachable because the classes share a package.
 */
package com.privaria.aiii.screen.recorder.ui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.privaria.aiii.screen.recorder.Receiver;
import com.privaria.aiii.screen.recorder.main.scene.core.SceneManager;
import com.dravelor.fort.nite.videogame.videorecorder.R;

public class NotificationFactory {
    public static NotificationInfo createSceneGuide(Context ctx, String title, final String type) {
        final Resources res = ctx.getResources();
        // The title is this source's data, so buildContent shows it as two-line body text, while
        // content.title stays null and the title view is hidden; the ticker gets it through
        // setContentTitle.
        NotificationSource source = new BaseNotification<String>(ctx, title) {
            @Override
            public Intent getIntent() {
                Intent intent = new Intent(ctx, Receiver.class);
                intent.setAction(SceneManager.ACTION_GUIDE_CLICK);
                intent.putExtra("type", type);
                intent.putExtra("from", "scene_guide");
                // This key makes NotificationInfo.Builder add delete_by_type to the click
                // broadcast.
                intent.putExtra("delete_by_id_tag", true);
                return intent;
            }

            @Override
            public BaseNotification.NotificationContent buildContent(Context context, final String text) {
                BaseNotification.NotificationContent content = new BaseNotification.NotificationContent();
                content.maxLines = 2;
                content.text = new SpannableStringBuilder(text);
                content.smallButtonText = res.getString(R.string.durec_common_open);
                return content;
            }
        };
        // Each call takes a new id for the tag, starting at Integer.MAX_VALUE - 1 and counting
        // down. The same value is the request code, so guides shown together keep separate click
        // PendingIntents.
        int id = TagIdRegistry.allocateId("SCENE_GUIDE");
        NotificationInfo.Builder builder = new NotificationInfo.Builder(ctx, id, "SCENE_GUIDE");
        // Only the collapsed view is set here, with no big view; FLAG_UPDATE_CURRENT replaces the
        // builder's FLAG_ONE_SHOT default.
        builder.setContentTitle(title)
                .setContentIntent(source.getIntent())
                .setContentView(source.getContentView())
                .setRequestCode(id)
                .setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
        return builder.build();
    }

    public static NotificationInfo createScreenshot(Context ctx, Bitmap bitmap, String path) {
        // One Bundle holding the file path is shared by all three buttons and the click intent;
        // each stores it under its own action string as key.
        Bundle extra = new Bundle();
        extra.putString("file_path", path);

        BaseNotification.ActionButton share = new BaseNotification.ActionButton();
        share.iconRes = R.drawable.durec_noti_share_icon_selector;
        share.action = "com.capturerecorder.receditor.screen.screenshot.notification.SHARE_SCREENSHOT";
        share.extras = extra;

        BaseNotification.ActionButton edit = new BaseNotification.ActionButton();
        edit.iconRes = R.drawable.durec_noti_edit_icon_selector;
        edit.action = "com.capturerecorder.receditor.screen.screenshot.notification.EDIT_SCREENSHOT";
        edit.extras = extra;

        BaseNotification.ActionButton delete = new BaseNotification.ActionButton();
        delete.iconRes = R.drawable.durec_noti_delete_icon_selector;
        delete.action = "com.capturerecorder.receditor.screen.screenshot.notification.DELETE_SCREENSHOT";
        delete.extras = extra;

        // Buttons appear in the big view in this array order: share, edit, delete.
        BaseNotification.ActionButton[] buttons = new BaseNotification.ActionButton[]{share, edit, delete};

        ContentBuilder builder = new ContentBuilder(ctx);
        // The id and tag are fixed, so a new screenshot notification replaces the previous one
        // with the same tag and id. The same bitmap serves as both icon and large image.
        return builder.setId(203)
                .setTag("203_")
                .setIcon(bitmap)
                .setLargeImage(bitmap)
                .setTitleRes(R.string.durec_recorder_screenshot_noti_title)
                .setTextRes(R.string.durec_recorder_screenshot_noti_sub_title)
                .setButtonRes(R.string.durec_recorder_screenshot_noti_check)
                .setAction("com.capturerecorder.receditor.screen.screenshot.notification.WATCH_SCREENSHOT")
                .setExtras(extra)
                .setShowPlay(false)
                .setShowCornerMark(true)
                .setButtons(buttons)
                .build();
    }

    /**
     * Setters only store values and return this for chaining; nothing is read from resources until
     * build.
     */
    public static class ContentBuilder {
        private Context ctx;
        private int id, titleRes, textRes, buttonRes;
        private String tag, action;
        private BaseNotification.ActionButton[] buttons;
        private boolean showPlay, showCornerMark;
        private Bundle extras;
        private Bitmap icon, largeImage;

        public ContentBuilder(Context context) {
            this.ctx = context;
        }

        public ContentBuilder setId(int id) {
            this.id = id;
            return this;
        }

        public ContentBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ContentBuilder setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public ContentBuilder setLargeImage(Bitmap largeImage) {
            this.largeImage = largeImage;
            return this;
        }

        public ContentBuilder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public ContentBuilder setTextRes(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public ContentBuilder setButtonRes(int buttonRes) {
            this.buttonRes = buttonRes;
            return this;
        }

        public ContentBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public ContentBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public ContentBuilder setShowPlay(boolean showPlay) {
            this.showPlay = showPlay;
            return this;
        }

        public ContentBuilder setShowCornerMark(boolean showCornerMark) {
            this.showCornerMark = showCornerMark;
            return this;
        }

        public ContentBuilder setButtons(BaseNotification.ActionButton[] buttons) {
            this.buttons = buttons;
            return this;
        }

        /**
         * Creates an anonymous source that reads this builder's fields and resolves the title,
         * text and button strings from resources. It renders both the collapsed and big views,
         * then hands them with the click intent to NotificationInfo.Builder. id serves as both
         * notification id and request code.
         */
        public NotificationInfo build() {
            final Resources res = ctx.getResources();
            // Data is null because buildContent ignores its argument and reads the builder's
            // fields instead.
            BaseNotification source = new BaseNotification(ctx, null) {
                @Override
                public Intent getIntent() {
                    Intent intent = new Intent(ctx, Receiver.class);
                    intent.setAction(action);
                    // Extras go under the action string as key, in the same way as the button
                    // broadcasts built by createBroadcast.
                    intent.putExtra(action, extras);
                    intent.setPackage(ctx.getPackageName());
                    return intent;
                }

                @Override
                public BaseNotification.NotificationContent buildContent(Context context, Object data) {
                    BaseNotification.NotificationContent content = new BaseNotification.NotificationContent();
                    content.icon = icon;
                    // Two text lines; the title string from titleRes also becomes the ticker
                    // through setContentTitle below.
                    content.maxLines = 2;
                    content.title = new SpannableStringBuilder(res.getString(titleRes));
                    content.text = new SpannableStringBuilder(res.getString(textRes));
                    content.smallButtonText = res.getString(buttonRes);
                    content.showPlay = showPlay;
                    content.showCornerMark = showCornerMark;
                    content.largeImage = largeImage;
                    content.buttons = buttons;
                    return content;
                }
            };
            NotificationInfo.Builder builder = new NotificationInfo.Builder(ctx, id, tag);
            builder.setContentTitle(res.getString(titleRes))
                    .setContentIntent(source.getIntent())
                    .setContentView(source.getContentView())
                    .setBigContentView(source.createBigContentView())
                    .setRequestCode(id)
                    .setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
            // NotificationInfo.Builder.build can return null when no small icon is available or on
            // NoSuchMethodError, and that null is passed on to callers.
            return builder.build();
        }
    }
}
