/*
 * Draws a square rotary knob and turns drags on it into an integer step. onMeasure derives every
 * radius from the measured size, so it must run before onDraw or a touch uses them. The shared
 * angle field is in degrees clockwise from straight down and stays within 0 to 315. setValue or
 * dragging sets it, and onDraw renders it as a pointer dot, white or black icons and coloured ring
 * arcs. getStep maps it to -1, 0 or up to 120, which goes to the listener while moving and on
 * release.
 */
package net.soltarel.childlock.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.soltarel.childlock.R;

public class TimeKnobViewBlue extends View  {

	private static String TAG = TimeKnobViewBlue.class.getSimpleName();
	
	private TimeKnobListener listener;
	/**
	 * Measured clockwise on screen from the bottom of the knob, as angleOf and drawIcon do. The
	 * unlock icon sits at 0, the lock icon at 45, and 45 to 315 is the timed range.
	 */
	private float angle;	//角度
	private int diameter;	//直径
	private int center;		//中心
	private float ringRadius;	//轨道半径
	private float ringStrokeWidth; //轨道粗细
	private float  bigCircleRadius; //转盘半径
	private float pointerOrbitRadius; //指针圆周半径
	private float innerRingRadius;	//内环半径
	private float iconRadius; //图标所在半径
	private float pointerSize; //指针大小
	
	private Bitmap bigCircleBitmap;
	private Bitmap pointDotBitmap;
	private Bitmap lockWhiteBitmap, lockBlackBitmap;
	private Bitmap unlockWhiteBitmap, unlockBlackBitmap;
	
	private int blockColor;
	private int lockColor;
	private int freeBgColor;
	private int freeColor;
	private int mediumCircleGreyColor; 
	private int mediumCircleLightGreyColor; //亮灰色
	
	private Paint bitmapPaint; //用于绘制bitmap
	private Paint ringPaint; //用于绘制环
	private Paint fillPaint;//用于绘制中间圆
	
	/**
	 * Used by measureDimension when a measure spec is UNSPECIFIED.
	 */
	private int defaultSize = 300;
	public boolean dragged = false;
	
	/**
	 * Set by setEnabled; when false, dispatchTouchEvent still consumes events but ignores them.
	 */
	private boolean enabledFlag = true;

	public TimeKnobViewBlue(Context context) {
		super(context);
		init();
	}

