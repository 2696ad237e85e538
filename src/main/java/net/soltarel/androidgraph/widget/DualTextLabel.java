package net.soltarel.androidgraph.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import net.soltarel.androidgraph.config.DoubleLineConfig;
import net.soltarel.androidgraph.xml.GraphUtils;

/**
 * A DualTextLabel draws two lines of text, each with a left and a right aligned part.
 */
public final class DualTextLabel extends BoundedView
{
	/**
	 * Ctor.
	 * 
	 * @param context The context.
	 * @param config The two line label configuration.
	 */
	public DualTextLabel(Context context, DoubleLineConfig config)
	{
		super(context);
		
		// Save the config.
		this.config = config;
		
		// Allocate the bounding rectangles.
		this.topBounds = new RectF();
		this.bottomBounds = new RectF();
		
		// Allocate the labels.
		this.topLeftText = "";
		// The texts start empty so onDraw has a string for every slot before any setter runs.
		this.topRightText = "";
		this.bottomLeftText = "";
		this.bottomRightText = "";

		// Create the paints.
		this.topLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.topLeftPaint.setTypeface(this.config.line1Font);
		this.topLeftPaint.setTextSize(this.config.line1FontSize);
		// All four paints start white until setTopColor or setBottomColor is called.
		this.topLeftPaint.setColor(Color.WHITE);
		this.topLeftPaint.setTextAlign(Paint.Align.LEFT);

		this.topRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.topRightPaint.setTypeface(this.config.line1Font);
		this.topRightPaint.setTextSize(this.config.line1FontSize);
		this.topRightPaint.setColor(Color.WHITE);
		// Left and right share the line's font and its bounds; only the alignment differs, so the
		// two parts sit at opposite ends of the same line.
		this.topRightPaint.setTextAlign(Paint.Align.RIGHT);

		this.bottomLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bottomLeftPaint.setTypeface(this.config.line2Font);
		this.bottomLeftPaint.setTextSize(this.config.line2FontSize);
		this.bottomLeftPaint.setColor(Color.WHITE);
		this.bottomLeftPaint.setTextAlign(Paint.Align.LEFT);

		this.bottomRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bottomRightPaint.setTypeface(this.config.line2Font);
		this.bottomRightPaint.setTextSize(this.config.line2FontSize);
		this.bottomRightPaint.setColor(Color.WHITE);
		this.bottomRightPaint.setTextAlign(Paint.Align.RIGHT);
	}

	/** The view configuration. */
	private DoubleLineConfig config;

	/** Bounds around text. */
	private RectF topBounds;
	private RectF bottomBounds;
	
	/** Text. */
	private String topLeftText;
	private String topRightText;
	private String bottomLeftText;
	private String bottomRightText;
	
	/** Paint for drawing text. */
	private Paint topLeftPaint; 
	private Paint topRightPaint;
	private Paint bottomLeftPaint; 
	private Paint bottomRightPaint;
	
	@Override
	protected final void computeLayout()
	{
		// Get the text heights.
		float topHeight = GraphUtils.textHeight(this.topLeftPaint.getFontMetrics());
		float bottomHeight = GraphUtils.textHeight(this.bottomLeftPaint.getFontMetrics());
		
		// Compute the top bounds.
		this.topBounds.left = this.bounds.left + this.config.line1Margin.left;
		this.topBounds.top = this.bounds.top + this.config.line1Margin.top;
		this.topBounds.right = this.bounds.right - this.config.line1Margin.right;
		this.topBounds.bottom = this.topBounds.top + topHeight;

		// Compute the bottom bounds.
		this.bottomBounds.left = this.bounds.left + this.config.line2Margin.left;
		this.bottomBounds.top = this.topBounds.bottom + this.config.line1Margin.bottom + this.config.line2Margin.top;
		this.bottomBounds.right = this.bounds.right - this.config.line2Margin.right;
		this.bottomBounds.bottom = this.bottomBounds.top + bottomHeight;
		
		// Compute the overall bounds.
		this.bounds.bottom = this.bottomBounds.bottom + this.config.line2Margin.bottom;
		this.syncLayoutBounds();
	}
	
	/**
	 * Sets the text color of both left and right text.
	 *  
	 * @param color The desired color.
	 */
	public final void setTopColor(int color)
	{
		this.topLeftPaint.setColor(color);
		this.topRightPaint.setColor(color);
	}
	
	public final void setTopLeftText(String text)
	{
		// The text setters do not invalidate, so new text shows on the next draw.
		this.topLeftText = text;
	}
	
	/**
	 * Sets the text color of both left and right text.
	 *  
	 * @param color The desired color.
	 */
	public final void setBottomColor(int color)
	{
		this.bottomLeftPaint.setColor(color);
		this.bottomRightPaint.setColor(color);
	}
	
	public final void setTopRightText(String text)
	{
		this.topRightText = text;
	}
	
	public final void setBottomLeftText(String text)
	{
		this.bottomLeftText = text;
	}
	
	public final void setBottomRightText(String text)
	{
		this.bottomRightText = text;
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		// Call the parent class.
		super.onDraw(canvas);
		
		// Draw the text.
		GraphUtils.drawTextInRect(canvas, this.topLeftPaint, this.topLeftText, this.topBounds);
		GraphUtils.drawTextInRect(canvas, this.topRightPaint, this.topRightText, this.topBounds);
		GraphUtils.drawTextInRect(canvas, this.bottomLeftPaint, this.bottomLeftText, this.bottomBounds);
		GraphUtils.drawTextInRect(canvas, this.bottomRightPaint, this.bottomRightText, this.bottomBounds);
	}
}
