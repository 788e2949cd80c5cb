/*
 * Draws one of two block bitmaps, chosen by setMode according to whether the mode is
 * controlUnit.ControlMode.VERTICAL, stretched to fill the whole view.
 */
package com.melravik.icCar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DragView extends View {
	private int mMode;
	private Bitmap  mBitmap;
	private Paint mPaint=new Paint();
	public DragView(Context context) {
		super(context);
	}

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(int mode)
	{
		mMode=mode;
		
		if(mode==controlUnit.ControlMode.VERTICAL){
			mBitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.chanel1block);
		}else
		{
			mBitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.chanel2block);
		}
		
	}
	/**
	 * setMode must run before the first draw, because mBitmap stays null until then. The null
	 * source rectangle takes the whole bitmap.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(mBitmap, null, new RectF(0,0,getWidth(),getHeight()), mPaint);
	}
}
