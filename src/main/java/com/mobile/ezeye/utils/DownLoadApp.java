package com.mobile.ezeye.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mobile.ezeye.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的安装包, 进度显示在对话框中, 下载完成后打开安装.
 */
public class DownLoadApp extends AsyncTask<String, Integer, File> {
	private static final String MYLOG = "DownLoadApp";
	private Activity mActivity;
	private ProgressDialog mProgressDlg;

	public DownLoadApp(Activity activity, ProgressDialog progressDlg) {
		mActivity = activity;
		mProgressDlg = progressDlg;
	}

	@Override
	protected File doInBackground(String... params) {
		File file = new File(mActivity.getExternalFilesDir(null), "update.apk");
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			int total = conn.getContentLength();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int count = 0;
			int len;
			while ((len = is.read(buf)) != -1) {
				if (isCancelled()) {
					fos.close();
					file.delete();
					return null;
				}
				fos.write(buf, 0, len);
				count += len;
				if (total > 0) {
					publishProgress((int) (count * 100L / total));
				}
			}
			return file;
		} catch (IOException e) {
			OutputDebug.OutputDebugLogD(MYLOG, "下载失败:" + e);
			file.delete();
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgressDlg.setProgress(values[0]);
		mProgressDlg.setMessage(mActivity.getString(R.string.wait) + " " + values[0] + "%");
	}

	@Override
	protected void onPostExecute(File file) {
		mProgressDlg.dismiss();
		if (file == null) {
			Toast.makeText(mActivity, R.string.main_download_f, Toast.LENGTH_SHORT).show();
			return;
		}
		//打开安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}

	@Override
	protected void onCancelled() {
		mProgressDlg.dismiss();
	}
}
