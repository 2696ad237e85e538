/*
 * Vertically scrolling table body that places the fixed first column beside the horizontally
 * scrolling data area in one horizontal row, so both move together vertically. It intercepts every
 * touch and routes it itself. A gesture is judged vertical or horizontal from the first clear
 * movement, then fed either to this ScrollView's own scrolling or to bodyScroll. invalidate and
 * playAnimation pass through to the children.
 */
package net.soltarel.androidgraph.scroll;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import net.soltarel.androidgraph.Scale;

/**
 * 可以滚动的数据表格
 */
public final class BodyView
        extends ScrollView
{
    private LinearLayout container;
    private BodyColumnView listColumn;
    BodyScrollView bodyScroll;
    TableView state;


    private float downX, downY;

    private boolean isDragItem;
    private boolean isDragList;

    public BodyView(Context context, TableView tableView)
    {
        super(context);
        state = tableView;
        bodyScroll = new BodyScrollView(context, state);
        listColumn = new BodyColumnView(this,context);
        // Ids 30 and 40 tag the first column and the body; 40 is the same value BodyScrollView
        // keeps as its viewId.
        listColumn.setId(30); // 首列
        bodyScroll.setId(40); // 表体
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(listColumn );
        container.addView(bodyScroll);
        addView(container);
    }

    // 播放渐显动画
    public final void playAnimation()
    {
        bodyScroll.playAnimation();
    }

    @Override
    public final void invalidate()
    {
        super.invalidate();
        if (listColumn != null)
        {
            listColumn.invalidate();
        }
        if (bodyScroll!=null)
        {
            bodyScroll.invalidate();
        }

    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true sends every touch to onTouchEvent below instead of to the children, which
        // is where the drag direction is resolved.
        return true;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        Log.e("BodyView", "onLayout  mBodyScr  l == " + l + "    t == " + t + "    r == " + r + "    b == " + b);
        super.onLayout(changed, l, t, r, b);
        // The first column width is columnOffsets[0] truncated; the height uses the same
        // rounded-up row total as BodyScrollView.
        int listWidth = (int)state.columnOffsets[0];
        int height = (int)(state.bodyHeight * state.data.rows.size() + 0.99);
        container.layout(0, 0, r - l, height);
        listColumn.layout(0, 0, listWidth, height);
        // The data area starts one pixel right of the first column and runs to this view's width.
        bodyScroll.layout(listWidth + 1, 0, r - l, height);
        Log.e("BodyView", "onLayout  mBodyScr  l == " +listWidth +  "    t == 0    r == " + (r - l) + "    b == " + height);
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // In bar mode, events are consumed without being forwarded.
        if (!state.barMode) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    isDragItem = false;
                    isDragList = false;
                    // A press inside the first column commits to vertical scrolling at once.
                    // Elsewhere the press also reaches bodyScroll so it can record its start point
                    // for tap and drag detection.
                    if (downX < state.columnOffsets[0]) { // 首列区域
                        isDragList = true;
                    } else {
                        bodyScroll.onTouchEvent(ev);
                    }
                    // The ScrollView always sees the press, so a later vertical drag can start
                    // from it.
                    super.onTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isDragItem) { // 拖动inner表格
                        bodyScroll.onTouchEvent(ev);
                    } else if (isDragList) { // 拖动左侧列表
                        super.onTouchEvent(ev);
                    } else { // 尚未确定拖动方向
                        float moveX = ev.getX();
                        float moveY = ev.getY();
                        float deltaX = Math.abs(moveX - downX);
                        float deltaY = Math.abs(moveY - downY);
                        // The direction is chosen once movement passes 2.4 density-scaled pixels
                        // on the dominant axis. With density 2 the threshold is 4.8, so dx 10 and
                        // dy 3 start a horizontal drag; until then, moves go nowhere.
                        if (deltaX > Scale.density * 2.4 && deltaX > deltaY) {
                            this.isDragItem = true;
                            bodyScroll.onTouchEvent(ev);
                            Log.e("BodyView", "onTouchEvent  mIsDragItemStart = true");
                        } else if (deltaY > Scale.density * 2.4 && deltaX < deltaY) {
                            this.isDragList = true;
                            super.onTouchEvent(ev);
                            Log.e("BodyView", "onTouchEvent  mIsDragListStart = true");
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDragList) {
                        super.onTouchEvent(ev);
                    } else {
                        // Taps and horizontal drags end in bodyScroll, where a release without
                        // dragging counts as a click.
                        bodyScroll.onTouchEvent(ev);
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
