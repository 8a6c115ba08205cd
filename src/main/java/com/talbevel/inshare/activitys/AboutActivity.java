/*
 * Shows the page given by the intent extra "url" in an in-activity WebView, titled by the extra
 * "title". The left button closes the activity. The back key first steps back through the
 * WebView's history, and onDestroy releases the WebView.
 */
package com.talbevel.inshare.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.talbevel.inshare.R;

/**
 * 用户帮助 / 用户协议 / 关于影享：以 WebView 打开传入的 url，标题取 title
 */
public class AboutActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		setTitle(getIntent().getStringExtra("title"));

		((Button) findViewById(R.id.left_tv)).setText("返回");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.webview);
		final View progressBar = findViewById(R.id.progressBar);
		// 链接在本页内打开，加载完隐藏进度条
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});
		String url = getIntent().getStringExtra("url");
		// When there is no url extra, nothing is loaded.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Destroys the WebView and drops the reference, so the later null checks in onKeyDown skip
		// it.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
