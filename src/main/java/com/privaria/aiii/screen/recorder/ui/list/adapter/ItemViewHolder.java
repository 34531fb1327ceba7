/*
 * RecyclerView holder that inflates its binder's layout into the parent without attaching it,
 * makes the row clickable, and hands the view to the binder.
 */
package com.privaria.aiii.screen.recorder.ui.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    protected ItemBinder<Object> binder;

    public ItemViewHolder(Context context, ViewGroup parent, ItemBinder<Object> binder) {
        super(LayoutInflater.from(context).inflate(binder.getLayoutId(), parent, false));
        itemView.setClickable(true);
        this.binder = binder;
        // Both hooks run once per holder, in this order, and not on each bind.
        binder.onViewCreated(itemView);
        binder.onViewReady();
    }

    public ItemBinder<Object> getBinder() {
        return binder;
    }
}
