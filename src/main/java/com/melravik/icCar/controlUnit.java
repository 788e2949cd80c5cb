/*
 * Lays out a one-axis drag control: a BackgroundView that fills the layout and a square DragView
 * that moves along the horizontal or vertical axis. onMeasure works out the center, the square's
 * size and the travel radius, so it must run before touches are handled. onUnitTouchEvent clamps
 * the touch, moves the square, turns its offset from center into a value for the UnitListener and
 * pulses the vibrator. On release it reports 0 and animates the square back to center.
 */
package com.melravik.icCar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

public class controlUnit extends AbsoluteLayout {
	
	private Vibrator vibrator;
	/**
	 * No delay, then 100 ms of vibration, played once because repeat is -1.
	 */
	private long[] pattern={0,100};
	
	private int mLayoutWidth,mLayoutHeight;
	private Point mCenter = new Point();
	private BackgroundView mBackgroudView;
	private DragView mDragView;
	
	private controlUnit.UnitListener mListener;
	private int mMode;
	private final float mDragSizeRate = 0.6f;
	private int mDragHeight;	// drag view default size rate is 0.6f
	/**
	 * Pixel distance the square's center can travel from the layout center along the active axis.
	 */
	private float mRadius;
	private float mValue;
	/**
	 * Position of the last vibration, used for the 10-pixel step check during moves.
	 */
	private int mOldx,mOldy;

	public static final class ControlMode {

		public static final int HORRIZONTAL=1;
		public static final int VERTICAL=2;
	}

	public interface UnitListener {

		void unitValueChanged(controlUnit block, float value);
	}
	
	public controlUnit(Context context,AttributeSet attr) {
		super(context,attr);
		mBackgroudView = new BackgroundView(context);
		mDragView = new DragView(context);
		setControlMode(ControlMode.HORRIZONTAL);
		
		vibrator =(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		
		addView(mBackgroudView,new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));	
		addView(mDragView);
		
		setBackgroundColor(Color.TRANSPARENT);
		mListener = null;
	}
	
	public void setListener(controlUnit.UnitListener listener) {
		mListener = listener;
	}
	public void setControlMode(int mode) {
		mMode = mode;
		mBackgroudView.setMode(mMode);
		mDragView.setMode(mMode);
	}
	public void resetUnit() {
		mDragView.layout(mCenter.x-mDragHeight/2, mCenter.y-mDragHeight/2, mCenter.x+mDragHeight/2, mCenter.y+mDragHeight/2);
	}
	
	public static int Abs(int val) {
		return val<0?-val:val;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		mLayoutWidth = MeasureSpec.getSize(widthMeasureSpec); 
		mLayoutHeight = MeasureSpec.getSize(heightMeasureSpec); 
		mCenter.set(mLayoutWidth/2, mLayoutHeight/2);
		mOldx = mCenter.x;
		mOldy = mCenter.y;
		
		if(mMode==ControlMode.HORRIZONTAL) {
			mDragHeight = (int)(mLayoutHeight*mDragSizeRate);
			// Width 300 and height 100 give a 60-pixel square and a radius of (300-60)/2 = 120,
			// computed with integer division.
			mRadius = (mLayoutWidth-mDragHeight)/2;
		}	
		else if(mMode==ControlMode.VERTICAL) {
			mDragHeight = (int)(mLayoutWidth*mDragSizeRate);
			mRadius = (mLayoutHeight-mDragHeight)/2;
		}
		mBackgroudView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				mLayoutWidth, mLayoutHeight, 0, 0));
		mDragView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				mDragHeight, mDragHeight, (mLayoutWidth-mDragHeight)/2, (mLayoutHeight-mDragHeight)/2));
	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void onUnitTouchEvent(int type,int x,int y) {
		Animation anim=null;
			
		// Keeps the square fully inside the layout: with a 60-pixel square, x stays between 30 and
		// width minus 30.
		if(x<mDragHeight/2)
			x = mDragHeight/2;
		if(x>(mLayoutWidth-mDragHeight/2))
			x = mLayoutWidth-mDragHeight/2;
		if(y<mDragHeight/2)
			y = mDragHeight/2;
		if(y>(mLayoutHeight-mDragHeight/2))
			y = mLayoutHeight-mDragHeight/2;
		
		switch(type) {
		
		case MotionEvent.ACTION_DOWN:
			mDragView.clearAnimation();
			mBackgroudView.invalidate();
			if(mMode==ControlMode.HORRIZONTAL) {
				mDragView.layout(x-mDragHeight/2, mCenter.y-mDragHeight/2, mDragHeight/2+x,  mCenter.y+mDragHeight/2);
				// With center x 150 and radius 120, a touch at 270 gives 1.0 and one at 90 gives
				// -0.5.
				mValue = (x-mCenter.x)/mRadius;
			}
			else if(mMode==ControlMode.VERTICAL) {
				mDragView.layout(mCenter.x-mDragHeight/2, y-mDragHeight/2, mCenter.x+mDragHeight/2,  mDragHeight/2+y);
				mValue = (y-mCenter.y)/mRadius;
			}
			if(mListener!=null)
				mListener.unitValueChanged(this, mValue);
			System.out.println("touch down value= "+ mValue);
			vibrator.cancel();
		    vibrator.vibrate(pattern,-1);
			break;
		
		case MotionEvent.ACTION_MOVE:
			if(mMode==ControlMode.HORRIZONTAL) {
				mDragView.layout(x-mDragHeight/2, mCenter.y-mDragHeight/2, mDragHeight/2+x,  mCenter.y+mDragHeight/2);
				mValue = (x-mCenter.x)/mRadius;
				// Vibrates once per move of more than 10 pixels since the last pulse, not on every
				// move event.
				if(Abs(x-mOldx)>10) {
					vibrator.cancel();
				    vibrator.vibrate(pattern,-1);
					mOldx = x;				
				}
			}
			else if(mMode==ControlMode.VERTICAL) {
				mDragView.layout(mCenter.x-mDragHeight/2, y-mDragHeight/2, mCenter.x+mDragHeight/2,  mDragHeight/2+y);
				mValue = (y-mCenter.y)/mRadius;
				if(Abs(y-mOldy)>10) {
					vibrator.cancel();
				    vibrator.vibrate(pattern,-1);
					mOldy = y;				
				}
			}
			if(mListener!=null)
				mListener.unitValueChanged(this, mValue);
			break;
			
		case MotionEvent.ACTION_UP:
			if(mMode==ControlMode.HORRIZONTAL) {	
				// Only the drawing slides back; fill-after holds it at center while the layout
				// stays put until the next touch down clears the animation.
				anim = new TranslateAnimation(0, mCenter.x-x, 0, 0);
			}
			else if(mMode==ControlMode.VERTICAL) {
				anim = new TranslateAnimation(0, 0, 0, mCenter.y-y);	
			}
			if(mListener!=null)
				mListener.unitValueChanged(this, 0);
			anim.setDuration(200);	
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			mDragView.startAnimation(anim);			
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
