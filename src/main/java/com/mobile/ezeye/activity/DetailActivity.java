/*
 * Shows one bundled HTML help page in a WebView under a title supplied by the caller. The caller
 * passes the title as "text" and a page name as "tag". onCreate builds an asset path from the tag
 * and the system language. Links stay inside the WebView, and the back key walks the page history
 * before it closes the screen.
 */
package com.mobile.ezeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.ezeye.R;

import java.util.Locale;

public class DetailActivity extends Activity implements View.OnClickListener {
	private String tag;
	private String text;
	private WebView webview;
	private Button cate;
	private TextView textchoose;
	String encoding = "UTF-8";
	String mimeType = "text/html";
	String locale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail);
		Intent intent = getIntent();
		text = intent.getStringExtra("text");
		tag = intent.getStringExtra("tag");
		webview = (WebView) findViewById(R.id.wv_oauth);
		webview.setWebViewClient(new HelloWebViewClient());
		cate = (Button) findViewById(R.id.btn_back);
		textchoose = (TextView) findViewById(R.id.txt_choose);
		textchoose.setText(text);
		cate.setOnClickListener(this);
		// 根据系统语言加载对应的帮助页面
		locale = Locale.getDefault().getLanguage();
		if ("zh".equals(locale)) {
			webview.loadUrl("file:///android_asset/folder-zh-rCN/" + tag + ".htm");
		} else {
			webview.loadUrl("file:///android_asset/folder/" + tag + ".htm");
		}
		WebSettings webSettings = webview.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back through pages opened inside the WebView, and with no history it
		// closes the screen; only the history step reports the key as consumed.
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return result;
	}

	/**
	 * Keeps links inside the WebView, so back can walk the page history.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
