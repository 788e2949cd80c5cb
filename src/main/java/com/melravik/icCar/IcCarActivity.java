/*
 * Main control screen that turns two controlUnit sticks into channel bytes sent over a socket.
 * Stick values arrive through unitValueChanged, trims come from two seek bars, and rate, reverse
 * and layout-mode settings come from a MenuView; all are kept in fields. While connected, a timer
 * task posts a message every 30 ms, and the handler combines the fields into ch1 and ch2 and calls
 * sendData. Settings are loaded from shared preferences before the views are set up and are saved
 * in onStop.
 */
package com.melravik.icCar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import java.util.Timer;
import java.util.TimerTask;

public class IcCarActivity extends Activity implements controlUnit.UnitListener,View.OnClickListener, MenuView.OnMenuListener,SeekBar.OnSeekBarChangeListener{
  
	/**
	 * Divides the seek bar trim so that the full bar spans only a third of the stick range. initUI
	 * and onProgressChanged apply it in opposite directions.
	 */
	private final float SMALL_ADJUST_RATE=3f;
	private controlUnit mHunit;
	private controlUnit mVunit;
	private ToggleButton mTogSTButton;
	private ToggleButton mTogTHButton;
	private Button mButtonMenu;
	private FrameLayout mMainLayout;
	private MenuView mMenuView;
	private SeekBar mSeekbar1;
	private SeekBar mSeekbar2;
	private ImageView mColorbar;
	private SocketUtil mSocketUtil;
	private CustomRelativeLayout mCustomRelativeLayout;
	
	/**
	 * Latest raw stick values: channel 1 comes from the vertical unit and channel 2 from the
	 * horizontal unit.
	 */
	private float  mValueChannel1;
	private float  mValueChannel2;
	
	private float  mAdjust1;
	private float  mAdjust2;

	private boolean misTHReverse;
	private boolean misSTReverse;
	private boolean misModeReverse;
    private boolean misTHEnable;
    private boolean misSTEnable;
    
    private float mRateTH;
    private float mRateST;
    
    private final String FILE_NAME="car";
    private final String kTHReverse="threverse";
    private final String kSTReverse="streverse";
    private final String kMODEReverse="modereverse";
    private final String kSmallAdjust1="smalladjust1";
    private final String kSmallAdjust2="smalladjust2";
    private final String kTHEnable="thenable";
    private final String kSTEnable="stenable";
    private final String kRateChannel1="rate1";
    private final String kRateChannel2="rate2";
    
    private final Timer timer=new Timer();
	private TimerTask task=null;
	/**
	 * Values stored with setTag on the menu button and the two enable toggles, so onClick can tell
	 * its three sources apart.
	 */
	public static final class Tag
	{
		public static final int MENU =1;
		public static final int TH   =2;
		public static final int ST   =3;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Order per channel: add the trim, scale by the rate when enabled, clamp to [-1, 1],
			// then negate when reversed. Example: value 0.5, trim 0.1 and rate 0.8 give 0.48;
			// reversed this becomes -0.48, and (0.52)*50 sends 26.
			float previewth=mValueChannel1+mAdjust1;
			float previewst=mValueChannel2+mAdjust2;
			if(misTHEnable)
				previewth=previewth*mRateTH;
			if(misSTEnable)
				previewst=previewst*mRateST;
			if(previewth<-1)previewth=-1;
			else if(previewth>1)previewth=1;
			if(previewst<-1)previewst=-1;
			else if(previewst>1)previewst=1;

            if(misTHReverse)
                previewth=-previewth;
            if(misSTReverse)
                previewst=-previewst;

			// Clamping before reversing keeps the value in [-1, 1], so the byte is always 0 to
			// 100: -1 maps to 0, 0 maps to 50 and 1 maps to 100.
			mSocketUtil.mData.ch1=(byte)((previewth+1)*50);
			mSocketUtil.mData.ch2=(byte)((previewst+1)*50);

