/*
 * Horizontal scroll container for the table body's data columns. It hosts a BodyDrawView sized to
 * the full content and shares scroll position and click handling with the header through
 * SyncHorScrollView. viewId 40 marks it as the body, so a tap toggles bar mode for the tapped
 * column.
 */
package net.soltarel.androidgraph.scroll;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.xml.GraphUtils;

import java.util.Objects;

public final class BodyScrollView
        extends SyncHorScrollView
{
    private BodyDrawView bodyView;

    public BodyScrollView(Context context, TableView state)
    {
        super(context,state);
        viewId = 40; // 表体
        // Height covers every row and rounds fractions up: 3 rows of 40.5 give 121.5, plus 0.99
        // gives 122.49, truncated to 122.
        contentHeight = (int)(state.bodyHeight * state.data.rows.size() + 0.99);
        Log.e("BodyScrollView", "BodyScrollView  mWidth == " + contentWidth + "    mHeight == " + contentHeight);
        bodyView = new BodyDrawView(this, context);
        fadeAnimation.setAnimationListener(new RefreshAnimationListener(Objects.requireNonNull(state), bodyView));
        addView(bodyView);
    }

    @Override
    public final float getPointX(float x) {
        Log.e("BodyScrollView", "getPointX ");
        // Touches reach this view only through BodyView, whose coordinates already include the
        // first column, so only the scroll offset is added.
        return x + lastScrollX;
    }

    public final void playAnimation() {
        bodyView.startAnimation(fadeAnimation);
    }

    public final void applyStyle(BarConfig barConfig, Paint paint)
    {
        paint.setTypeface(barConfig.dataFont);
        paint.setTextSize(barConfig.dataFontSize);
        paint.setColor(barConfig.dataFontColor);
        GraphUtils.applyTextAlign(paint, barConfig, state.data);
    }

    @Override
    public final void invalidate()
    {
        super.invalidate();
        // bodyView is still null while the superclass constructors run, so invalidate calls made
        // then skip the child.
        if (bodyView != null) {
            bodyView.invalidate();
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        Log.e("BodyScrollView", "onLayout  l == " + l + "    t == " + t + "    r == " + r + "    b == " + b);
        super.onLayout(changed, l, t, r, b);
        bodyView.layout(0, 0, contentWidth, contentHeight);
        Log.e("BodyScrollView", "onLayout  l == 0    t == 0    r == " + contentWidth + "    b == " + contentHeight);
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.e("BodyScrollView", "onScrollChanged  l == " + l +
                "    t == " + t);
    }
}
