/*
 * Makes five rows of a caller-supplied help layout clickable, and each row opens DetailActivity
 * with one help text. The constructor finds the rows in the given view and registers this object
 * as the click listener for all of them. onClick then picks the text and the tag from the clicked
 * view's id. The row ids must exist in that layout, or findViewById returns null and registering
 * the listener throws.
 */
package com.mobile.ezeye.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.mobile.ezeye.R;
import com.mobile.ezeye.activity.DetailActivity;
import com.mobile.ezeye.adapter.MediaAdapter;
import com.mobile.ezeye.view.MyListView;

@SuppressLint("HandlerLeak")
public class HelpDlg implements OnClickListener {
    private LayoutInflater mInflater;
    private View mLayout;
    private Context mContext;
    public MyListView mPicturelv;
    private RelativeLayout mDeclare, mMonitor, mFeature, mDevice, mFile;
    /**
     * Rebuilt on every handled click, so nothing carries over from one click to the next.
     */
    private Intent intent;
    private MediaAdapter mPictureAdapter;

    /**
     * The layout must already be inflated. init runs before the constructor returns, so the rows
     * respond from then on.
     */
    public HelpDlg(Context context, View layout) {
        mContext = context;
        mLayout = layout;
        mInflater = LayoutInflater.from(mContext);
        init();
    }

    private void init() {

        mDeclare = (RelativeLayout) mLayout.findViewById(R.id.declare);
        mMonitor = (RelativeLayout) mLayout.findViewById(R.id.monitor);
        mFeature = (RelativeLayout) mLayout.findViewById(R.id.feature);
        mDevice = (RelativeLayout) mLayout.findViewById(R.id.device);
        mFile = (RelativeLayout) mLayout.findViewById(R.id.file);

        mDeclare.setOnClickListener(this);
        mMonitor.setOnClickListener(this);
        mFeature.setOnClickListener(this);
        mDevice.setOnClickListener(this);
        mFile.setOnClickListener(this);
    }

    public void onDestory() {

    }

    /**
     * The five cases differ only in the string resource and the tag. The resolved text, not its
     * resource id, goes under "text", and the lowercase row name goes under "tag". Any other view
     * id falls to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.declare:
                intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("text",
                        mContext.getResources().getString(R.string.help_declare));
                intent.putExtra("tag", "declare");
                // mContext needs to be an Activity here, because no FLAG_ACTIVITY_NEW_TASK is
                // added for starting from another kind of context.
                mContext.startActivity(intent);
                break;
            case R.id.feature:
                intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("text",
                        mContext.getResources().getString(R.string.help_feature));
                intent.putExtra("tag", "feature");
                mContext.startActivity(intent);
                break;
            case R.id.monitor:
                intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("text",
                        mContext.getResources().getString(R.string.help_monitor));
                intent.putExtra("tag", "monitor");
                mContext.startActivity(intent);
                break;
            case R.id.device:
                intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("text",
                        mContext.getResources().getString(R.string.help_device));
                intent.putExtra("tag", "device");
                mContext.startActivity(intent);
                break;
            case R.id.file:
                intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("text",
                        mContext.getResources().getString(R.string.help_file));
                intent.putExtra("tag", "file");
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
