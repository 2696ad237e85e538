package net.soltarel.androidgraph.widget;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

/**
 * A BoundedView is a View that is laid out from explicitly given bounds.
 */
public abstract class BoundedView extends View
{
	/**
	 * Ctor.
	 * 
	 * @param context The context.
	 */
	public BoundedView(Context context)
	{
		super(context);
	}
	
	/** Stores the primary bounding rectangle. */
	protected RectF bounds = new RectF();
	
	/** Stores the layout bounds. */
	protected RectF layoutBounds = new RectF();

	/**
	 * Computes the inner layout after the bounds have been set.
	 */
	protected abstract void computeLayout();

	/**
	 * Sets the bounds from ordinates.
	 * 
	 * @param left The left edge.
	 * @param top The top edge.
	 * @param right The right edge.
	 * @param bottom The bottom edge.
	 */
	public final void setBounds(int left, int top, int right, int bottom)
	{
		// Set the bounds.
		this.layout(left, top, right, bottom);
		// layoutBounds keeps the position in the parent, while bounds is local with origin 0,0
		// because drawing is relative to the view.
		this.layoutBounds.set(left, top, right, bottom);
		this.bounds.set(0, 0, right - left, bottom - top);

		// Runs last so subclasses see both rectangles already updated.
		computeLayout();
	}

	public final void setBoundsRect(RectF bounds)
	{
		// Each edge is rounded separately, so 10.5 becomes 11.
		this.setBounds(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
	}
	
	/**
	 * Gets the view's layout bounds.
	 * 
	 * @return The layout bounds.
	 */
	public final RectF getLayoutBounds()
	{
		return this.layoutBounds;
	}
	
	/**
	 * Synchronize the layout bounds with the inner view size.
	 */
	protected final void syncLayoutBounds()
	{
		// Keeps left and top, and takes the size from bounds, which a subclass may have changed in
		// computeLayout.
		this.layoutBounds.right = this.layoutBounds.left + this.bounds.width();
		this.layoutBounds.bottom = this.layoutBounds.top + this.bounds.height();
	}
}
