/*
 * Draws a round knob that the user turns to pick one of fourteen stops: an unlock stop, a lock
 * stop and twelve dots spaced 22.5 degrees apart. All geometry uses one convention, degrees
 * clockwise from six o'clock, shared by angleOf, the drawing code and the touch handler through
 * the angle field. A drag that starts on the pointer turns it within 0 to 315 degrees, and lifting
 * the finger snaps it to the nearest stop, which drawTicks then highlights. onMeasure fixes a
 * square size and the radii that drawing and touch handling read, and the angle is kept across
 * saved instance state.
 */
package net.soltarel.childlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.AppUtils;

public class TimeKnobView extends View {
	private static String TAG = TimeKnobView.class.getSimpleName();
	private int size;
	/**
	 * Radii set in onMeasure: the pointer circles at pointOrbitRadius, the lock icons sit at
	 * ringRadius, and a press counts as on the knob only within ringRadius of center.
	 */
	private float pointOrbitRadius;
	private int center;
	private float ringRadius;

	private Paint bitmapPaint;

	private float pointSize;
	private float dotSize;
	private int defaultSize = 300;

	private TimeKnobViewListener listener;

	/**
	 * 0 is the unlock stop, 45 the lock stop and 67.5 to 315 the twelve dots, so the default 67.5
	 * is the first dot.
	 */
	private float angle = 67.5f;

	private int tickOffset = 10;
	/**
	 * Stop highlighted by drawTicks: -1 unlock, 0 lock, 1 to 12 the dots.
	 */
	private int selectedTick = 1;

	public boolean dragged = false;

	private boolean enabled = true;

	long downTime;
	/**
	 * tapX, tapY and downTime detect a tap, and startAngle is the angle of the previous touch
	 * event, so each move turns the knob by the step since then.
	 */
	int tapX, tapY;
	int pressX = 0, pressY = 0;
	float startAngle = 0;
	boolean touchOnKnob = false;

	private int greyColor;
	private Bitmap knobBitmap;

	private Bitmap pointBitmap;

	private Bitmap dotBlackBitmap;
	private Bitmap dotPinkBitmap;

	private Bitmap lockWhiteBitmap;
	private Bitmap lockBlackBitmap;

	private Bitmap unlockWhiteBitmap;
	private Bitmap unlockBlackBitmap;

	private Bitmap num0Bitmap;
	private Bitmap num120Bitmap;

	private Bitmap numNoBitmap;

	private Paint textPaint;
	private Paint labelPaint;
	private float textBaseline;

