/*
 * Holds a share list child view and shows or hides it. onFinishInflate finds the list after
 * inflation, bindNotify shows it only when the bound item has share channels, and hideShareList
 * hides it again. The click handler has an empty body.
 */
package com.drateria.eiii.aiii.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.drateria.diii.notify.model.DownloadInfo;
import com.drateria.eiii.aiii.R;

import java.util.List;

public class ShareButtonLayout extends LinearLayout implements View.OnClickListener {




    /**
     * Null until onFinishInflate, so bindNotify and hideShareList need inflation to have finished.
     */
    private View shareList;
    private DownloadInfo notifyItem;

    public ShareButtonLayout(Context context) {
        super(context);
    }

    public ShareButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ShareButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        // Runs once the child views are inflated, so the lookup by id can succeed from here on.
        shareList = findViewById(R.id.share_list);
    }

    /**
     * Expects item.config.share to be non-null. A null or empty channel list hides the share list,
     * and a non-empty list shows it.
     */
    public void bindNotify(DownloadInfo item) {
        notifyItem = item;

        // The local name shadows the field, so the field is reached through this.
        List<String> shareList = notifyItem.config.share.channels;
        if (shareList == null || shareList.isEmpty()) {
            this.shareList.setVisibility(View.GONE);
        } else {
            this.shareList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Package-private, so only classes in this package, such as NotifySimplePushActivity, can call
     * it.
     */
    void hideShareList() {
        shareList.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {

    }
}
