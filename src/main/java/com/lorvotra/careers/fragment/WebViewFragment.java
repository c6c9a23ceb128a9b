package com.lorvotra.careers.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.utils.GdfLog;

/**
 * Page web affichée dans l'application (l'eMag par exemple).
 */
public class WebViewFragment extends Fragment {

	/** Argument : adresse de la page. */
	public static final String URL = "url";

	/** Argument : titre de la page. */
	public static final String TITLE = "title";

	/**
	 * Needs the URL and TITLE arguments and a MainActivity host; under any other activity the
	 * casts throw ClassCastException.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setPageTitle(getArguments().getString(TITLE));
		((MainActivity) getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_webview, container, false);
		WebView webView = (WebView) v.findViewById(R.id.webView);
		// JavaScript stays on for every page loaded here, including links followed inside the
		// WebView. The lint warning is suppressed on the method.
		webView.getSettings().setJavaScriptEnabled(true);
		// les liens de la page restent dans l'application
		webView.setWebViewClient(new WebViewClient());
		GdfLog.d("webview url " + getArguments().getString(URL));
		webView.loadUrl(getArguments().getString(URL));
		return v;
	}
}
