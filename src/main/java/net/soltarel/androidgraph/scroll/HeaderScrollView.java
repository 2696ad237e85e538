/*
 * Horizontal scroll container for the table header. It hosts a HeaderDrawView and shares scroll
 * position with the body through SyncHorScrollView. viewId 20 marks it as the header, so a tap
 * sorts by the tapped column or reverses the current sort.
 */
package net.soltarel.androidgraph.scroll;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.xml.GraphUtils;

import java.util.Objects;

public final class HeaderScrollView
        extends SyncHorScrollView
{

    private HeaderDrawView headerView;
    /**
     * Scratch rect written and read by HeaderDrawView during each draw.
     */
    RectF cellRect = new RectF();

    public HeaderScrollView(Context context, TableView tableView)
    {
        super(context,tableView);
        setHorizontalScrollBarEnabled(false);
        viewId = 20; // 表头

        contentHeight = (int)state.headerHeight;
        Log.e("HeaderScrollView", "HeaderScrollView  mWidth == " + contentWidth + "    mHeight == " + contentHeight);
        headerView = new HeaderDrawView( this,context);
        fadeAnimation.setAnimationListener(new RefreshAnimationListener(Objects.requireNonNull(state), headerView));
        addView(headerView);
        setBackgroundColor(state.style.barGraphColor);
    }

    @Override
    public final float getPointX(float x) {
        Log.e("HeaderScrollView", "getPointX ");
        // Adds the scroll offset and the first column width to map a local x into the coordinates
        // of columnOffsets; with x 50, a scroll of 30 and a first column of 80, x becomes 160.
        return x + lastScrollX + state.columnOffsets[0];
    }

    public final void playAnimation() {
        headerView.startAnimation(fadeAnimation);
    }

    public final void applyStyle(BarConfig barConfig, Paint paint)
    {
        // Uses the header font fields, where BodyScrollView.applyStyle uses the data font fields;
        // alignment comes from the column config and the data.
        paint.setTypeface(barConfig.headerFont);
        paint.setTextSize(barConfig.headerFontSize);
        paint.setColor(barConfig.headerFontColor);
        GraphUtils.applyTextAlign(paint, barConfig, state.data);
    }

    @Override
    public final void invalidate()
    {
        super.invalidate();
        // headerView is null while the superclass constructors run, so early invalidate calls skip
        // it.
        if (headerView != null) {
            headerView.invalidate();
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        Log.e("HeaderScrollView", "onLayout  l == " + l + "    t == " + t + "    r == " + r + "    b == " + b);
        super.onLayout(changed, l, t, r, b);
        headerView.layout(0, 0, contentWidth, contentHeight);
        Log.e("HeaderScrollView", "onLayout  l == 0    t == 0    r == " + contentWidth + "    b == " + contentHeight);
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.e("HeaderScrollView", "onScrollChanged  l == " + l + "    t == " + t);
    }
}
