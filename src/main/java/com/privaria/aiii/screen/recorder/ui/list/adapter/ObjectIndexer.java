/*
 * Gives each distinct object an index in the order it is first seen, matching by reference; for
 * example A→0, B→1, then A→0 again.
 */
package com.privaria.aiii.screen.recorder.ui.list.adapter;

import android.util.SparseArray;

public class ObjectIndexer {
    private SparseArray<Object> values;

    public ObjectIndexer() {
        values = new SparseArray<>();
    }

    public int indexOf(Object value) {
        int index = values.indexOfValue(value);
        if (index == -1) {
            // Entries are never removed, so keys stay 0..size-1 and size is the next free key.
            index = values.size();
            values.put(index, value);
        }
        return index;
    }
}
