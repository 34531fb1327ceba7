/*
 * Builds notification layouts from a NotificationContent that a subclass supplies. getContentView
 * and createBigContentView each ask buildContent for fresh content from the stored context and
 * data. fillViews then writes the icon, title, text, small button and play marker into the
 * inflated RemoteViews. The big view also shows or hides the large image and fills the button row;
 * each ActionButton becomes an icon whose tap sends a broadcast to Receiver.
 */
package com.privaria.aiii.screen.recorder.ui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RemoteViews;

import com.privaria.aiii.screen.recorder.Receiver;
import com.privaria.aiii.screen.recorder.utils.BitmapUtils;

public abstract class BaseNotification<T> implements NotificationSource {

	private Context context;
	private T data;

	public BaseNotification(Context context, T data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public RemoteViews getContentView() {
		// buildContent runs again on every layout request, so the collapsed and big views come
		// from separate content objects.
		NotificationContent content = buildContent(context, data);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), com.dravelor.fort.nite.videogame.videorecorder.R.layout.durec_common_noti_layout);
		fillViews(contentView, content);
		return contentView;
	}

	public RemoteViews createBigContentView() {
		NotificationContent content = buildContent(context, data);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				com.dravelor.fort.nite.videogame.videorecorder.R.layout.durec_recorder_noti_layout);
		fillViews(contentView, content);
		// Clears any children the layout puts in the buttons container, so only this content's
		// buttons appear.
		contentView.removeAllViews(com.dravelor.fort.nite.videogame.videorecorder.R.id.buttons);
		if (content.largeImage != null) {
			contentView.setImageViewBitmap(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_large_image,
					content.largeImage);
			contentView.setViewVisibility(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_large_image,
					View.VISIBLE);
		} else {
			contentView.setViewVisibility(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_large_image,
					View.GONE);
		}
		if (content.buttons != null && content.buttons.length > 0) {
			for (ActionButton action : content.buttons) {
				contentView.addView(com.dravelor.fort.nite.videogame.videorecorder.R.id.buttons,
						createActionButton(context, action.iconRes,
								createBroadcast(context, action.action, action.extras)));
			}
		}
		return contentView;
	}

	private void fillViews(RemoteViews contentView, NotificationContent content) {
		// With a null icon, neither the icon view nor the corner mark has its visibility set, so
		// both keep the layout's own state.
		if (content.icon != null) {
			Resources res = context.getResources();
			// Width and height are both read from the same icon-size dimension as pixel offsets;
			// the corner radius is passed as a float dimension.
			Bitmap bitmap = BitmapUtils.createRoundedBitmap(content.icon,
					res.getDimensionPixelOffset(com.dravelor.fort.nite.videogame.videorecorder.R.dimen.durec_cn_icon_size),
					res.getDimensionPixelOffset(com.dravelor.fort.nite.videogame.videorecorder.R.dimen.durec_cn_icon_size),
					res.getDimension(com.dravelor.fort.nite.videogame.videorecorder.R.dimen.durec_cn_icon_corner_radius));
			// When the bitmap comes back null, the icon view is still made visible, just without a
			// new bitmap.
			if (bitmap != null) {
				contentView.setImageViewBitmap(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_icon, bitmap);
			}
			contentView.setViewVisibility(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_icon, View.VISIBLE);
			contentView.setViewVisibility(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_corner_mark,
					content.showCornerMark ? View.VISIBLE : View.GONE);
		}
		// A null title hides the title view rather than showing empty text; text and the small
		// button follow the same rule.
		if (content.title == null) {
			contentView.setInt(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_title, "setVisibility",
					View.GONE);
		} else {
			contentView.setTextViewText(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_title,
					content.title);
		}
		if (content.text == null) {
			contentView.setInt(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_content, "setVisibility",
					View.GONE);
		} else {
			contentView.setTextViewText(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_content,
					content.text);
			// maxLines is applied only when text is present; NotificationContent defaults it to 1.
			contentView.setInt(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_content, "setMaxLines",
					content.maxLines);
		}
		if (content.smallButtonText == null) {
			contentView.setInt(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_small_button,
					"setVisibility", View.GONE);
		} else {

			contentView.setTextViewText(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_small_button,
					content.smallButtonText);
		}

		contentView.setViewVisibility(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_cn_play,
				content.showPlay ? View.VISIBLE : View.GONE);

	}

	/**
	 * Inflates one button from the action-button layout and fires the pending intent when its
	 * image is tapped.
	 */
	private RemoteViews createActionButton(Context context, int iconResId, PendingIntent intent) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				com.dravelor.fort.nite.videogame.videorecorder.R.layout.durec_noti_action_btn_layout);
		remoteViews.setImageViewResource(com.dravelor.fort.nite.videogame.videorecorder.R.id.action_view, iconResId);
		remoteViews.setOnClickPendingIntent(com.dravelor.fort.nite.videogame.videorecorder.R.id.action_view, intent);
		return remoteViews;
	}

	/**
	 * The action string is both the broadcast action and the key under which the Bundle is stored.
	 * Its hashCode is the request code, so with FLAG_UPDATE_CURRENT a later button with the same
	 * action replaces the earlier one's extras.
	 */
	private PendingIntent createBroadcast(Context context, String action, Bundle extras) {
		Intent intent = new Intent(context, Receiver.class);
		intent.setAction(action);
		intent.putExtra(action, extras);
		// Restricts delivery to this app's package, on top of naming Receiver explicitly.
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, action.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public Intent getIntent() {
		// Subclasses override this to give a click target; NotificationInfo.Builder throws
		// IllegalArgumentException when handed a null click intent.
		return null;
	}

	public abstract NotificationContent buildContent(Context context, final T data);

	/**
	 * Fields that fillViews and createBigContentView render; a null title, text, small button text
	 * or large image hides its view, and null buttons add none.
	 */
	public static class NotificationContent {
		public Bitmap icon;
		public Bitmap largeImage;
		public SpannableStringBuilder title;
		public SpannableStringBuilder text;
		public String smallButtonText;
		public int maxLines = 1;
		public boolean showPlay;
		public boolean showCornerMark;
		public ActionButton[] buttons;
	}

	/**
	 * One button: a drawable id, the broadcast action, and extras stored under that action as key.
	 */
	public static class ActionButton {
		public int iconRes;
		public String action;
		public Bundle extras;
	}
}
