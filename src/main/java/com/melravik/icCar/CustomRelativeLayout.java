/*
 * Container that routes multi-touch input to two controlUnit children, so that one finger can
 * drive each unit at the same time. SetUnits must be called before the first touch. The children's
 * hit rectangles are read lazily on the first event, and again after NotifyModeChanged because a
 * layout change moves the units. Each unit is owned by at most one pointer id, kept in mTouchtag,
 * and that pointer's events are forwarded with coordinates shifted into the unit's own frame.
 */
package com.melravik.icCar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {

    private Rect mVuHitRect;
    private Rect mHuHitRect;
    private boolean misModeChange;
    private controlUnit mVu;
    private controlUnit mHu;
    /**
     * Pointer id owning the Vu unit at index 0 and the Hu unit at index 1. A value of -1 marks a
     * free unit and never matches a real id, since pointer ids are non-negative.
     */
    private int[] mTouchtag=new int[2];
    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bgmode1);
        misModeChange=false;
        mTouchtag[0]=-1;
        mTouchtag[1]=-1;
    }

    public void SetUnits(controlUnit vu,controlUnit hu)
    {
        mVu=vu;
        mHu=hu;
        mVuHitRect=new Rect();
        mHuHitRect=new Rect();
    }

    public void SetBackground(int rid)
    {
        setBackgroundResource(rid);
    }
    /**
     * Only sets a flag, so the rectangles are re-read on the next touch rather than now, when the
     * children may not yet have been laid out again.
     */
    public void NotifyModeChanged()
    {
        misModeChange=true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
     int action=event.getAction();
        // An empty rectangle means the rects were never filled, because SetUnits creates them
        // empty. getHitRect gives each child's bounds in this layout's coordinates.
        if(mVuHitRect.isEmpty() || misModeChange)
        {
            System.out.println("hitrect====================adjust");
            mVu.getHitRect(mVuHitRect);
            mHu.getHitRect(mHuHitRect);
            misModeChange=false;
        }
        switch(action & MotionEvent.ACTION_MASK)
        {
            case     MotionEvent.ACTION_DOWN:
                //deliver data to Vu or Hu according to position
                int tmpvx=(int)event.getX();
                int tmpvy=(int)event.getY();
                // Example: with the Vu rectangle at left 100 and top 50, a touch at (130, 80)
                // reaches the unit as (30, 30). The first finger of a new gesture claims a unit
                // without checking its tag.
                if(mVuHitRect.contains(tmpvx,tmpvy)) {
                    mTouchtag[0] = event.getPointerId(0);
                    System.out.println("MotionEvent.ACTION_DOWN ====================== pid="+event.getPointerId(0)+"  position ====== "+tmpvx+"     "+tmpvy);
                    mVu.onUnitTouchEvent(MotionEvent.ACTION_DOWN,tmpvx-mVuHitRect.left,tmpvy-mVuHitRect.top);
                }else if(mHuHitRect.contains(tmpvx,tmpvy))
                {
                    System.out.println("MotionEvent.ACTION_DOWN ====================== pid="+event.getPointerId(0)+"  position ====== "+tmpvx+"     "+tmpvy);
                    mTouchtag[1]=event.getPointerId(0);
                    mHu.onUnitTouchEvent(MotionEvent.ACTION_DOWN,tmpvx-mHuHitRect.left,tmpvy-mHuHitRect.top);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Every pointer is checked against both owners, so two fingers each drag their own
                // unit. A finger that leaves its rectangle keeps its unit and may pass negative or
                // out-of-range local coordinates.
                for(int i=0;i<event.getPointerCount();i++) {
                    int tmpx=(int)event.getX(i);
                    int tmpy=(int)event.getY(i);
                    if(mTouchtag[0]==event.getPointerId(i))
                        mVu.onUnitTouchEvent(MotionEvent.ACTION_MOVE, tmpx - mVuHitRect.left, tmpy - mVuHitRect.top);
                    if(mTouchtag[1]==event.getPointerId(i))
                        mHu.onUnitTouchEvent(MotionEvent.ACTION_MOVE,tmpx-mHuHitRect.left,tmpy-mHuHitRect.top);
                }
                break;
            // The last finger lifting releases whichever unit it owned, so a later touch can claim
            // that unit.
            case MotionEvent.ACTION_UP:
                int upx=(int)event.getX();
                int upy=(int)event.getY();
                int pointid=event.getPointerId(0);
                System.out.println("ACTION_UP======================  pid="+pointid+"  position ====== "+upx+"     "+upy);
                if(pointid==mTouchtag[0]) {
                    mVu.onUnitTouchEvent(MotionEvent.ACTION_UP, upx-mVuHitRect.left, upy-mVuHitRect.top);
                    mTouchtag[0]=-1;
                }
                else if(pointid==mTouchtag[1]) {
                    mHu.onUnitTouchEvent(MotionEvent.ACTION_UP, upx - mHuHitRect.left, upy - mHuHitRect.top);
                    mTouchtag[1]=-1;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The id of the finger that went down is stored as the owner tag.
                int pDown=event.getPointerId(event.getActionIndex());
                int tmpdx=(int)event.getX(event.getActionIndex());
                int tmpdy=(int)event.getY(event.getActionIndex());
                System.out.println("MotionEvent.ACTION_POINTER_DOWN======================  pid="+pDown+"  position ====== "+tmpdx+"     "+tmpdy);
                // A finger landing on a unit already held by another pointer is ignored rather
                // than taking the unit over.
                if(mVuHitRect.contains(tmpdx,tmpdy)) {
                    if(mTouchtag[0]==-1) {
                        mTouchtag[0]=pDown;
                        mVu.onUnitTouchEvent(MotionEvent.ACTION_DOWN,tmpdx-mVuHitRect.left,tmpdy-mVuHitRect.top);
                    }
                }
                else if(mHuHitRect.contains(tmpdx,tmpdy)) {
                  if(mTouchtag[1]==-1) {
                    mTouchtag[1] = pDown;
                    mHu.onUnitTouchEvent(MotionEvent.ACTION_DOWN, tmpdx - mHuHitRect.left, tmpdy - mHuHitRect.top);
                  }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pup=event.getPointerId(event.getActionIndex());
                int tmpux=(int) event.getX(event.getActionIndex());
                int tmpuy=(int)event.getY(event.getActionIndex());
                System.out.println("ACTION_POINTER_UP======================  pid="+pup+"  position ====== "+tmpux+"     "+tmpuy);
                // A finger lifted while others stay down frees only the unit it owned. A finger
                // that owned nothing changes nothing.
                if( mTouchtag[0] ==pup) {
                    mVu.onUnitTouchEvent(MotionEvent.ACTION_UP,tmpux-mVuHitRect.left,tmpuy-mVuHitRect.top);
                    mTouchtag[0]=-1;
                }
                else if(mTouchtag[1]==pup) {
                    mHu.onUnitTouchEvent(MotionEvent.ACTION_UP,tmpux-mHuHitRect.left,tmpuy-mHuHitRect.top);
                    mTouchtag[1]=-1;
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            default:
                break;
        }
        // Returning true for every action keeps this layout receiving the rest of each gesture.
        return true;
    }
}
