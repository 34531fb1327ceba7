/*
 * Per-row binder: ItemViewHolder inflates getLayoutId and calls onViewCreated then onViewReady;
 * bind supplies the model and position.
 */
package com.privaria.aiii.screen.recorder.ui.list.adapter;

import android.view.View;

public abstract class ItemBinder<M> {
    public abstract int getLayoutId();

    public abstract void bind(M item, int position);

    public abstract void onViewCreated(View itemView);

    public abstract void onViewReady();
}
