package net.soltarel.androidgraph.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import net.soltarel.androidgraph.config.BorderConfig;
import net.soltarel.androidgraph.xml.GraphUtils;

/**
 * A BoxBackground displays a colored background.
 */
public final class BoxBackground extends BoundedView
{
	/**
	 * Ctor.
	 * 
	 * @param context The context.
	 * @param config The border configuration.
	 */
	public BoxBackground(Context context, BorderConfig config)
	{
		super(context);
		
		// Save the config.
		this.config = config;
		
		// Create the paint.
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillPaint.setColor(this.config.color);
		
		// Allocate the bounds.
		this.boxBounds = new RectF();
	}

	/** The view configuration. */
	private BorderConfig config;

	/** Stores the fill paint for the box. */
	private Paint fillPaint;

	/** Bounds of the box. */
	private RectF boxBounds;
	
	/** Corner radii. */
	private float cornerRadius;

	@Override
	protected final void computeLayout()
	{
		// Compute the corner radii.
		this.cornerRadius = Math.min(this.bounds.right, this.bounds.bottom) / 40.0f;
		
		// Inset the box bounds.
		GraphUtils.applyPadding(this.boxBounds, this.bounds, this.config.margin);
	}
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
		// Call the parent class.
		super.onDraw(canvas);

		// Draw the filled in background box.
		switch (this.config.borderType)
		{
			case RoundRect:
				canvas.drawRoundRect(this.boxBounds, this.cornerRadius, this.cornerRadius, this.fillPaint);
				break;
				
			case Rect:
				canvas.drawRect(this.boxBounds, this.fillPaint);
				break;

			default:
				// Other border types leave the view empty.
				break;
		}
	}
}
