/*
 * Shows a local HTML infographic in a WebView, choosing the file by the language string resource.
 * Links in the page that use a fixed custom-scheme prefix are caught by the WebViewClient, which
 * logs a matching Flurry event and opens a URL taken from string resources in an external app
 * through ACTION_VIEW. Any other URL is left to the WebView to load itself.
 */
package com.lorvotra.careers.fragment.actu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;

public class LetsConnectFragment extends Fragment implements View.OnClickListener {
	WebView webViewInfographie;

	/**
	 * Returning true stops the WebView from loading the URL because it has been handled here;
	 * false lets the WebView navigate normally.
	 */
	WebViewClient yourWebClient = new WebViewClient() {
		// you tell the webclient you want to catch when a url is about to load
		@Override
		public boolean shouldOverrideUrlLoading(WebView  view, String url) {
			boolean retour = true;

			// The linkedin prefix is also the start of the linkedin_group_energy prefix, so that
			// case is excluded here and reaches its own branch further down.
			if(url.startsWith("coty://infographie_lets_connect_linkedin")
					&& !url.startsWith("coty://infographie_lets_connect_linkedin_group_energy")){
				FlurryAgent.logEvent("/actualite/lets_connect/linkedin");
				openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_linkedin_url));
			} else if(url.startsWith("coty://infographie_lets_connect_viadeo")){
				FlurryAgent.logEvent("/actualite/lets_connect/viadeo");
				openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_viadeo_url));
			} else if(url.startsWith("coty://infographie_lets_connect_facebook")){
				FlurryAgent.logEvent("/actualite/lets_connect/facebook");
				openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_fb_url));
			} else if(url.startsWith("coty://infographie_lets_connect_twitter")){
				FlurryAgent.logEvent("/actualite/lets_connect/twitter");
				openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_twitter_url));
			}  else if(url.startsWith("coty://infographie_lets_connect_youtube")){
				FlurryAgent.logEvent("/actualite/lets_connect/youtube");
				openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_youtube_url));
			} else if(url.startsWith("coty://infographie_lets_connect_pinterest")){
				FlurryAgent.logEvent("/actualite/lets_connect/pinterest");
				openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_pinterest_url));
			} else if(url.startsWith("coty://infographie_lets_connect_instagram")){
				FlurryAgent.logEvent("/actualite/lets_connect/instagram");
				openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_instagram_url));
			} 
			
			else if(url.startsWith("coty://infographie_lets_connect_espace_candidats")){
				FlurryAgent.logEvent("/actualite/lets_connect/espace_candidats");
				openUrl(getActivity().getResources().getString(R.string.gdf_lets_connect_espace_candidats_url));
			} else if(url.startsWith("coty://infographie_lets_connect_linkedin_group_energy")){
				FlurryAgent.logEvent("/actualite/lets_connect/linkedin_group_energy");
				openUrl(getActivity().getResources().getString(R.string.gdf_lets_connect_linkedin_group_energy_url));
			}  else if(url.startsWith("coty://infographie_lets_connect_application_gdf_suez_careers")){
				FlurryAgent.logEvent("/actualite/lets_connect/application_gdf_suez_careers");
				openUrl(getActivity().getResources().getString(R.string.gdf_lets_connect_application_gdf_suez_careers_url));
			} else if(url.startsWith("coty://infographie_lets_connect_candidats_letsconnect")){
				FlurryAgent.logEvent("/actualite/lets_connect/candidats_letsconnect");
				openUrl(getActivity().getResources().getString(R.string.gdf_lets_connect_candidats_letsconnect_url));
			} 
			else {
				retour = false;
			}

			return retour;
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Logs the screen event each time the fragment starts, not only when its view is first
		// created.
		FlurryAgent.logEvent("/actualite/lets_connect");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.gdf_actualites_letsconnect).toString());
		((MainActivity)getActivity()).setCurrentFragment(this);
		
		View v = inflater.inflate(R.layout.fragment_lets_connect, container, false);

		webViewInfographie = (WebView) v.findViewById(R.id.webViewInfographie);
		
		// The file name is built from the R.string.lang value: a value of "en" would load
		// en-infographie.html from the app's assets.
		webViewInfographie.loadUrl("file:///android_asset/infographie/html/"+getResources().getString(R.string.lang)+"-infographie.html");
		webViewInfographie.setWebViewClient(yourWebClient);

		return v;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it, such as a browser.
	 */
	private void openUrl(String url){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		this.startActivity(browserIntent);
	}
}