	public TimeKnobViewBlue(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * touchAngle holds the finger angle from the last event and is advanced on each move, so drag
	 * deltas are incremental. grabbed is true only if the down landed near the pointer.
	 */
	int touchX = 0;
	int touchY = 0;
	float touchAngle = 0;
	boolean grabbed = false;
	/**
	 * Converts a touch point to the clockwise-from-bottom angle in [0, 360). atan2(dx, dy) gives
	 * the counter-clockwise angle from the downward axis, which is negated and wrapped; e.g. dx =
	 * -10, dy = 10 gives -45, returned as 45. Axis-aligned points are special-cased: dx = 0, dy >
	 * 0 gives 0, dx < 0, dy = 0 gives 90, and the exact centre gives 180.
	 */
	private float angleOf(MotionEvent event) {
		float a;
		// relative to center
		double dx = event.getX() - center;
		double dy = event.getY() - center;
		if (dx == 0) {
			a = (dy>0) ? 0 : 180;
		} else if (dy == 0) {
			a = (dx>0) ? 270 : 90;
		} else {
			a = (float) Math.toDegrees(Math.atan2(dx, dy));
			a = (a<0) ? a*-1 : a*-1 + 360; 
		}
		return a;
	}

	/**
	 * EXACTLY and AT_MOST take the spec size and anything else takes defaultSize; onMeasure then
	 * keeps the smaller of width and height.
	 */
	private int measureDimension(int specMode, int specSize) {
		int result = 0;
		if (specMode == MeasureSpec.EXACTLY
				|| specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else {
			result = defaultSize;
		}
		return result;
	}
	
	/**
	 * ringStrokeWidth is still 0 here, so the ring stroke width is applied again in onMeasure once
	 * the size is known.
	 */
	private void init() {
		Resources res = getContext().getResources();
		bigCircleBitmap = BitmapFactory.decodeResource(res,
				net.soltarel.childlock.R.drawable.knob_big_circle);
		pointDotBitmap = BitmapFactory.decodeResource(res,
				net.soltarel.childlock.R.drawable.knob_point_dot);
		lockWhiteBitmap = BitmapFactory.decodeResource(res,
				net.soltarel.childlock.R.drawable.lock_white);
		lockBlackBitmap = BitmapFactory.decodeResource(res,
				net.soltarel.childlock.R.drawable.lock_black);
		unlockWhiteBitmap = BitmapFactory.decodeResource(res,
				net.soltarel.childlock.R.drawable.unlock_white);
		unlockBlackBitmap = BitmapFactory.decodeResource(res,
				net.soltarel.childlock.R.drawable.unlock_black);
		
		
		blockColor = getResources().getColor(R.color.ring_block_color);
		lockColor = getResources().getColor(R.color.ring_lock_color);
		freeBgColor = getResources().getColor(R.color.ring_free_bg_color);
		freeColor = getResources().getColor(R.color.ring_free_color);
		mediumCircleGreyColor = getResources().getColor(R.color.ring_medium_circle_grey);
		mediumCircleLightGreyColor = getResources().getColor(R.color.ring_medium_circle_lightgrey);
		
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);
		
		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringStrokeWidth);
		ringPaint.setAntiAlias(true);
		
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		
	}
	
	/**
	 * Centres a square bitmap, a tenth of the diameter wide, at the given radius and knob angle,
	 * using the same sin/cos mapping as the pointer. Angle 0 lands directly below the centre and
	 * 90 to its left.
	 */
	private void drawIcon(Canvas canvas, Bitmap bitmap, float radius, float angle) {
		float targetSize = diameter*0.1f;
		float x = center*1.0f + (float)(radius*Math.sin(Math.toRadians(-1*angle)));
		float y = center*1.0f + (float)(radius*Math.cos(Math.toRadians(-1*angle)));
		Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		RectF dst = new RectF(x-targetSize/2, y-targetSize/2, x+targetSize/2, y+targetSize/2);
		canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
	}
	
	/**
	 * [0, 22.5) gives -1 and [22.5, 45] gives 0. Above 45, each 2.25 degrees is one step,
	 * truncated, so 90 gives 20 and 315 gives 120.
	 */
	private int getStep() {
		if(angle>=0 && angle<22.5) {
			return -1;
		} else if(angle>=22.5 && angle<=45) {
			return 0;
		} else {
			return (int) (0+(angle-45)/2.25f);
		}
	}
	
	/**
	 * Inverse of getStep: -1 maps to 0, 0 to 45, and 1..120 to 45 + step × 2.25, so 120 gives 315.
	 * Any other value falls back to 0.
	 */
	public final void setValue(int step) {
		if(step==-1) {
			angle = 0f;
		} else if(step==0) {
			angle = 45;
		} else if(step>0 && step<=120) {
			angle = 45+(0+step)*2.25f;
		} else {
			angle = 0;
		}
		while(angle<0) {
			angle += 360;
		}
		while(angle>=360) {
			angle -= 360;
		}
		invalidate();
	}
	
