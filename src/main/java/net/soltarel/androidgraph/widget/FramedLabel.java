package net.soltarel.androidgraph.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import net.soltarel.androidgraph.config.TitleConfig;
import net.soltarel.androidgraph.xml.GraphUtils;

/**
 * A FramedLabel draws a title inside a border and exposes the area left below the title.
 */
public final class FramedLabel extends BoundedView
{
	/**
	 * Ctor. Construct the framed label.
	 * 
	 * @param context The context.
	 * @param config The title config.
	 */
	public FramedLabel(Context context, TitleConfig config)
	{
		super(context);

		// Save the config.
		this.config = config;
		
		// Create a border paint.
		this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.borderPaint.setColor(this.config.color);
		
		// Create the main text paint.
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setTypeface(this.config.titleFont);
		this.textPaint.setTextSize(this.config.titleFontSize);
		this.textPaint.setColor(this.config.titleColor);
		this.textPaint.setTextAlign(this.config.titleAlignment);
		
		// Allocate the bounds.
		this.textBounds = new RectF();
		this.boxBounds = new RectF();
	}

	/** The view configuration. */
	private TitleConfig config;

	/** The text paint. */
	private Paint textPaint;

	/** The border. */
	private Paint borderPaint;
	
	/** The bounds. */
	private RectF textBounds;
	private RectF boxBounds;
	
	@Override
	protected final void computeLayout()
	{
		// Deflate the bounds.
		GraphUtils.applyPadding(this.textBounds,  this.bounds, this.config.titleMargin);
		
		// Compute the size.
		Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
		// The title area is the bounds inset by titleMargin, then cut to the height of one line of
		// text.
		this.textBounds.bottom = this.textBounds.top + GraphUtils.textHeight(metrics);
		
		this.boxBounds.left = bounds.left;
		// The content area starts below the title and its bottom margin, and spans the full width
		// regardless of the side margins.
		this.boxBounds.top = this.textBounds.bottom + this.config.titleMargin.bottom;
		this.boxBounds.right = bounds.right;
		this.boxBounds.bottom = bounds.bottom;
	}
	
	/**
	 * Return the usable bounds.
	 * 
	 * @return The usable bounds.
	 */
	public final RectF getContentBounds()
	{
		// Returns the field itself, so callers see the result of the latest computeLayout, and any
		// change they make alters this label's layout.
		return this.boxBounds;
	}
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
		// Call the parent class.
		super.onDraw(canvas);

		// Draw the border.
		switch (this.config.borderType)
		{
			case RoundRect:
				// Each corner radius is a fortieth of the view size on its axis: 400 by 200 gives
				// 10 and 5.
				canvas.drawRoundRect(this.bounds, this.getWidth() / 40.0f, this.getHeight() / 40.0f, borderPaint);
				break;
				
			case Rect:
				canvas.drawRect(this.bounds, this.borderPaint);
				break;

			// Other border types draw no frame; the title is still drawn.
			default:
				break;
		}

		GraphUtils.drawTextInRect(canvas, this.textPaint, this.config.titleText, this.textBounds);
	}
}
