/*
 * A RecyclerView adapter for a single row layout. Every row is inflated from layoutId, and the
 * caller's Binder copies the item at each position into the row's views.
 */
package com.privaria.aiii.screen.recorder.ui.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows a list with one row layout per item; the binder fills a row from its item.
 */
public class RowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Binder<T> {
        void bind(View row, T item);
    }

    /**
     * The list is kept by reference, so a caller who changes it must also call the adapter's
     * notify methods.
     */
    private final List<T> items;
    private final int layoutId;
    private final Binder<T> binder;

    public RowAdapter(List<T> items, int layoutId, Binder<T> binder) {
        this.items = items;
        this.layoutId = layoutId;
        this.binder = binder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass. attachToRoot is false
        // because RecyclerView adds the row itself.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are recycled, so the binder must set every view it touches; otherwise values from
        // an earlier item stay visible.
        binder.bind(holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