	public TimeKnobView(Context context, AttributeSet attrs) {
		super(context, attrs);
		greyColor = this.getResources().getColor(R.color.grey_cover);
		knobBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.knob_big_circle);
		pointBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.knob_point_dot);
		dotBlackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot_black);
		dotPinkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot_pink);
		lockWhiteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_white);
		lockBlackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_black);
		unlockWhiteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.unlock_white);
		unlockBlackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.unlock_black);
		num0Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.num_0);
		num120Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.num_120);
		numNoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.num_no);
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setTypeface(AppUtils.getLedTypeface());
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setColor(Color.GREEN);

		labelPaint = new Paint();
		labelPaint.setColor(Color.WHITE);
	}

	/**
	 * Maps a touch point to [0, 360): below center is 0, left 90, above 180, right 270.
	 */
	private float angleOf(MotionEvent theEvent) {
		double relativeOnX = theEvent.getX() - center;
		double relativeOnY = theEvent.getY() - center;

		float angle;
		// The axis cases keep the result below 360: straight down would come out of the general
		// branch as 360, and the centre point itself lands in the 180 branch.
		if (relativeOnX == 0) {
			if (relativeOnY > 0) {
				// 6 o'clock
				angle = 0;
			} else {
				// 12 o'clock
				angle = 180;
			}
		} else if (relativeOnY == 0) {
			if (relativeOnX > 0) {
				angle = 270;
			} else {
				angle = 90;
			}
		} else {
			// 顺时针得到角度
			angle = (float) Math.toDegrees(Math.atan2(relativeOnX, relativeOnY));
			// atan2(x, y) is positive right of the downward axis. A point down and right at 45
			// degrees gives 45 and becomes 315, and one down and left gives -45 and becomes 45.
			if (angle < 0) {
				angle *= -1f;
			} else {
				angle = -1 * angle + 360;
			}
		}
		return angle;
	}

	/**
	 * Outside the two lock stops this gives 10 per 22.5 degrees past 67.5, so the snapped stops
	 * 67.5, 90 and 315 give 10, 20 and 120.
	 */
	private int tickAtAngle() {
		int tick;
		if (angle >= 0 && angle < 22.5f) {
			tick = -1;
		} else if (angle >= 22.5f && angle <= 45f) {
			tick = 0;
		} else {
			// Can be between 0 and 120 inclusive
			float relativeAngle = (angle - 67.5f);
			// Between 45 and 67.5 the value falls below 10. At 50, 10 + (-17.5 / 2.25) truncates
			// to 2.
			tick = (int) (10f + relativeAngle / 2.25f);
		}
		return tick;
	}

	private int measureSize(int mode, int size) {
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else {
			return defaultSize;
		}
	}

	/**
	 * Picks the stop to highlight from the angle, then draws both lock icons and the twelve dots,
	 * marking the selected one in white or pink.
	 */
	private void drawTicks(Canvas canvas) {
		if (dragged) {
			float positionAngle = (angle - 67.5f);
			int matchTick;
			if (angle >= 0 && angle < 22.5f) {
				// On the left
				matchTick = -1;
			} else if (angle >= 22.5f && angle <= 45f) {
				// Midway point
				matchTick = 0;
			} else {
				// Can be between 1 and 12
				matchTick = 1 + (int) (positionAngle / 22.5f);
				// While dragging, any angle past a dot counts as the next one: 70 gives 2.5 past
				// the first dot and so tick 2, and exactly 90 also gives tick 2.
				if (positionAngle % 22.5f > 0) {
					matchTick++;
				}
			}
			selectedTick = matchTick;
		} else {
			int matchTick;
			float positionAngle = (angle - 67.5f);
			if (angle >= 0 && angle < 22.5f) {
				// On the left
				matchTick = -1;
			} else if (angle >= 22.5f && angle <= 45f) {
				// Midway point
				matchTick = 0;
			} else {
				// Can be between 1 and 12
				matchTick = 1 + (int) (positionAngle / 22.5f);
				// Otherwise it rounds to the nearest dot: 80 is 12.5 past, beyond the 11.25
				// midpoint, so tick 2. Between 45 and 67.5 the offset is negative, the cast
				// truncates toward zero and Java's remainder keeps the sign, so those angles give
				// tick 1 in both branches.
				if (positionAngle % 22.5f > 11.25f) {
					matchTick++;
				}
			}
			selectedTick = matchTick;
		}

		// Leftmost
		if (selectedTick == -1) {
			// The unlock icon sits at angle 0, straight below center, and the lock icon at 45.
			drawBitmapAt(canvas, unlockWhiteBitmap, ringRadius, 0);
		} else {
			drawBitmapAt(canvas, unlockBlackBitmap, ringRadius, 0);
		}

		// Midway
		if (selectedTick == 0) {
			drawBitmapAt(canvas, lockWhiteBitmap, ringRadius, 45);
		} else {
			drawBitmapAt(canvas, lockBlackBitmap, ringRadius, 45);
		}

		float scale = 0.1f * size;

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Rotating by -112.5 degrees brings the top of the view to angle 67.5, so the dot drawn at
		// the top lands on the first stop. Each 22.5 degree turn moves to the next, reaching 315
		// after eleven turns.
		canvas.rotate(-112.5f, center, center);

		for (int i = 0; i <= 11; i++) {
			Bitmap source;
			if (selectedTick == i + 1) {
				source = dotPinkBitmap;
			} else {
				source = dotBlackBitmap;
			}

			// Each dot is 10% of the size across at the top edge, so its centre is about 0.45 of
			// the size from center, just inside the icons' ringRadius of 0.46.
			canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new RectF(center - scale
					/ 2, 0, center + scale / 2, scale), bitmapPaint);
			canvas.rotate(22.5f, center, center);
		}
		canvas.restore();
	}

	/**
	 * Centres a square icon, 10% of the size across, at the given distance and angle, with the
	 * same sine and cosine mapping the pointer uses in onDraw.
	 */
	private void drawBitmapAt(Canvas canvas, Bitmap mark, float distance, float angle) {
		float scale = 0.1f * size;
		float positionX = center * 1.0f + (float) (distance * Math.sin(Math.toRadians(-1 * angle)));
		float positionY = center * 1.0f + (float) (distance * Math.cos(Math.toRadians(-1 * angle)));
		canvas.drawBitmap(mark, new Rect(0, 0, mark.getWidth(), mark.getHeight()), new RectF(positionX - scale / 2,
				positionY - scale / 2, positionX + scale / 2, positionY + scale / 2), bitmapPaint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A disabled knob consumes every event without acting on it.
		if (!enabled) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressX = (int) event.getX();
			pressY = (int) event.getY();

			startAngle = angleOf(event);
			float pressAngle = angleOf(event);
			// A press counts as on the pointer within 22.5 degrees either side of it. At angle 0
			// the window wraps the seam instead, accepting below 33.75 or above 315.
			boolean touchOnAngle = (angle == 0 && (pressAngle < 22.5f * 1.5 || pressAngle > 315)) ? true
					: (pressAngle > angle + 22.5f || pressAngle < angle - 22.5f) ? false : true;
			double relativeOnX = event.getX() - center;
			double relativeOnY = event.getY() - center;
			// The press must also lie within ringRadius of center, and only presses passing both
			// tests let later moves turn the knob.
			boolean touchOnRadius = (Math.sqrt((relativeOnX * relativeOnX + relativeOnY * relativeOnY)) > ringRadius) ? false
					: true;
			touchOnKnob = (touchOnAngle & touchOnRadius) ? true : false;

			downTime = System.currentTimeMillis();
			tapX = (int) event.getX();
			tapY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap is an up within 300 ms that moved at most 5 px either way. It jumps the
			// knob to the touched angle, which is then snapped below.
			if (System.currentTimeMillis() - downTime <= 300 && Math.abs(event.getX() - tapX) <= 5 && Math.abs(event.getY() - tapY) <= 5) {
				// A tap need not land on the pointer or inside the ring.
				angle = angleOf(event);
				invalidate();
			}

			// Every release snaps to a stop, after a drag as well as a tap: below 22.5 goes to 0,
			// and from there up to 45 goes to 45.
			if (angle >= 0 && angle <= 45f) {
				// Special case of leftmost ticks
				if (angle - 0f < 22.5f) {
					angle = 0f;
				} else {
					// To 45
					angle = 45;
				}
			} else if (angle >= 315) {
				// Past 315 lies the gap after the last dot: up to 337.5 returns to 315, and beyond
				// that wraps to 0.
				if (angle - 315 < 22.5f) {
					angle = 315f;
				} else {
					// To 0
					angle = 0f;
				}
			} else {
				// Other stops lie every 22.5 degrees from 45. 100 is 10 past 90 and snaps to 90,
				// while 105 is 15 past and snaps up to 112.5.
				float offRelationToTick = (angle - 45f) % 22.5f;
				angle = angle - offRelationToTick + ((offRelationToTick > 11.25f) ? 22.5f : 0);
			}

			invalidate();
			if (listener != null) {
				tickAtAngle();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a gesture that began on the pointer turns the knob.
			if (touchOnKnob) {
				dragged = true;

				pressAngle = angleOf(event);
				float turnAngle = pressAngle - startAngle;
				// These clamps keep the angle within the 0 to 315 range of stops.
				if (angle + turnAngle < 0) {
					turnAngle = 0f - angle;
				}
				if (angle + turnAngle > 315) {
					turnAngle = 315 - angle;
				}

				// These catch a finger crossing the six o'clock seam, where the touch angle jumps
				// by nearly 360. From angle 10 with startAngle 5, a move to 355 pins the knob at
				// 0, and from 300 with startAngle 310, a move to 5 pins it at 315.
				if (angle <= 90 && angle + turnAngle > 180) {
					turnAngle = 0f - angle;
				}

				if (angle >= 270 && angle + turnAngle < 90) {
					turnAngle = 315f - angle;
				}

				angle += turnAngle;
				startAngle = pressAngle;
				invalidate();
				if (listener != null) {
					tickAtAngle();
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect src = new Rect(0, 0, knobBitmap.getWidth(), knobBitmap.getHeight());
		// The knob face fills the middle 80% of the square, leaving a 10% margin for the icons and
		// dots.
		RectF dst = new RectF(size * 0.1f, size * 0.1f, size * 0.9f, size * 0.9f);
		canvas.drawBitmap(knobBitmap, src, dst, bitmapPaint);

		drawTicks(canvas);

		// Negating the angle inside sin and cos puts angle 0 straight below center and 90 to its
		// left.
		float positionX = 1.0f * center + (float) (pointOrbitRadius * Math.sin(Math.toRadians(-1 * angle)));
		float positionY = 1.0f * center + (float) (pointOrbitRadius * Math.cos(Math.toRadians(-1 * angle)));

		src = new Rect(0, 0, pointBitmap.getWidth(), pointBitmap.getHeight());
		dst = new RectF(positionX - pointSize / 2, positionY - pointSize / 2, positionX + pointSize / 2, positionY
				+ pointSize / 2);
		canvas.drawBitmap(pointBitmap, src, dst, bitmapPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int chosenWidth = measureSize(widthMode, widthSize);
		int chosenHeight = measureSize(heightMode, heightSize);

		// The view is square, taking the smaller offered side, and an unspecified side counts as
		// 300.
		int chosenDimension = Math.min(chosenWidth, chosenHeight);

		setMeasuredDimension(chosenDimension, chosenDimension);
		size = this.getMeasuredWidth();
		center = size / 2;

		// At a side of 300, center is 150, the pointer orbits at 69, the icons sit at 138 and the
		// pointer is 24 across.
		pointOrbitRadius = (size * 1.0f) * 0.23f;
		ringRadius = (size * 1.0f) * 0.46f;
		pointSize = size * 0.08f;
		dotSize = size * 0.07f;

		textPaint.setTextSize(size * 0.14f);
		FontMetrics fontMetrics = textPaint.getFontMetrics();
		float lineHeight = fontMetrics.bottom - fontMetrics.top;
		textBaseline = lineHeight / 2 - lineHeight * 0.14f;
		labelPaint.setTextSize(size * 0.06f);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// A Bundle without this key yields 0, the unlock stop.
			angle = bundle.getFloat("stateToSave");

			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The superclass state is wrapped in a Bundle together with the angle. Restore unwraps
		// the same keys and passes any other state straight through.
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putFloat("stateToSave", angle);
		return bundle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// dispatchTouchEvent reads this flag. Enabled draws at full alpha 255 and disabled at 150,
		// dimming every bitmap and text paint.
		this.enabled = enabled;
		if (enabled) {
			bitmapPaint.setAlpha(Color.alpha(Color.WHITE));
			labelPaint.setAlpha(Color.alpha(Color.WHITE));
			textPaint.setAlpha(Color.alpha(Color.WHITE));
		} else {
			bitmapPaint.setAlpha(150);
			labelPaint.setAlpha(150);
			textPaint.setAlpha(150);
		}
		invalidate();
	}
}
