/*
 * Draggable thumb view that moves itself horizontally by rewriting its layoutBounds. computeLayout
 * builds the grey gradient fill and a centred triangle from the view size. onDraw paints a dark
 * ring, the gradient disc and the triangle in color. onTouchEvent tells taps from drags and
 * reports value changes, taps and drag ends to the listener. setBounds must be called before
 * setThumbX, getValue or a drag, since they read sliderBounds.
 */
package net.soltarel.androidgraph.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.widget.BoundedView;

/**
 * Round thumb with a triangle, dragged horizontally. Its value is thumbX measured from
 * sliderBounds.offset and kept strictly between sliderBounds.min and sliderBounds.max.
 */
public final class SliderView extends BoundedView {
	private SliderBounds sliderBounds;
	private float thumbX;
	private float strokeWidth;
	private float radius;
	private Paint strokePaint;
	private Paint fillPaint;
	private LinearGradient gradient;
	private Paint arrowPaint;
	private Path arrowPath;
	private float touchStartX;
	private boolean dragging;
	private SliderListener listener;
	public int color;

	public SliderView(Context context) {
		super(context);

		this.strokeWidth = (1.5F * Scale.density);
		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStrokeWidth(this.strokeWidth);
		strokePaint.setColor(Color.DKGRAY);
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		this.listener = null;
	}

	@Override
	protected final void computeLayout() {
		// The radius is half the height, so the thumb spans the view's full height.
		this.radius = ((this.bounds.height()) / 2.0F);

		int[] colors = { Color.argb(255, 179, 179, 179),
				Color.argb(255, 51, 51, 51), Color.argb(255, 0, 0, 0) };

		float[] positions = { 0.0F, 0.4F, 1.0F };

		this.gradient = new LinearGradient(bounds.width() / 2.0F, 0.0F,
				bounds.width() / 2.0F, bounds.bottom, colors, positions,
				Shader.TileMode.MIRROR);
		fillPaint.setShader(this.gradient);

		this.arrowPath = new Path();

		// Equilateral triangle with side radius / 2 and height side * sqrt(3) / 2, centred on its
		// centroid: the apex sits 2/3 of the height above the centre and the base 1/3 below, so
		// radius 20 gives side 10 and height about 8.66.
		float triangleSide = this.radius / 2.0F;
		float triangleHeight = (float) (triangleSide / 2.0F * Math.sqrt(3.0D));

		this.arrowPath.moveTo(this.bounds.width() / 2.0F,
				this.bounds.height() / 2.0F - (triangleHeight / 3.0F) * 2.0F);
		this.arrowPath.lineTo(this.bounds.width() / 2.0F + triangleSide / 2.0F,
				this.bounds.height() / 2.0F + triangleHeight / 3.0F);
		this.arrowPath.lineTo(this.bounds.width() / 2.0F - triangleSide / 2.0F,
				this.bounds.height() / 2.0F + triangleHeight / 3.0F);
		this.arrowPath.close();
	}

	public final void setThumbX(float offset) {
		this.thumbX = (this.sliderBounds.offset + offset);

		// Centres the view on thumbX, keeps its width, then applies the moved rect.
		this.layoutBounds.left = (this.thumbX - this.bounds.width() / 2.0F);
		this.layoutBounds.right = (this.layoutBounds.left + this.bounds.width());
		setBoundsRect(this.layoutBounds);
	}

	public final void setBounds(SliderBounds bounds) {
		this.sliderBounds = bounds;
	}

	public final void setListener(SliderListener listener) {
		this.listener = listener;
	}

	public final float getValue() {
		return this.thumbX - this.sliderBounds.offset;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// strokePaint keeps the default FILL style, so this paints a full dark disc; the gradient
		// disc drawn on top is strokeWidth smaller, which leaves a dark ring.
		canvas.drawCircle(bounds.width() / 2.0F, bounds.height() / 2.0F, this.radius,
				this.strokePaint);
		canvas.drawCircle(bounds.width() / 2.0F, bounds.height() / 2.0F, this.radius
				- this.strokeWidth, this.fillPaint);

		this.arrowPaint.setColor(this.color);
		canvas.drawPath(this.arrowPath, this.arrowPaint);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the view moves under the finger, and
			// view-relative coordinates would shift with each move.
			this.touchStartX = event.getRawX();
			this.dragging = false;
			break;
		case MotionEvent.ACTION_UP:
			if (this.dragging) {
				if (this.listener != null) {
					this.listener.onDragEnd();
				}
			} else if (this.listener != null) {
				this.listener.onTap();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement past 2.4 dp starts a drag, and after that every move counts. The candidate
			// value is the thumb centre plus the finger delta minus offset: left 90, width 20,
			// offset 10 and a 5 px move give 95.
			if ((Math.abs(this.touchStartX - event.getRawX()) > 2.4D * Scale.density)
					|| (this.dragging)) {
				this.dragging = true;
				float left = this.layoutBounds.left
						+ (event.getRawX() - this.touchStartX)
						+ this.bounds.width() / 2.0F - this.sliderBounds.offset;
				// A move outside the bounds is dropped without updating touchStartX, so the delta
				// keeps growing until a move lands strictly inside them.
				if ((left > this.sliderBounds.min) && (left < this.sliderBounds.max)) {
					setThumbX(left);
					this.touchStartX = event.getRawX();
					if (this.listener != null) {
						this.listener.onValueChanged(getValue());
					}
				}
				break;
			}
			break;
		}

		// Consuming every event keeps the following MOVE and UP events coming to this view.
		return true;
	}
}