	public final void setListener(TimeKnobListener l) {
		listener = l;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event returns true without calling super.dispatchTouchEvent, so onTouchEvent and
		// any OnTouchListener are bypassed.
		if(enabledFlag) {
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:// 手指按下时再次获取初始角度
	            {
	            touchX = (int)event.getX();
	            touchY = (int)event.getY();
	            touchAngle = angleOf(event);
	            float currentAngle = angleOf(event);
	            boolean inAngle = false;
	            // At rest on 0 the window widens to under 35 or over 315, covering both sides of
	            // the bottom. Otherwise the touch must be within 22.5 degrees of the pointer.
	            if(angle == 0 && (currentAngle < 35 || currentAngle > 315)) {
	            	inAngle = true;
	            } else {
	            	inAngle = (currentAngle > (angle+22.5f)||currentAngle < (angle-22.5f))? false : true;
	            }
	            
	            double horizonGap = event.getX()-center;
	            double verticalGap = event.getY()-center;
	            double realDistance = Math.sqrt(horizonGap*horizonGap+verticalGap*verticalGap);
	            
	            // Touches farther from the centre than the icon radius, 0.45 of the diameter,
	            // fail, and both checks must pass for a drag to start.
	            boolean inDistance = realDistance>iconRadius? false : true;
	            
	            if(inAngle & inDistance) {	
	            	grabbed = true;
	            } else {
	                grabbed = false;
	            }
	            touchDownTime = System.currentTimeMillis();
	            startX = (int) event.getX();
	        	startY = (int) event.getY();
	            break;
	            }
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	// An angle strictly between the two icons snaps to the nearer one, e.g. 30 becomes
	        	// 45 and 10 becomes 0. The step is reported even when no drag was grabbed.
	        	if(angle>0 && angle<45) {
	        		if((angle-0)<22.5f) {
	        			angle = 0;
	        		} else {
	        			angle = 45;
	        		}
	        	}
	        	invalidate();
	        	if(listener != null) {
	            	listener.onTimeChanged(getStep());
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if (grabbed) {
	            	dragged = false;
	                float a = angleOf(event);
	                // The checks keep the angle within 0..315 and catch a jump across the bottom
	                // seam. From angle 10, a finger moving from 5 to 355 gives diff 350; the first
	                // two checks cut it to 305 and the third pins the angle at 0. From 310, a move
	                // from 310 to 5 gives -305, which the last check turns into 5, pinning at 315.
	                float diff = (a-touchAngle);
	                if(angle+diff<0) {
	                	diff = 0-angle;
	                }
	                if(angle+diff>315) {
	                	diff = 315-angle;
	                }
	                if(angle<=90 && angle+diff>180) {
	                	diff = 0-angle;
	                }
	                if(angle>=270 && angle+diff<90) {
	                	diff = 315-angle;
	                }
	                angle = angle+diff;
	                touchAngle = a;
	                invalidate();
	                if(listener != null) {
	                	listener.onTimeChanging(getStep());
	                }
	            }
	            break;
	        }
	        return true;
		}
		
		return true;
	}
	
	int startX, startY;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn back to front: background bitmap, gradient inner circle, the icons at 0 and 45
		// degrees, the pointer dot, then the ring arcs.
		Rect src = new Rect(0, 0, bigCircleBitmap.getWidth(), bigCircleBitmap.getHeight());
		RectF dst = new RectF(center-bigCircleRadius, center-bigCircleRadius, center+bigCircleRadius, center+bigCircleRadius);
		canvas.drawBitmap(bigCircleBitmap, src, dst, bitmapPaint);
		
		boolean lockWhite = false;
		boolean unlockWhite = false;
		// The icon for the pointer's zone is drawn white: the unlock icon below 22.5, the lock
		// icon from 22.5 to 45. In the timed range both are black.
		if(angle>=0 && angle<22.5) {
			unlockWhite = true;
		} else if(angle>=22.5 && angle<=45) {
			lockWhite = true;
		}
		
		canvas.drawCircle(center, center, innerRingRadius, fillPaint);
		drawIcon(canvas, (unlockWhite?unlockWhiteBitmap:unlockBlackBitmap), iconRadius, 0);
		drawIcon(canvas, (lockWhite?lockWhiteBitmap:lockBlackBitmap), iconRadius, 45);
		
