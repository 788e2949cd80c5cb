/*
 * A view whose only behaviour is picking its background: setMode installs one drawable when given
 * controlUnit.ControlMode.VERTICAL and another for any other value, and drawing is left to the
 * default View behaviour.
 */
package com.melravik.icCar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundView extends View {
	private int mMode;
	private Bitmap  mBitmap;
	private Paint mPaint=new Paint();
	public BackgroundView(Context context) {
		super(context);
	}

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(int mode)
	{
		mMode=mode;
		
		if(mode==controlUnit.ControlMode.VERTICAL)
		{
			this.setBackgroundResource(R.drawable.chanelbg);
		}else
		{
			this.setBackgroundResource(R.drawable.chanelbg2);
		}
		
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
}
