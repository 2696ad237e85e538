/*
 * Base for the header and body horizontal scrollers that keeps every attached instance at one
 * shared horizontal position and turns a tap into column selection. On attach, each instance joins
 * a static listener group. Any scroll is replayed to all members and stored in the static
 * lastScrollX that the draw code reads. onTouchEvent tracks drag versus tap, maps a tap's x to a
 * column through getPointX, then sorts (header) or toggles bar mode (body) depending on viewId.
 */
package net.soltarel.androidgraph.scroll;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;

import net.soltarel.androidgraph.Scale;

// 带滚动同步的 可横向滚动 HorizontalScrollView
public class SyncHorScrollView
        extends HorizontalScrollView
{

    protected int contentWidth, contentHeight, columnCount;
    protected boolean isDragging = false;
    protected TableView state;
    protected AlphaAnimation fadeAnimation ;

    /**
     * 20 marks the header and 40 the body; any other value only updates the selection on tap.
     */
    protected int viewId = 0;
    static ScrollSyncGroup syncGroup = new ScrollSyncGroup();
    /**
     * Static, so it holds the offset last reported by any instance.
     */
    protected static int lastScrollX;
    private SyncScrollListener syncListener;

    private float downX = 0;

    public SyncHorScrollView(Context context, TableView state)
    {
        super(context);
        this.state = state;
        // The column count comes from the first row's size, so the table needs at least one row.
        columnCount = this.state.data.rows.get(0).size();
        // Width of all columns after the first: offsets 80, 200 and 320 give 240.
        contentWidth = (int)(this.state.columnOffsets[columnCount - 1] - this.state.columnOffsets[0]);
        // Every instance, itself included, registers in the one static group while it is attached
        // to a window. A scroll in any of them is replayed on all of them.
        syncListener = new SyncScrollListener(this, this);
        // The duration is given in seconds: 0.5 becomes 500 ms.
        long animMillis = (long)(this.state.style.animationDuration * 1000);
        fadeAnimation = new AlphaAnimation(0, 1);
        fadeAnimation.setDuration(animMillis);

    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        syncGroup.listeners.add(syncListener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        syncGroup.listeners.remove(syncListener);
        super.onDetachedFromWindow();
    }

    public float getPointX(float x){return 0f;};

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        if (syncGroup != null)
        {
            if (syncGroup.listeners != null && syncGroup.listeners.size() != 0)
            {
                // Each member, this one included, scrolls to l; members already at l report no
                // change, so the replay stops after one round.
                for (int i = 0; i < syncGroup.listeners.size(); i++)
                {
                    if (syncGroup.listeners.get(i) != null)
                    {
                        syncGroup.listeners.get(i).onScrolled(l, t);
                    }
                }
            }
            else
            {
                Log.e("SyncHorScrollView", "NotifyOnScrollChanged no sync scroll view!!!");
            }
        }

        lastScrollX = l;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                // With density 2, a move of more than 4.8 px from the press marks a drag.
                if (Math.abs(downX - moveX) > Scale.density * 2.4) // 认定为在拖动
                {
                    isDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isDragging) { // 单击事件
                    float x = getPointX(ev.getX());
                    int selectId = 0;
                    Log.e("TableView", "onClicked  mID == " + viewId);
                    // Picks the first offset to the right of x: with offsets 80, 200 and 320 and x
                    // 150, the result is column 1; an x past every offset leaves 0.
                    for (int i = 0; i < state.columnOffsets.length; i++) {
                        if (state.columnOffsets[i] > x) {
                            selectId = i;
                            Log.e("TableView", "onClicked  clickId == " + state.selectedColumn);
                            break;
                        }
                    }
                    // In bar mode, the selected column is frozen.
                    if (!state.barMode) {
                        state.selectedColumn = selectId;
                    }
                    if (viewId == 20) { // 表头
                        if (!state.barMode) {
                            // 对数据进行排序
                            if (state.selectedColumn != state.sortedColumn) {
                                // A new column is sorted and remembered; tapping the column that
                                // is already sorted reverses the order instead.
                                state.sortedColumn = state.data.sortByColumn(state.selectedColumn);
                            } else {
                                state.data.reverseOrder();
                            }
                            if (!state.barMode) {
                                state.bodyView.invalidate(); // redraw items
                            }
                        }
                    } else if (viewId == 40) { // 表体
                        if (state.data.isSortable(state.selectedColumn)) {
                            // Only sortable columns toggle bar mode, and both the header and the
                            // body then start their fade-in animation.
                            state.barMode = !state.barMode;
                            state.animating = true;
                            state.bodyView.playAnimation();
                            state.headerView.playAnimation();
                        }
                    }
                    selectId = state.selectedColumn;
                } else {
                    isDragging = false;
                }
                break;
            default:
                break;
        }
        // In bar mode the event is consumed without reaching HorizontalScrollView, so the content
        // does not scroll.
        if (state.barMode) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