			mSocketUtil.sendData();
			super.handleMessage(msg);
		}

	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        mMainLayout=(FrameLayout)findViewById(R.id.mainLayout);
        initUI();

    }
    
    /**
     * getAllInitStates must run first, because the toggles, seek bars and menu are set from the
     * loaded fields.
     */
    private void initUI()
    {
    	//get all init states
    	getAllInitStates();
    	
    	mHunit=(controlUnit)findViewById(R.id.HcontrolUnit);
    	mVunit=(controlUnit)findViewById(R.id.VcontrolUnit);  
    	mVunit.setControlMode(controlUnit.ControlMode.VERTICAL);
    	   	
    	mTogTHButton=(ToggleButton)findViewById(R.id.ThTogEnable);
    	mTogSTButton=(ToggleButton)findViewById(R.id.StTogEnable);
    	mButtonMenu=(Button)findViewById(R.id.menu1);
    	
    	mSeekbar1=(SeekBar)findViewById(R.id.adjustch1);
    	mSeekbar2=(SeekBar)findViewById(R.id.adjustch2);
    	
    	mColorbar=(ImageView)findViewById(R.id.colorbarimage);
    	
    	mMenuView=new MenuView(this);
    	
    	mTogTHButton.setTag(Tag.TH);
        mTogSTButton.setTag(Tag.ST);
        mButtonMenu.setTag(Tag.MENU);
        
        mTogTHButton.setChecked(misTHEnable);
        mTogSTButton.setChecked(misSTEnable);
        
        // Inverse of onProgressChanged: a trim of 0.2 becomes 0.2*3*50+50 = 80. The listeners are
        // attached only afterwards, so this does not feed back into mAdjust1 and mAdjust2.
        mSeekbar1.setProgress((int)(mAdjust1*SMALL_ADJUST_RATE*50+50));
        mSeekbar2.setProgress((int)(mAdjust2*SMALL_ADJUST_RATE*50+50));  
        
        mMenuView.setToggleButtonStates(misTHReverse, misSTReverse, misModeReverse);
        mMenuView.setSeekBarStates(mRateTH, mRateST);
        mMenuView.setListener(this);
        
    	mHunit.setListener(this);
    	mVunit.setListener(this);
    	mTogSTButton.setOnClickListener(this);
    	mTogTHButton.setOnClickListener(this);
    	mSeekbar1.setOnSeekBarChangeListener(this);
    	mSeekbar2.setOnSeekBarChangeListener(this);
    	mButtonMenu.setOnClickListener(this);
    	
    	mCustomRelativeLayout=(CustomRelativeLayout)findViewById(R.id.customrelative);
		
		// The layout needs the units before any touch arrives, and reads their hit rectangles
		// lazily.
		mCustomRelativeLayout.SetUnits(mVunit, mHunit);
    	layoutView();
    }

	/**
	 * Places the two units and the colour bar according to misModeReverse, then lets the units
	 * adapt to their new positions. Called from initUI and again when the menu closes.
	 */
	private void layoutView() {
		// add reversemode
		if(misModeReverse)
		{
			//for HU
			RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams)mHunit.getLayoutParams();
			// Passing 0 removes a rule, so both parent alignments are cleared before one is added
			// and a unit is never aligned to both edges.
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mHunit.setLayoutParams(p);
			//for VU
			p=(RelativeLayout.LayoutParams)mVunit.getLayoutParams();
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mVunit.setLayoutParams(p);
			 
			//mirror color bar
			Matrix m=new Matrix();
			m.setScale(-1, 1);
			// The -1 scale flips the image out of view, so it is shifted back by the image's width
			// (known before the first layout, unlike the view's), then stretched vertically by 1.4.
			m.postTranslate(mColorbar.getDrawable().getIntrinsicWidth(), 0);
			m.postScale(1,1.4f);
			mColorbar.setImageMatrix(m);
			 
			p=(RelativeLayout.LayoutParams)mColorbar.getLayoutParams();
			p.addRule(RelativeLayout.RIGHT_OF,0);
			p.addRule(RelativeLayout.LEFT_OF,R.id.VcontrolUnit);
			p.addRule(RelativeLayout.ALIGN_TOP,R.id.VcontrolUnit);
			mColorbar.setLayoutParams(p);
			//set layout background for the mode
			mCustomRelativeLayout.SetBackground(R.drawable.bgmode2);
		}else
		{
			//for HU
			RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams)mHunit.getLayoutParams();
			// Normal mode is the reverse branch swapped: the horizontal unit goes right and the
			// vertical unit goes left.
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mHunit.setLayoutParams(p);
					
			//for VU
			p=(RelativeLayout.LayoutParams)mVunit.getLayoutParams();
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mVunit.setLayoutParams(p);
			//scale color bar without mirroring
			Matrix m=new Matrix();
			// Applies the same vertical stretch of 1.4 as reverse mode, and places the bar to the
			// right of the vertical unit.
			m.setScale(1, 1.4f);
			
			mColorbar.setImageMatrix(m);
			p=(RelativeLayout.LayoutParams)mColorbar.getLayoutParams();
			p.addRule(RelativeLayout.LEFT_OF,0);
			p.addRule(RelativeLayout.RIGHT_OF,R.id.VcontrolUnit);
			mColorbar.setLayoutParams(p);
			//set layout background for the mode
			mCustomRelativeLayout.SetBackground(R.drawable.bgmode1);
		}
		
		//adjust units according to layout's changes
		mVunit.resetUnit();
		mHunit.resetUnit();
	}

	@Override
	public void unitValueChanged(controlUnit unit,float value) {
		if(unit==mVunit)
		{
			mValueChannel1=value;
		}else if(unit==mHunit)
		{
			mValueChannel2=value;
		}	
	}

	@Override
	public void menuBack() {
		int ViewHeightwithOutMenu=mMainLayout.getHeight();
		TranslateAnimation anim=new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,0, Animation.ABSOLUTE, ViewHeightwithOutMenu);
		anim.setDuration(400);
		anim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				mMainLayout.removeView(mMenuView);
				layoutView();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
			
		});
		
		mMenuView.startAnimation(anim);
		
	}

	@Override
	public void menuToggleChanged(int tag,boolean isChecked) {
		switch(tag)
		{
		// Toggle tags CH1, CH2 and MODE come from the menu; rate tags TH and ST arrive in
		// menuSeekRateChanged.
		case MenuView.Tag.CH1: misTHReverse=isChecked;	
			break;
		case MenuView.Tag.CH2: misSTReverse=isChecked;
			break;
		// The new value becomes visible only when menuBack calls layoutView.
		case MenuView.Tag.MODE: misModeReverse=isChecked;
			//reverse mode changed, inform layout to recompute the hit rects
			mCustomRelativeLayout.NotifyModeChanged();
			break;
		}	
	}

	@Override
	public void menuSeekRateChanged(int tag,float ratevalue) {
		switch(tag)
		{
		case MenuView.Tag.TH: mRateTH=ratevalue;
			break;
           
		case MenuView.Tag.ST: mRateST=ratevalue;
			break;
		default:
			break;
		}	
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener must carry an Integer tag for this cast.
		int tag=(Integer)v.getTag();
		
		switch(tag)
		{
		case Tag.MENU:
			int ViewHeightwithOutMenu=mMainLayout.getHeight();
			if(mMainLayout!=null)
			{
				// The menu covers the whole frame and slides up over 400 ms from one layout height
				// below to its resting place.
				mMainLayout.addView(mMenuView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
			}

			TranslateAnimation anim=new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,ViewHeightwithOutMenu, Animation.ABSOLUTE, 0);
			anim.setDuration(400);
			
			mMenuView.startAnimation(anim);
			break;
		case Tag.TH:misTHEnable=mTogTHButton.isChecked();
			break;
			
		case Tag.ST:misSTEnable=mTogSTButton.isChecked();
			break;
		}

		// Runs after every click and logs the vertical unit's hit rectangle.
		Rect tmp=new Rect();
		mVunit.getHitRect(tmp);
		System.out.println("rect.x"+tmp.left+"rect.y =="+tmp.top);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(seekBar==mSeekbar1)
		{
			// Example: progress 80 gives ((80-50)/50)/3 = 0.2, and progress 50 gives no trim.
			mAdjust1=((float)(progress-50)/50)/SMALL_ADJUST_RATE;
		}else if(seekBar==mSeekbar2)
		{
			mAdjust2=((float)(progress-50)/50)/SMALL_ADJUST_RATE;
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onDestroy() {
		System.out.println("----------------------------------------- onDestroy");
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("----------------------------------------- onStop");
		if(task!=null) {
			task.cancel();
		}
		mSocketUtil.closeSocket();
		saveAllConfig();
	}



	@Override
	public void onResume() {
		super.onResume();
		System.out.println("----------------------------------------- onResume");
		// A missing socket wrapper, or one whose socket is closed, is replaced before connecting.
		if(mSocketUtil==null || mSocketUtil.mSocket.isClosed()) {
			mSocketUtil = new SocketUtil();
		}
		// A new task is created on every successful resume. After a pause without a stop the
		// socket is still connected, which counts as success, and the old task is cancelled first.
		// The task starts 1 s after connecting and ticks every 30 ms. On failure only a dialog is
		// shown and nothing is sent.
		if(mSocketUtil.mSocket.isConnected() || mSocketUtil.connectServer())
		{
			System.out.println("tester-------------------------connected");
			if(task!=null) {
				task.cancel();
			}
			task=new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};

			timer.schedule(task,1000,30);
		}else
		{
			new AlertDialog.Builder(this).setTitle("Warning").setMessage("make sure connect to car first").setPositiveButton("OK",null).show();
		}
	}

	//save all states to the shared preferences
    private void saveAllConfig()
    {
    	SharedPreferences sharedPreferences=getSharedPreferences(FILE_NAME,MODE_PRIVATE);
    	SharedPreferences.Editor editor=sharedPreferences.edit();
    	editor.putBoolean(kTHReverse, misTHReverse);
    	editor.putBoolean(kSTReverse, misSTReverse);
    	editor.putBoolean(kMODEReverse, misModeReverse);
    	
    	editor.putBoolean(kTHEnable, misTHEnable);
    	editor.putBoolean(kSTEnable, misSTEnable);
    	
    	editor.putFloat(kSmallAdjust1, mAdjust1);
    	editor.putFloat(kSmallAdjust2, mAdjust2);
    	
    	editor.putFloat(kRateChannel1, mRateTH);
    	editor.putFloat(kRateChannel2, mRateST);
    	
    	editor.commit();
    }
    
    /**
     * First-run defaults are no reversal, rate scaling off, zero trim and rates of 1, so stick
     * values pass through unchanged.
     */
    private void getAllInitStates()
    {
    	SharedPreferences sharedPreferences=getSharedPreferences(FILE_NAME,MODE_PRIVATE);
    	misTHReverse=sharedPreferences.getBoolean(kTHReverse, false);
    	misSTReverse=sharedPreferences.getBoolean(kSTReverse, false);
    	misModeReverse=sharedPreferences.getBoolean(kMODEReverse, false);
    	
    	misTHEnable=sharedPreferences.getBoolean(kTHEnable, false);
    	misSTEnable=sharedPreferences.getBoolean(kSTEnable, false);
    	
    	mAdjust1=sharedPreferences.getFloat(kSmallAdjust1, 0);
    	mAdjust2=sharedPreferences.getFloat(kSmallAdjust2, 0);
    	
    	mRateTH =sharedPreferences.getFloat(kRateChannel1, 1);
    	mRateST =sharedPreferences.getFloat(kRateChannel2, 1);
    }


}
