/*
 * Base view for charts that give each dataset row one equal-width slot across the bounds and draw
 * in one of three DrawLayer stages. setState picks the stage, and onDraw calls the matching
 * abstract draw method. The Foreground stage first draws as BeforeForeground while a view alpha
 * animation runs, and ForegroundAnimationListener then switches it to Foreground. setPosition maps
 * a horizontal position to a slot index and reports changes to the listener. computeLayout must
 * run before positions or heights are used, since it sets itemWidth and plotHeight.
 */
package net.soltarel.androidgraph.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.style.DrawLayer;
import net.soltarel.androidgraph.widget.BoundedView;

public abstract class AbstractChart extends BoundedView {
	protected ChartRange range;
	protected int itemCount;
	public int selectedIndex;
	protected float itemWidth;
	protected float fadeAlpha;
	protected BarConfig series;
	protected QueryTable dataset;
	protected float padding;
	public float position;
	public boolean ready;

	private float plotHeight;

	public AbstractChart(Context context, BarConfig series, ChartRange range,
			QueryTable dataset) {
		super(context);
		this.series = series;
		this.range = range;
		this.dataset = dataset;

		this.itemCount = this.dataset.rows.size();

		this.ready = true;
	}

	/**
	 * Slots are itemWidth wide with range.gap between them; itemWidth 60 and gap 20 put index 2 at
	 * 2 * 80 + 30 = 190.
	 */
	public final float barCenterX(int index) {
		return index * (itemWidth + this.range.gap) + itemWidth / 2;
	}

	@Override
	protected void computeLayout() {
		// The n slots and n - 1 gaps fill the width: width 300, 4 items and gap 20 give (300 - 60)
		// / 4 = 60.
		this.itemWidth = (this.bounds.width() - (this.itemCount - 1)
				* this.range.gap)
				/ this.itemCount;
		this.padding = 4 * Scale.density;
		this.plotHeight = this.bounds.height() - this.padding * 2;
	}

	public void setPosition(float x) {
		this.position = x;

		float margin = this.itemWidth / 2;
		int selected;
		if (this.itemCount <= 1) {
			selected = 0;
		} else {
			// The step (width - itemWidth) / (itemCount - 1) equals itemWidth + gap, so this
			// inverts barCenterX: width 300, itemWidth 60 and 4 items give step 80, and x 190
			// gives round(160 / 80) = 2.
			selected = Math
					.round((this.position - margin)
							/ ((this.bounds.width() - margin * 2) / (this.itemCount - 1)));
		}

		// The listener fires only when the index changes, not on every move.
		if (selected != this.selectedIndex) {
			this.selectedIndex = selected;
			if (this.listener != null) {
				this.listener.onIndexChanged(this.selectedIndex);
			}
		}
	}

	protected abstract void drawForeground(Canvas canvas);

	DrawLayer state;

	public final void setState(DrawLayer state) {
		this.state = state;

		switch (this.state) {
		case Background:
			this.fadeAlpha = this.series.backgroundAlpha;
			invalidate();
			break;
		case BeforeForeground: {
			this.fadeAlpha = this.series.backgroundAlpha;
			invalidate();
			break;
		}
		case Foreground: {
			// ready stays false until ForegroundAnimationListener sets it back; meanwhile the
			// chart draws as BeforeForeground while the whole view fades from backgroundAlpha to
			// opaque.
			this.ready = false;
			this.state = DrawLayer.BeforeForeground;
			invalidate();

			AlphaAnimation animateForeground = new AlphaAnimation(
					this.series.backgroundAlpha, 1.0F);
			// The duration in ms is animationDuration times 1500, so 0.4 gives 600.
			animateForeground.setDuration((long) (this.series.animationDuration * 1500.0F));
			animateForeground.setInterpolator(new LinearInterpolator());

			animateForeground
					.setAnimationListener(new ForegroundAnimationListener(this));

			startAnimation(animateForeground);
		}
		}
	}

	private OnIndexChangedListener listener;

	public final void setListener(OnIndexChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Converts a value span to pixels of plotHeight: range 0..100 and plotHeight 200 map 50 to
	 * 100.
	 */
	protected final float scaleToHeight(float value) {
		return value / (range.max - range.min) * this.plotHeight;
	}

	protected abstract void drawBeforeForeground(Canvas canvas);

	protected abstract void drawBackground(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Only setState and the animation listener set state; a switch on a null enum throws, so
		// setState must run before the first draw.
		switch (this.state) {
		case Background:
			drawBackground(canvas);
			break;
		case BeforeForeground: {
			drawBeforeForeground(canvas);
			break;
		}
		case Foreground:
			drawForeground(canvas);
		}
	}
}
