/*
 * Drives ItemViewHolder, ItemBinder, ExpandableItemBinder and ObjectIndexer through a small
 * expandable list. Group implements ExpandableItem over a fixed list of child strings. The Adapter
 * keeps one flat list of rows, asks ObjectIndexer for a view type per row class, and gives each
 * holder a new GroupBinder or TextBinder. Tapping a group calls toggle(); the ExpandListener's
 * onExpand and onCollapse then splice that group's children into or out of rows just after the
 * group and notify the adapter. shown() lays the list out and joins the visible texts, so each
 * assertion reads the whole list in order.
 */
package com.privaria.aiii.screen.recorder.ui.list.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.ui.list.model.ExpandableItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The binders are a library (nothing in the app uses them yet): a short list of groups bound through them. */
@RunWith(RobolectricTestRunner.class)
public class ItemBinderTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Children come from Arrays.asList, a fixed-size list; expanded starts false, so every group
     * begins collapsed, and getType is always 0.
     */
    static class Group implements ExpandableItem {
        final String name;
        final List<String> children;
        boolean expanded;

        Group(String name, String... children) {
            this.name = name;
            this.children = Arrays.asList(children);
        }

        public boolean hasChildren() {
            // "Empty" has no children; the test expects tapping it to leave the rows unchanged.
            return !children.isEmpty();
        }

        public List<?> getChildren() {
            return children;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public int getType() {
            return 0;
        }
    }

    /** Rows are groups and, under an expanded group, its children; a tap on a group toggles it. */
    class Adapter extends RecyclerView.Adapter<ItemViewHolder> {
        final List<Object> rows = new ArrayList<>();
        /**
         * The test expects Group.class at index 0 and String.class at index 1, the order in which
         * rows first ask for them, since row 0 is a group.
         */
        final ObjectIndexer types = new ObjectIndexer();

        @Override
        public int getItemViewType(int position) {
            // Types are keyed by class, not by row, so there are only two view types however many
            // rows there are.
            return types.indexOf(rows.get(position) instanceof Group ? Group.class : String.class);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder gets its own new binder, so a binder's TextView and listener belong to
            // one row view at a time.
            return new ItemViewHolder(app, parent, viewType == types.indexOf(Group.class) ? new GroupBinder() : new TextBinder());
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.getBinder().bind(rows.get(position), position);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        /**
         * simple_list_item_1's root is a TextView, so onViewCreated casts the item view directly.
         * A group row shows its name; a child row shows its string.
         */
        class TextBinder extends ItemBinder<Object> {
            TextView text;

            public int getLayoutId() {
                return android.R.layout.simple_list_item_1;
            }

            public void bind(Object item, int position) {
                text.setText(item instanceof Group ? ((Group) item).name : (String) item);
            }

            public void onViewCreated(View itemView) {
                text = (TextView) itemView;
            }

            public void onViewReady() {
            }
        }

        /**
         * Delegates layout and text to an inner TextBinder and adds the expand handling from
         * ExpandableItemBinder.
         */
        class GroupBinder extends ExpandableItemBinder {
            final TextBinder row = new TextBinder();

            public int getLayoutId() {
                return row.getLayoutId();
            }

            @Override
            public void bind(Object item, int position) {
                // Both binds run: the base class's for its expandable handling, and the inner
                // TextBinder's to set the text.
                super.bind(item, position);
                row.bind(item, position);
            }

            public void onViewCreated(View itemView) {
                row.onViewCreated(itemView);
                // The whole row is the tap target.
                itemView.setOnClickListener(v -> toggle());
            }

            public void onViewReady() {
                // The listener is set per binder once its view is ready; it edits the adapter's
                // rows directly, relative to the group's position.
                setListener(new ExpandListener() {
                    public void onExpand(int position) {
                        List<?> children = getItem().getChildren();
                        // Children go directly under the group: expanding "Gifs" at position 2 of
                        // [Videos, Empty, Gifs] inserts c.gif at 3 and notifies one insert there.
                        rows.addAll(position + 1, children);
                        notifyItemRangeInserted(position + 1, children.size());
                    }

                    public void onCollapse(int position) {
                        int count = getItem().getChildren().size();
                        // Removes exactly as many rows as the group has children, right after it.
                        // This holds only while those rows are still that group's children:
                        // collapsing "Videos" at 0 clears indexes 1 and 2.
                        rows.subList(position + 1, position + 1 + count).clear();
                        notifyItemRangeRemoved(position + 1, count);
                    }
                });
            }

            /**
             * The state is stored on the Group itself, so it stays with the item when its row is
             * rebound.
             */
            public void setExpanded(boolean expanded) {
                getItem().setExpanded(expanded);
            }
        }
    }

    /**
     * 480x2000 is tall enough for all six rows, so shown() sees every row, not just a visible
     * part.
     */
    String shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i)).getText()).append(i + 1 < list.getChildCount() ? "," : "");
        }
        return out.toString();
    }

    @Test
    public void tapsExpandAndCollapseGroupsOfAShortList() {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // Without an animator, removed rows leave the layout at once and cannot linger as children
        // that shown() would read.
        list.setItemAnimator(null);
        new FrameLayout(app).addView(list);
        Adapter adapter = new Adapter();
        adapter.rows.addAll(Arrays.asList(new Group("Videos", "a.mp4", "b.mp4"), new Group("Empty"), new Group("Gifs", "c.gif")));
        list.setAdapter(adapter);
        assertEquals("Videos,Empty,Gifs", shown(list));

        // Gifs is expanded first, so the later Videos expansion must insert above an open group
        // and shift it down intact.
        list.getChildAt(2).performClick();
        assertEquals("Videos,Empty,Gifs,c.gif", shown(list));
        list.getChildAt(0).performClick();
        assertEquals("Videos,a.mp4,b.mp4,Empty,Gifs,c.gif", shown(list));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(adapter.types.indexOf(Group.class), adapter.types.indexOf(String.class)));
        // Index 3 is now "Empty" (after Videos, a.mp4, b.mp4); tapping a group with no children
        // changes nothing.
        list.getChildAt(3).performClick();
        assertEquals("Videos,a.mp4,b.mp4,Empty,Gifs,c.gif", shown(list));
        // Collapsing Videos removes only its own two children; c.gif stays under the still-open
        // Gifs.
        list.getChildAt(0).performClick();
        assertEquals("Videos,Empty,Gifs,c.gif", shown(list));
    }
}
