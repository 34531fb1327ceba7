/*
 * Model contract for a list entry with optional children, an open/closed flag and a type code.
 */
package com.privaria.aiii.screen.recorder.ui.list.model;

import java.util.List;

public interface ExpandableItem {
    boolean hasChildren();

    List<?> getChildren();

    boolean isExpanded();

    void setExpanded(boolean expanded);

    int getType();
}
