/*
 * Inflates the log layout into a detached view and keeps its content TextView. With a null context
 * nothing is inflated and every view field stays null.
 */
package com.mobile.ezeye.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.ezeye.R;

public class LogDlg {
    private LayoutInflater mInflater;
    private View mLayout;
    private Context mContext;
    private TextView mLogTv;
    private ImageView mLogOpen;

    public LogDlg(Context context) {
        mContext = context;
        initLayout();
    }

    private void initLayout() {

        if (mContext != null) {
            mInflater = LayoutInflater.from(mContext);
            // The root is null, so the inflated view is not attached to any parent.
            mLayout = mInflater.inflate(R.layout.log, null);
            mLogTv = (TextView) mLayout.findViewById(R.id.content);
        }

    }

}
