/*
 * Binds a horizontal category chip. A tap marks that chip as selected, refreshes the whole list,
 * notifies the listener and scrolls the parent list smoothly so the tapped chip ends up centred on
 * screen. The holder takes the layout manager and adapter from the parent only when the parent is
 * a RecyclerView; otherwise taps do nothing. setCategory paints either the selected colours or the
 * normal colours for the chip's text and border.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.feed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.dravelor.fort.nite.videogame.videorecorder.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    private OnCategorySelectedListener categoryListener;

    private TextView nameView;

    private Context context;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private RecyclerView.Adapter adapter;

    private int selectedPosition;

    public interface OnCategorySelectedListener {
        void onCategorySelected(int position);
    }

    public CategoryViewHolder(View itemView, final ViewGroup parent) {
        super(itemView);
        context = itemView.getContext();
        // The parent's layout manager must be a LinearLayoutManager for this cast to hold.
        if (parent instanceof RecyclerView) {
            recyclerView = (RecyclerView) parent;
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            adapter = recyclerView.getAdapter();
        }
        nameView = itemView.findViewById(R.id.category_name_item);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (recyclerView == null) {
                    return;
                }
                //更新当前选中的item的位置
                selectedPosition = layoutManager.getPosition(itemView);
                Logger.d("gatecamehory", "position = "+selectedPosition);

                //计算item的滚动距离
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int halfScreenWidth = ScreenUtils.getScreenWidth(context)/2;
                // getChildAt counts only attached views, so the child index is the adapter
                // position minus the first visible position.
                int itemLeftDistance = recyclerView.getChildAt(selectedPosition - firstVisibleItemPosition).getLeft();
                int viewHalfWidth = view.getWidth()/2;
                Logger.d("gatecamehory", "halfScreenWidth= "+halfScreenWidth+", itemLeftDistance = "+itemLeftDistance+" , viewHalfWidth = "+viewHalfWidth);
                // This is the distance from the tapped view's centre to the screen centre. For
                // example, a left edge of 500, a half width of 60 and a half screen of 540 give
                // 20, so the list scrolls 20px forward.
                final int scrollDistance = itemLeftDistance + viewHalfWidth - halfScreenWidth ;
                adapter.notifyDataSetChanged();

                if (categoryListener != null) {
                    categoryListener.onCategorySelected(selectedPosition);
                }

                ValueAnimator animator = ObjectAnimator.ofInt(0, scrollDistance).setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    private int lastValue = 0;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // scrollBy is relative, so each frame scrolls only the change since the
                        // previous frame, and the steps add up to scrollDistance. For example,
                        // values 0, 8 and 20 give scrolls of 8 and then 12.
                        int value = (int) animation.getAnimatedValue();
                        recyclerView.scrollBy(value-lastValue, 0);
                        lastValue = value;
                    }
                });
                animator.start();
            }
        });
    }

    public void setCategory(String name, boolean isSelected) {
        if (nameView != null) {
            nameView.setText(name);
            // Mutating the background gives this view its own drawable state, so changing the
            // stroke does not alter other views that share the same drawable resource.
            GradientDrawable drawable = ((GradientDrawable) nameView.getBackground());
            int width = context.getResources().getDimensionPixelOffset(R.dimen.durec_live_video_feed_category_stroke_width);
            if (drawable != null) {
                drawable.mutate();
                if (isSelected) {
                    nameView.setTextColor(context.getResources().getColor(R.color.durec_colorPrimary));
                    drawable.setStroke(width, context.getResources().getColor(R.color.durec_colorPrimary));
                } else {
                    nameView.setTextColor(context.getResources().getColor(R.color.durec_live_video_feed_category_normal_color));
                    drawable.setStroke(width, context.getResources().getColor(R.color.durec_live_video_feed_category_normal_color));
                }
            }

        }
    }

    public void setOnCategoryListener(OnCategorySelectedListener listener) {
        categoryListener = listener;
    }

}
