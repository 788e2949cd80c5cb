package com.melravik.icCar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar stood upright: the lowest value at the bottom, the highest at the top.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnVerticalSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekbar, int progress, boolean fromUser);
		void onStartTrackingTouch(VerticalSeekBar seekbar);
		void onStopTrackingTouch(VerticalSeekBar seekbar);
	}

	private OnVerticalSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnVerticalSeekBarChangeListener listener) {
		mListener = listener;
	}

	// The bar is measured, sized and drawn as a horizontal SeekBar turned a quarter left.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null)
				mListener.onStartTrackingTouch(this);
			// falls through: the press itself sets the progress
		case MotionEvent.ACTION_MOVE:
			int track = getHeight() - getPaddingLeft() - getPaddingRight();
			float fromBottom = getHeight() - getPaddingLeft() - event.getY();
			setProgress(Math.round(getMax() * Math.max(0, Math.min(1, fromBottom / track))));
			// places the thumb again in the turned frame
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			if (mListener != null)
				mListener.onProgressChanged(this, getProgress(), true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null)
				mListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
