/*
 * An image button that acts as a checkbox. Each press flips a checked flag, swaps the image
 * between check_on and check_off, and reports the new state with a stored position to a listener.
 * setChecked changes the state and the image without notifying anyone.
 */
package com.mobile.ezeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.mobile.ezeye.R;
import com.mobile.ezeye.utils.OutputDebug;

public class MyCheckBox extends ImageButton
{
	private final static String MYLOG = "MyCheckBox";
	public interface OnMyClickListener {
        public void onMyClick(View view, int pos, boolean bStatus);
    }
	private OnMyClickListener mClickLs;
	private boolean mbChecked = false;
	private int mPosition = 0;
	public MyCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setPosition(int pos)
	{
		mPosition = pos;
	}
	
	public final void setOnMyClickListener(OnMyClickListener myClick)
	{
		mClickLs = myClick;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		// The flip happens on press, not on release, so a press that is dragged away still changes
		// the state.
		case MotionEvent.ACTION_DOWN:
			mbChecked = !mbChecked;
			if(mbChecked)
			{
				this.setImageResource(R.drawable.check_on);
				
			}
			else
			{
				this.setImageResource(R.drawable.check_off);
			}
			// A listener must be set before the first press; it is called without a null check.
			mClickLs.onMyClick(this, mPosition, mbChecked);
			OutputDebug.OutputDebugLogD(MYLOG,"pos2:"+ mPosition);
			break;
		default:
			break;
		}
		
		// The superclass still receives every event, so normal pressed-state and click handling go
		// on.
		return super.onTouchEvent(event);
	}
	
	public boolean getChecked()
	{
		return mbChecked;
	}
	public void setChecked(boolean bChecked)
	{
		mbChecked = bChecked;
		if(bChecked)
		{
			this.setImageResource(R.drawable.check_on);
			
		}
		else
		{
			this.setImageResource(R.drawable.check_off);
		}
	}

}
