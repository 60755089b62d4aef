/*
 * A button that carries two position indices and, on each click, hands them with the view to a
 * listener and then logs them at debug level.
 */
package com.mobile.ezeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.mobile.ezeye.utils.OutputDebug;

public class MyButton extends Button implements View.OnClickListener
{
	public interface OnMyClickListener {
        public void onMyClick(View view, int g_position, int c_position);
    }
	/**
	 * Both values are 0 until setPosition is called.
	 */
	private int g_position = 0;
	private int c_position = 0;
	
	private OnMyClickListener onMyClickListener;
	
	public MyButton(Context context)
	{
		super(context);
	}
	
	public MyButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        // Only this constructor routes clicks to onClick. A button made with the context-only
        // constructor reports no clicks unless some other code sets the listener.
        setOnClickListener(this);
	}
	
	public void setPosition(int g_pos, int c_pos)
	{
		g_position = g_pos;
		c_position = c_pos;
	}
	
	@Override
	public void onClick(View v)
	{
		if (null != onMyClickListener)
		{
			onMyClickListener.onMyClick(v, g_position, c_position);
	   }
		OutputDebug.OutputDebugLogD("View", "g_pos:" + g_position + " c_pos:" + c_position);
	}
	
	 public void setOnMyClickListener(OnMyClickListener onMyClickListener)
	 {
	        this.onMyClickListener = onMyClickListener;
    }
}
