/*
 * A short toast centred on screen with a custom layout, whose text is set through setContent from
 * either text or a string resource id.
 */
package com.mobile.ezeye.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.ezeye.R;

public class MyToast  extends Toast
{
	private Context mContext;
	private TextView mContenttv;
	public MyToast(Context context)
	{
		super(context);
		mContext = context;
		init();
	}
	
	private void init()
	{
		View layout = LayoutInflater.from(mContext).inflate(R.layout.mytoast, null);
		
        // Alpha runs from 0 to 255, so 100 makes the background about 39% opaque.
        layout.getBackground().setAlpha(100);
        
        // Kept so the text can be changed after construction. setContent does nothing if the
        // layout has no content TextView.
        mContenttv =(TextView) layout.findViewById(R.id.content);
        
        this.setView(layout);
        this.setGravity(Gravity.CENTER, 0, 0);
        this.setDuration(Toast.LENGTH_SHORT);
	}
	
	public void setContent(CharSequence text)
	{
		if(null != mContenttv)
		{
			mContenttv.setText(text);
		}
	}
	
	public void setContent(int resid)
	{
		if(null != mContenttv)
		{
			mContenttv.setText(resid);
		}
	}
}
