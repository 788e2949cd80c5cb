/*
 * Builds a menu panel from the inflated menu layout and forwards its controls to one
 * OnMenuListener. Each control gets a Tag constant in initUi, and onClick and onProgressChanged
 * switch on that tag to pick the listener method. Only the back button is wired at construction.
 * The toggles and seek bars get their listeners inside setToggleButtonStates and setSeekBarStates,
 * after their starting state is set, so seeding them reports nothing. Events that arrive before
 * setListener is called are dropped.
 */
package com.melravik.icCar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

public class MenuView extends LinearLayout implements  
	View.OnClickListener,
	VerticalSeekBar.OnVerticalSeekBarChangeListener{

	/**
	 * Index is one of the Tag constants; rate is progress as a fraction of the seek bar maximum.
	 */
	public interface OnMenuListener {
		void menuBack();
		void menuSeekRateChanged(int index,float rate);
		void menuToggleChanged(int index,boolean isChecked);
	}
	
	public static final class Tag {
	
		public static final int BACK=0;
		public static final int CH1  =1;
		public static final int CH2=2;  
		public static final int MODE=3;	
		public static final int TH=4;  
		public static final int ST=5; 
	}
	
	private Button mButton;
	private ToggleButton mTogCh1,mTogCh2,mTogMode;
	private VerticalSeekBar mVSeekBar1,mVSeekBar2;
	private OnMenuListener mMenuListener;
	public MenuView(Context context) {
		super(context);
		
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.menu,this);
		setBackgroundColor(Color.YELLOW);
		initUi();	
	}
	
	private void initUi() {
		
		mButton = (Button)findViewById(R.id.back);
		mTogCh1 = (ToggleButton) findViewById(R.id.togch1);
		mTogCh2 = (ToggleButton) findViewById(R.id.togch2);
		mTogMode = (ToggleButton) findViewById(R.id.togmode);
		mVSeekBar1 = (VerticalSeekBar) findViewById(R.id.menuseekbar1);
		mVSeekBar2 = (VerticalSeekBar) findViewById(R.id.menuseekbar2);
		
		mButton.setTag(Tag.BACK);
		mTogCh1.setTag(Tag.CH1);
		mTogCh2.setTag(Tag.CH2);
		mTogMode.setTag(Tag.MODE);
		mVSeekBar1.setTag(Tag.TH);
		mVSeekBar2.setTag(Tag.ST);
	
		mButton.setOnClickListener(this);		
	}
	
	/**
	 * The click listeners are registered after setChecked, and setChecked does not fire onClick,
	 * so these starting states are not echoed back.
	 */
	public void setToggleButtonStates(boolean ch1ed,boolean ch2ed,boolean modeed) {
		
		mTogCh1.setChecked(ch1ed);
		mTogCh2.setChecked(ch2ed);
		mTogMode.setChecked(modeed);
		mTogCh1.setOnClickListener(this);
		mTogCh2.setOnClickListener(this);
		mTogMode.setOnClickListener(this);	
	}
	
	/**
	 * Values are fractions of the maximum: with a max of 100, 0.5 gives progress 50.
	 */
	public void setSeekBarStates(float value1,float value2) {
		
		mVSeekBar1.setProgress((int)(value1*mVSeekBar1.getMax()));
		mVSeekBar2.setProgress((int)(value2*mVSeekBar2.getMax()));
		mVSeekBar1.setOnSeekBarChangeListener(this);
		mVSeekBar2.setOnSeekBarChangeListener(this);
	}
	
	public void setListener(OnMenuListener listener) {
		mMenuListener = listener;
	}

	@Override
	public void onProgressChanged(VerticalSeekBar seekbar, int progress,
			boolean fromUser) {
		
		int tag = (Integer)seekbar.getTag();
		
		if(mMenuListener!=null) {
			switch(tag) {
			case Tag.TH:
				// Converts back to a fraction, so progress 25 on a max of 100 reports 0.25.
				mMenuListener.menuSeekRateChanged(Tag.TH,(float)progress/seekbar.getMax());
				break;
				
			case Tag.ST:
				mMenuListener.menuSeekRateChanged(Tag.ST,(float)progress/seekbar.getMax());
				break;
			}	
		}
	}

	@Override
	public void onStartTrackingTouch(VerticalSeekBar seekbar) {
	}

	@Override
	public void onStopTrackingTouch(VerticalSeekBar seekbar) {
	}
	
	/**
	 * Consumes every touch so it does not fall through to views beneath the panel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return true;
	}

	@Override
	public void onClick(View v) {
		
		// Unboxing needs an Integer tag, which initUi sets on every view that uses this listener.
		int tag = (Integer)v.getTag();
		
		if(mMenuListener!=null) {
			switch(tag) {
			
			case Tag.BACK:
				mMenuListener.menuBack();
				break;
				
			case Tag.CH1:
				mMenuListener.menuToggleChanged(Tag.CH1,mTogCh1.isChecked());
				break;
				
			case Tag.CH2:
				mMenuListener.menuToggleChanged(Tag.CH2,mTogCh2.isChecked());
				break;
				
			case Tag.MODE:
				mMenuListener.menuToggleChanged(Tag.MODE,mTogMode.isChecked());
				break;
			}
		}	
	}
}
