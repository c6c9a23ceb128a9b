/*
 * Shows one web page in a full-screen WebView on a purple gradient. The page comes from the "url"
 * extra, which is URL-decoded as UTF-8 and loaded with JavaScript enabled.
 */
package com.lorvotra.careers.activity;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.utils.GdfLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Webview activity
 */
public class WebviewActivity extends MainActivity {

	/**
	 * WebView
	 */
	private WebView webView;

	@Override
	protected void setupView() {
		super.setupView();
		// Color
		setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_purple));

		// Xml
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_webview, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(contentView);
		// Webview
		webView = (WebView) findViewById(R.id.webView);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void init() {
		// Without extras nothing is loaded and the WebView stays empty.
		if (getIntent().getExtras() != null) {
			String urlWebView = getIntent().getExtras().getString("url");

			try {
				urlWebView = URLDecoder.decode(urlWebView, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// On a decoding failure the error is logged and the undecoded string is loaded
				// instead.
				GdfLog.e("WebviewActivity bad url" + e.getMessage());
			}
            GdfLog.d("webview url " + urlWebView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(urlWebView);
		}
	}

	@Override
	protected void onResume() {
		// Rubric index 9 is set before super.onResume runs.
		_currentRubric = 9;
		super.onResume();
	}
}
