/*
 * Base binder for list rows that open and close. bind records the row position and the model.
 * toggle reads the model's isExpanded flag to choose expand or collapse. Each of those calls the
 * subclass's setExpanded and then reports the position to the listener.
 */
package com.privaria.aiii.screen.recorder.ui.list.adapter;

import com.privaria.aiii.screen.recorder.ui.list.model.ExpandableItem;

public abstract class ExpandableItemBinder extends ItemBinder {
    private ExpandListener listener;
    private ExpandableItem item;
    private int position = -1;

    @Override
    public void bind(Object item, int position) {
        this.position = position;
        // A model that is not an ExpandableItem leaves the earlier item in place, so getItem can
        // still return a previous row's model.
        if (item instanceof ExpandableItem) {
            this.item = (ExpandableItem) item;
        }
    }

    public ExpandableItem getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

    public abstract void setExpanded(boolean expanded);

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, neither the view state nor any callback changes.
     */
    protected void expand() {
        if (listener != null) {
            setExpanded(true);
            listener.onExpand(position);
        }
    }

    protected void collapse() {
        if (listener != null) {
            setExpanded(false);
            listener.onCollapse(position);
        }
    }

    public void toggle() {
        if (item != null && item.getChildren() != null && !item.getChildren().isEmpty()) {
            if (getItem().isExpanded()) {
                collapse();
            } else {
                expand();
            }
        }
    }

    public interface ExpandListener {
        void onExpand(int position);

        void onCollapse(int position);
    }
}
