/*
 * A ViewPager that tells taps apart from drags and reports each tap, with a stored position, to a
 * listener. On a release at the exact press point it calls performClick, which runs onClick, then
 * onSingleTouch, then the listener with mposition. It also decides when the parent may intercept
 * touches: never at press, always on the first page, and on other pages according to setMove. The
 * single-argument constructor does not register the click listener.
 */
package com.mobile.ezeye.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ChildViewPager extends ViewPager implements View.OnClickListener
{
	/**
	 * The press point and the latest event point; a tap is recognised when they are equal.
	 */
	PointF downP = new PointF();    
	PointF curP = new PointF();     
	
	private int mposition = 0;
	private boolean mbMove = false;
	private boolean mbgetTouch = false;
    public interface OnSingleTouchListener {
        public void onSingleTouch(int position);
    }
    
    OnSingleTouchListener onSingleTouchListener;
  
    
	public ChildViewPager(Context context)
	{
		super(context);
	}
	
	public ChildViewPager(Context context, AttributeSet attrs)
	{

		super(context, attrs);
        // Wires performClick to onClick, so a tap reaches onSingleTouch.
        setOnClickListener(this);
	}
	
	/**
	 * Decides whether the parent is kept from intercepting drags on pages after the first.
	 */
	public void setMove(boolean bMove)
	{
		mbMove = bMove;
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(ev.getAction()==MotionEvent.ACTION_DOWN)
			mbgetTouch = true;
		
		if(ev.getAction()==MotionEvent.ACTION_MOVE)
			mbgetTouch = false;
		return super.dispatchTouchEvent(ev);
	
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
      return super.onInterceptTouchEvent(event);
    }

	
	@Override
    public boolean onTouchEvent(MotionEvent event) {

        curP.x = event.getX();    
        curP.y = event.getY();
        
        if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
        	downP.x = event.getX();    
            downP.y = event.getY(); 
        	// Claims the gesture at press, so the parent cannot intercept its start.
        	getParent().requestDisallowInterceptTouchEvent(true);
        }
		if(event.getAction()==MotionEvent.ACTION_MOVE)
		{
			// On the first page the parent may always take over a drag. Elsewhere mbMove decides;
			// for example, mbMove false on page 2 also lets the parent intercept.
			if(getCurrentItem()!=0)
			{
				getParent().requestDisallowInterceptTouchEvent(mbMove);
			}
			else
			{
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		
		
		// a release at the exact press position is a tap, reported as a click and consumed here
		if (event.getAction() == MotionEvent.ACTION_UP) {

           // Exact float equality: any movement at all sends the release to the pager's own
           // handling.
           if (downP.x == curP.x && downP.y == curP.y)
           {
              performClick();
              return true;
            }
       }

       return super.onTouchEvent(event);
    }
        	
	/**
	 * This position, not the pager's current item, is what the listener receives on a tap.
	 */
	public void setPosition(int pos)
	{
		mposition = pos;
	}
	
    public void onSingleTouch()
    {
        if (onSingleTouchListener != null)
        {
            onSingleTouchListener.onSingleTouch(mposition);
       }
    }
    
    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener)
    {
        this.onSingleTouchListener = onSingleTouchListener;

   }
    
    @Override
	public void onClick(View v)
    {
     onSingleTouch();
 }
}
