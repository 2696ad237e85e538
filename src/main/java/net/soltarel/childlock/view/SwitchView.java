/*
 * Draws a two-state switch as a pill-shaped track, filled with the on colour left of a round thumb
 * and the off colour right of it, and lets the user tap or drag the thumb. onMeasure derives the
 * track ends, centre and thumb size from the measured size and places the thumb from the checked
 * flag, so drawing and touch handling rely on it having run. Touch events move thumbX, the one
 * value shared with onDraw, and touch changes the checked flag only when a gesture ends.
 */
package net.soltarel.childlock.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.soltarel.childlock.R;

/**
 * <p>
 * The view shows a switch, like an ON/OFF button. You can drag the tag to change the status.
 * 
 */
@Deprecated
public class SwitchView extends View {
	// 状态改变监听类
	private SwitchViewListener listener;
	/**
	 * Geometry set by onMeasure: the track runs from leftX to rightX and from top to bottom, and
	 * thumbX is the thumb centre. startX holds the x of the previous touch event, while downX,
	 * downY and downTime mark where and when the gesture began.
	 */
	float leftX, rightX, top, startX, startY, thumbX, bottom, thumbSize, halfWidth, halfHeight, centerX, centerY,
			downX, downY;
	long downTime;
	int viewWidth, viewHeight, colorOn, colorOff;

	Paint onPaint, offPaint, bitmapPaint;
	boolean active, checked, pressed;

	Bitmap pointBitmap;
	/**
	 * Height divided by width; the 100 by 70 defaults match it exactly.
	 */
	float aspectRatio = 0.7f;
	int defaultWidth = 100;
	int defaultHeight = 70;

	Context context;

	boolean animating = false;

	public SwitchView(Context context) {
		super(context);
		checked = false;
		this.context = context;
		initPaints();
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		checked = false;
		this.context = context;
		initPaints();
	}

	/**
	 * Checked puts the thumb at the right end of the track, unchecked at the left.
	 */
	private float positionFor(boolean status) {
		return status ? rightX : leftX;
	}

	/**
	 * Loads the colours, paints and thumb bitmap once per view.
	 */
	private void initPaints() {
		Resources res = context.getResources();
		colorOn = res.getColor(R.color.switch_true);
		colorOff = res.getColor(android.R.color.black);

		onPaint = new Paint();
		onPaint.setColor(colorOn);
		onPaint.setStyle(Paint.Style.FILL);
		onPaint.setAntiAlias(true);

		offPaint = new Paint();
		offPaint.setColor(colorOff);
		offPaint.setStyle(Paint.Style.FILL);
		offPaint.setAntiAlias(true);

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);

		active = true;
		pressed = false;

		pointBitmap = BitmapFactory.decodeResource(res, net.soltarel.childlock.R.drawable.switch_point_normal);
	}

	private void setChecked(boolean tmpChecked) {
		this.checked = tmpChecked;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();

			downX = event.getX();
			downY = event.getY();
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap is an up within 300 ms that moved at most 5 px either way, and it flips the
			// state. Otherwise the thumb snaps to the nearer end and the state follows it.
			if (System.currentTimeMillis() - downTime <= 300 && Math.abs(event.getX() - downX) <= 5 && Math.abs(event.getY() - downY) <= 5) {

				boolean toChecked = !checked;
				setChecked(toChecked);

				thumbX = positionFor(toChecked);
				invalidate();
			} else {
				// A thumb exactly at the centre goes left. With leftX 25, rightX 75 and centerX
				// 50, a release at 50 leaves the switch off and one at 51 turns it on.
				thumbX = (thumbX > centerX) ? rightX : leftX;
				setChecked(thumbX == rightX);
				invalidate();
			}

			break;
		case MotionEvent.ACTION_MOVE:
			float oldX = thumbX;
			// Adds only the movement since the previous event, then clamps, so after dragging past
			// an end the thumb moves back as soon as the finger does.
			thumbX += (event.getX() - startX);

			if (thumbX < leftX) {
				thumbX = leftX;
			}
			if (thumbX > rightX) {
				thumbX = rightX;
			}

			invalidate();
			startX = event.getX();
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// The track is painted into a fresh full-size bitmap each frame, so the clip shapes only
		// the track and not the thumb drawn afterwards on the real canvas.
		Bitmap whole = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvasBM = new Canvas(whole);

		Path path = new Path();
		path.moveTo(leftX, top); // Top
		path.lineTo(rightX, top);

		// Each cap is a half circle of diameter halfHeight, which equals bottom minus top.
		// Sweeping 180 degrees from 270 runs from the top of the right end round to its bottom,
		// and the left cap closes the pill from bottom back to top.
		path.arcTo(new RectF(rightX - halfHeight / 2, top, rightX + halfHeight / 2, bottom), 270, 180);

		path.lineTo(leftX, bottom);

		path.arcTo(new RectF(leftX - halfHeight / 2, top, leftX + halfHeight / 2, bottom), 90, 180);

		canvasBM.clipPath(path);
		canvasBM.drawRect(0, 0, thumbX, viewHeight, onPaint);
		canvasBM.drawRect(thumbX, 0, viewWidth, viewHeight, offPaint);
		canvas.drawBitmap(whole, 0, 0, bitmapPaint);

		Rect src = new Rect(0, 0, pointBitmap.getWidth(), pointBitmap.getHeight());
		// The thumb is a square of side thumbSize centred on thumbX at mid-height. At 60% of the
		// view height it stands out above and below the track, which is 50% tall.
		RectF dst = new RectF(thumbX - thumbSize / 2, centerY - thumbSize / 2, thumbX + thumbSize / 2, centerY
				+ thumbSize / 2);
		canvas.drawBitmap(pointBitmap, src, dst, bitmapPaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// An unspecified mode falls back to the 100 by 70 default.
		int chosenWidth = chooseDimension(widthMode, widthSize, defaultWidth);
		int chosenHeight = chooseDimension(heightMode, heightSize, defaultHeight);

		// Keep the aspect ratio within the requested bounds
		chosenWidth = Math.min(chosenWidth, (int) ((chosenHeight * 1.0f) / aspectRatio));

		int finalWidth, finalHeight;

		finalWidth = chosenWidth;
		// An exact 200 by 100 request gives min(200, 142) = 142 wide and (int)(142 × 0.7) = 99
		// high.
		finalHeight = (int) (chosenWidth * 1.0f * aspectRatio);

		setMeasuredDimension(finalWidth, finalHeight);
		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();
		thumbSize = viewHeight * 0.6f;
		halfWidth = viewWidth * 0.5f;
		halfHeight = viewHeight * 0.5f;
		centerX = (viewWidth * 1.0f) / 2;
		centerY = (viewHeight * 1.0f) / 2;
		// The track spans the middle half of each axis. For 100 by 70 it runs from x 25 to 75 and
		// y 17.5 to 52.5, with a 42 px thumb.
		leftX = centerX - halfWidth / 2;
		rightX = centerX + halfWidth / 2;
		top = centerY - halfHeight / 2;
		bottom = centerY + halfHeight / 2;
		// Re-placing the thumb from checked keeps it in step with the state after each measure.
		thumbX = positionFor(checked);
	}

	/**
	 * AT_MOST and EXACTLY both take the offered size in full.
	 */
	private int chooseDimension(int mode, int size, int defaultSize) {
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else { // (mode == MeasureSpec.UNSPECIFIED)
			return defaultSize;
		}
	}
}
