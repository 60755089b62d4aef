/*
 * Fills a CornerListView in the caller's layout with four settings rows: check for updates, help,
 * declaration, and about with the app version. Taps are dispatched by position. The update check
 * runs on a new thread and calls NetSdk.SysUpdate with the shared EphemeralData update record. Its
 * outcome is reported by message: 100 goes to the caller's handler when an update is flagged, and
 * 0 or 1 goes to mHandler2, which shows a toast.
 */
package com.mobile.ezeye.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jr.NetSdk;
import com.mobile.ezeye.R;
import com.mobile.ezeye.activity.GuideActivity;
import com.mobile.ezeye.activity.HelpActivity;
import com.mobile.ezeye.adapter.SettingAdapter;
import com.mobile.ezeye.jni.EphemeralData;
import com.mobile.ezeye.utils.MyUtils;
import com.mobile.ezeye.utils.OutputDebug;
import com.mobile.ezeye.view.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingDlg {
    private static final String MYLOG = "SettingDlg";

    private View mLayout;
    private LayoutInflater mInflater;
    private Context mContext;

    private ViewHolder mViewHolder;

    private EphemeralData mEphemeralData = null;
    private NetSdk mNetSdk = null;
    private Handler mHandler;

    /**
     * handler may be null. In that case an available update goes unreported, while the "latest"
     * and "failed" toasts still appear.
     */
    public SettingDlg(Context context, View layout, Handler handler) {
        mContext = context;
        mLayout = layout;
        mHandler = handler;
        mInflater = LayoutInflater.from(mContext);
        mEphemeralData = EphemeralData.getInstance(mContext);
        mNetSdk = NetSdk.getInstance();
        init();
    }

    private void init() {
        mViewHolder = new ViewHolder();
        // Each row is a map holding an "item" string resource id and an optional "content" text.
        // List order fixes the positions the click switch relies on, so inserting a row shifts
        // them.
        mViewHolder.datalist = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map;

        map = new HashMap<String, Object>();
        map.put("item", R.string.checkforupdates);
        mViewHolder.datalist.add(map);

        map = new HashMap<String, Object>();
        map.put("item", R.string.help);
        mViewHolder.datalist.add(map);

        map = new HashMap<String, Object>();
        map.put("item", R.string.main_declare);
        mViewHolder.datalist.add(map);

        map = new HashMap<String, Object>();
        map.put("item", R.string.about);
        // The version gets a "V" prefix: a version of "1.2" displays as "V1.2".
        map.put("content", "V" + MyUtils.getVersion(mContext));
        mViewHolder.datalist.add(map);

        SettingAdapter mySimpleAdapter = new SettingAdapter(mContext,
                mViewHolder.datalist);
        mViewHolder.mListView = (CornerListView) mLayout
                .findViewById(R.id.set_lv);
        mViewHolder.mListView.setAdapter(mySimpleAdapter);

        mViewHolder.mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent it;
                // Position 3, the about row, falls to default and does nothing when tapped.
                switch (position) {
                    case 0:// 检查更新
                        // The network call runs off the UI thread. Results come back only as
                        // handler messages, and the boolean return value is discarded here.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                onCheckSysUpdate();
                            }
                        }).start();
                        break;
                    case 1:// 帮助
                        it = new Intent(mContext, GuideActivity.class);
                        it.setFlags(1);
                        mContext.startActivity(it);
                        break;
                    case 2:// 产品声明
                        it = new Intent(mContext, HelpActivity.class);
                        it.setFlags(2);
                        mContext.startActivity(it);
                        break;
                    default:
                        break;
                }
            }
        });

        mViewHolder.mTitle_tv = (TextView) mLayout.findViewById(R.id.title);
    }

    /**
     * Runs on the worker thread. A negative SysUpdate return counts as failure: it sends message 1
     * and returns false. Otherwise a SignUpdate of 1 sends 100 to the caller's handler and any
     * other value sends 0. The method returns true unless the call failed.
     */
    private boolean onCheckSysUpdate() {
        boolean result = true;
        // Written into the shared record before the call, because SysUpdate receives that same
        // object.
        mEphemeralData.mAppUpdate.APPVision = MyUtils.getVersion(mContext);
        OutputDebug.OutputDebugLogD(MYLOG, "APPVision:"
                + mEphemeralData.mAppUpdate.APPVision);
        if (mNetSdk.SysUpdate(mEphemeralData.mAppUpdate, null, 0) >= 0) {
            if (mEphemeralData.mAppUpdate.SignUpdate == 1) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(100);
                }
            } else {
                mHandler2.sendEmptyMessage(0);
            }
        } else {
            result = false;
            mHandler2.sendEmptyMessage(1);
        }

        return result;
    }

    /**
     * Built as a field initializer with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that constructs SettingDlg. The worker thread's messages therefore
     * raise their toasts on that thread.
     */
    Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, R.string.version_latest,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(mContext, R.string.check_f,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Holds the row data and the views looked up once in init.
     */
    class ViewHolder {
        ArrayList<HashMap<String, Object>> datalist = null;
        CornerListView mListView;
        TextView mTitle_tv;
    }
}
