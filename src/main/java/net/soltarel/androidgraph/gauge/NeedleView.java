/*
 * Draws a gauge needle as a narrow triangle, rotated by a fixed angle about the centre of the
 * view's bounds. computeLayout builds three triangles from the bounds width and Scale.density.
 * onDraw moves to the centre and rotates by the constructor's angle. It then paints the shadowed
 * outline, the lower half and finally the upper half in a darker shade, which gives the needle a
 * two-tone face.
 */
package net.soltarel.androidgraph.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.widget.BoundedView;

/**
 * 表针样式
 */
public final class NeedleView extends BoundedView {
	/**
	 * Angle in degrees passed to Canvas.rotate; it is set only in the constructor, so the needle
	 * keeps this angle for the life of the view.
	 */
	private float rotation;

	private Paint shadowPaint;

	private Path outerPath;

	private Paint middlePaint;

	private Path middlePath;

	private Paint innerPaint;

	private Path innerPath;

	public NeedleView(Context context, float rotation) {
		super(context);
		this.rotation = rotation;

		this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.shadowPaint.setColor(Color.argb(255, 38, 38, 38));
		// The shadow is blurred over 6dp and shifted 2dp toward negative x, both scaled by
		// Scale.density.
		this.shadowPaint.setShadowLayer(6.f * Scale.density, -2.f * Scale.density, 0.f, Color.argb(255, 26, 26, 26));
		this.shadowPaint.setStyle(Paint.Style.STROKE);
		this.outerPath = new Path();

		this.middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.middlePaint.setColor(Color.argb(255, 38, 38, 38));
		this.middlePath = new Path();

		this.innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.innerPaint.setColor(Color.argb(255, 26, 26, 26));
		this.innerPath = new Path();
	}

	@Override
	protected void computeLayout() {
		// Coordinates are relative to the view centre, because onDraw translates there first.
		// Example for a 200dp-wide view: the tip sits at x = 100 − 50 = 50dp and the 46dp-wide
		// base at x = 90dp, spanning y −23 to +23dp, so at zero rotation the needle lies right of
		// centre with its tip toward it.
		float needleWidth = 46.f * Scale.density;

		this.outerPath.moveTo(this.bounds.width() / 2.f - 40.f * Scale.density - 10.f * Scale.density, 0.f);
		this.outerPath.lineTo(this.bounds.width() / 2.f - 10.f * Scale.density, -needleWidth / 2.f);
		this.outerPath.lineTo(this.bounds.width() / 2.f - 10.f * Scale.density, needleWidth / 2.f);
		this.outerPath.lineTo(this.bounds.width() / 2.f - 40.f * Scale.density - 10.f * Scale.density, 0.f);

		// This is the y ≥ 0 half of the outer triangle; the inner triangle below is the y ≤ 0
		// half.
		this.middlePath.moveTo(this.bounds.width() / 2.f - 40.f * Scale.density - 10.f * Scale.density, 0.f);
		this.middlePath.lineTo(this.bounds.width() / 2.f - 10.f * Scale.density, 0.f);
		this.middlePath.lineTo(this.bounds.width() / 2.f - 10.f * Scale.density, needleWidth / 2.f);
		this.middlePath.lineTo(this.bounds.width() / 2.f - 40.f * Scale.density - 10.f * Scale.density, 0.f);

		this.innerPath.moveTo(this.bounds.width() / 2.f - 40.f * Scale.density - 10.f * Scale.density, 0.f);
		this.innerPath.lineTo(this.bounds.width() / 2.f - 10.f * Scale.density, -needleWidth / 2.f);
		this.innerPath.lineTo(this.bounds.width() / 2.f - 10.f * Scale.density, 0.f);
		this.innerPath.lineTo(this.bounds.width() / 2.f - 40.f * Scale.density - 10.f * Scale.density, 0.f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		canvas.translate(this.bounds.width() / 2.f, this.bounds.height() / 2.f);
		canvas.rotate(rotation);
		canvas.drawPath(this.outerPath, this.shadowPaint);
		canvas.drawPath(this.middlePath, this.middlePaint);
		canvas.drawPath(this.innerPath, this.innerPaint);

		canvas.restore();
	}
}