		float x = center*1.0f + (float)(pointerOrbitRadius*Math.sin(Math.toRadians(-1*angle)));
		float y = center*1.0f + (float)(pointerOrbitRadius*Math.cos(Math.toRadians(-1*angle)));
		Rect dotSrc = new Rect(0, 0, pointDotBitmap.getWidth(), pointDotBitmap.getHeight());
		RectF dotDst = new RectF(x-pointerSize/2, y-pointerSize/2, x+pointerSize/2, y+pointerSize/2);
		canvas.drawBitmap(pointDotBitmap, dotSrc, dotDst, bitmapPaint);
		
		ringPaint.setColor(lockColor);
		// drawArc counts clockwise from 3 o'clock, so knob angle θ sits at 90 + θ. The arc at 90
		// covers knob 0..45, the arc at 45 covers the unreachable knob 315..360, and the free arcs
		// start at -225, which is knob 45. The filled part sweeps angle - 45 and the background
		// fills the rest up to 315; angle 90 gives 45 filled and 225 background.
		RectF oval = new RectF(center-ringRadius, center-ringRadius, center+ringRadius, center+ringRadius);
		ringPaint.setColor(blockColor);
		canvas.drawArc(oval, 45, 45, false, ringPaint);
		ringPaint.setColor(lockColor);
		canvas.drawArc(oval, -270, 45, false, ringPaint);
		ringPaint.setColor(freeColor);
		float available = Math.max(0, angle-45);
		canvas.drawArc(oval, -225, available, false, ringPaint);
		ringPaint.setColor(freeBgColor);
		canvas.drawArc(oval, -225+available, 270-available, false, ringPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces a square of the smaller side and derives the geometry as fractions of it. A 400
		// px side gives centre 200, icon radius 180, ring radius 128 with a 16 px stroke, pointer
		// orbit 88 and pointer size 32.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int size = Math.min(measureDimension(widthMode, widthSize),
				measureDimension(heightMode, heightSize));
		setMeasuredDimension(size, size);
		
		diameter = getMeasuredWidth();
		center = diameter / 2;
		bigCircleRadius = diameter*0.39f;
		iconRadius = diameter*0.45f;
		ringRadius = diameter*0.32f;
		ringStrokeWidth = diameter*0.04f;
		pointerOrbitRadius = diameter*0.22f;
		pointerSize = diameter*0.08f;
		// The inner circle stops at the inner edge of the ring stroke, 120 px for a 400 px side.
		innerRingRadius = ringRadius - ringStrokeWidth/2;
		ringPaint.setStrokeWidth(ringStrokeWidth);
		
		// Vertical gradient across the inner circle, grey at top and bottom and light grey at the
		// middle.
		LinearGradient shader = new LinearGradient(center-innerRingRadius, center-innerRingRadius, center-innerRingRadius, center+innerRingRadius,
				new int[] {mediumCircleGreyColor, mediumCircleLightGreyColor, mediumCircleGreyColor},
				new float[] {0.0f, 0.5f, 1.0f}, Shader.TileMode.MIRROR);
		fillPaint.setShader(shader);
	}
	
	@Override
    public void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle is unwrapped; any other Parcelable goes straight to the superclass.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle)state;
			stateValue = bundle.getInt("stateToSave");
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

	@Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state and stateValue in a Bundle under the keys
        // onRestoreInstanceState reads back.
        Parcelable state = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", state);
        bundle.putInt("stateToSave", stateValue);
        return bundle;
    }
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	private int stateValue = 0;
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only bitmapPaint gets alpha 150, so the bitmaps fade while the gradient circle and ring
		// arcs keep full colour.
		super.setEnabled(enabled);
		enabledFlag = enabled;
		if(enabled) {
			bitmapPaint.setAlpha(255);
		} else {
			bitmapPaint.setAlpha(150);
		}
		invalidate();
	}
	long touchDownTime;
}
