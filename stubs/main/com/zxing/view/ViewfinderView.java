// Stand-in for the viewfinder of the scanner package that CaptureActivity drives
// (com.zxing.view.ViewfinderView): the scan frame drawn over the camera preview, a square in the
// middle with the rest dimmed. A plain stand-in with only the members that CaptureActivity calls.
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
	private final Paint maskPaint = new Paint();
	private final Paint framePaint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0x60000000);
		framePaint.setColor(Color.GREEN);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4);
	}

	// Redraws the frame.
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		canvas.drawRect(0, 0, width, top, maskPaint);
		canvas.drawRect(0, top, left, top + side, maskPaint);
		canvas.drawRect(left + side, top, width, top + side, maskPaint);
		canvas.drawRect(0, top + side, width, height, maskPaint);
		canvas.drawRect(left, top, left + side, top + side, framePaint);
	}
}
