/*
 * Shows a "follow us" screen. Each social-network row opens its configured URL, the contact row
 * opens a chooser for an email to the contact address, and the emag row pushes
 * SuivezNousEmagFragment onto MainActivity. The rate row slides up an overlay panel that offers to
 * recommend the app by email, Facebook or Twitter. Each of those three options builds a store link
 * from the package name, puts it in place of "#URL#" in a string resource, hands the text off for
 * sharing, and then slides the panel back down. Every click goes to onClick, which dispatches by
 * comparing the clicked view with the stored fields.
 */
package com.lorvotra.careers.fragment.actu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.singleton.InitParamsManager;
import com.lorvotra.careers.utils.Utils;

public class SuivezNousFragment extends Fragment implements View.OnClickListener {
	
	LinearLayout btnLinkedin;
	LinearLayout btnViadeo;
	LinearLayout btnFacebook;
	LinearLayout btnTwitter;
	LinearLayout btnYoutube;
	LinearLayout btnPinterest;
	LinearLayout btnInstagram;
	LinearLayout btnMailContactezNous;
	LinearLayout btnRateAppli;
	LinearLayout btnEmag;
	
	/**
	 * socialView is the overlay whose visibility is toggled; socialLayout is the panel inside it
	 * that slides in and out.
	 */
	LinearLayout socialLayout;
	LinearLayout socialView;
	LinearLayout shareMailButton;
	LinearLayout facebookButton;
	LinearLayout twitterButton;
	TextView cancelSocialButton;
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/actualite/suivez_nous");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity)this.getActivity()).setPageTitle(getResources().getText(R.string.gdf_actualites_suiveznous).toString());
		((MainActivity)this.getActivity()).setCurrentFragment(this);
		View v = inflater.inflate(R.layout.fragment_suivez_nous, container, false);
		
		btnLinkedin = (LinearLayout) v.findViewById(R.id.btnLinkedin);
		btnLinkedin.setOnClickListener(this);
		
		btnViadeo = (LinearLayout) v.findViewById(R.id.btnViadeo);
		btnViadeo.setOnClickListener(this);
		
		btnFacebook = (LinearLayout) v.findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(this);
		
		btnTwitter = (LinearLayout) v.findViewById(R.id.btnTwitter);
		btnTwitter.setOnClickListener(this);
		
		btnYoutube= (LinearLayout) v.findViewById(R.id.btnYoutube);
		btnYoutube.setOnClickListener(this);
		
		btnPinterest= (LinearLayout) v.findViewById(R.id.btnPinterest);
		btnPinterest.setOnClickListener(this);
		
		btnInstagram= (LinearLayout) v.findViewById(R.id.btnInstagram);
		btnInstagram.setOnClickListener(this);

		
		btnRateAppli= (LinearLayout) v.findViewById(R.id.btnRateAppli);
		btnRateAppli.setOnClickListener(this);
		
		btnEmag = (LinearLayout)v.findViewById(R.id.btnEmag);
		btnEmag.setOnClickListener(this);
		
		socialView = (LinearLayout)v.findViewById(R.id.socialView);
		socialLayout = (LinearLayout)v.findViewById(R.id.socialLayout);
		// A click on the overlay background reaches onClick and closes the panel through
		// hideSocial.
		socialView.setOnClickListener(this);
		shareMailButton = (LinearLayout)v.findViewById(R.id.shareMailButton);
		shareMailButton.setOnClickListener(this);
		facebookButton = (LinearLayout)v.findViewById(R.id.facebookButton);
		facebookButton.setOnClickListener(this);
		twitterButton = (LinearLayout)v.findViewById(R.id.twitterButton);
		twitterButton.setOnClickListener(this);
		cancelSocialButton = (TextView)v.findViewById(R.id.cancelSocialButton);
		cancelSocialButton.setOnClickListener(this);
		
		btnMailContactezNous = (LinearLayout) v.findViewById(R.id.btnMailContactezNous);
		btnMailContactezNous.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Dispatch works by identity against the fields assigned in onCreateView, so a new button
		// has to be bound there and also added to this chain.
		if(v==btnLinkedin){
			FlurryAgent.logEvent("/actualite/suivez_nous/linkedin");
			openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_linkedin_url));
		}else if(v==btnViadeo){
			FlurryAgent.logEvent("/actualite/suivez_nous/viadeo");
			openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_viadeo_url));
		}else if(v==btnFacebook){
			FlurryAgent.logEvent("/actualite/suivez_nous/facebook");
			openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_fb_url));
		}else if(v==btnTwitter){
			FlurryAgent.logEvent("/actualite/suivez_nous/twitter");
			openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_twitter_url));
		}else if(v==btnYoutube){
			FlurryAgent.logEvent("/actualite/suivez_nous/youtube");
			openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_youtube_url));
		}else if(v==btnPinterest){
			FlurryAgent.logEvent("/actualite/suivez_nous/pinterest");
			openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_pinterest_url));
		}else if(v==btnInstagram){
			FlurryAgent.logEvent("/actualite/suivez_nous/instagram");
			openUrl(getActivity().getResources().getString(R.string.gdf_suivez_nous_instagram_url));
		}else if(v==btnMailContactezNous){
			FlurryAgent.logEvent("/actualite/suivez_nous/contactez_nous");
			// ACTION_SEND with the contact address as a one-element EXTRA_EMAIL array and a
			// subject built from HTML; the chooser lets the user pick which app sends it.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		    intent.setType("text/html");
		    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getActivity().getResources().getString(R.string.gdf_email_contactez_nous)});
		    intent.putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(getActivity().getResources().getString(R.string.contactez_nous)));
		    startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.envoi_mail)));
		}else if(v==btnRateAppli){
			// This row only opens the share panel and logs no event.
			showSocial();
		}else if(v==btnEmag){
			SuivezNousEmagFragment newFragment = new SuivezNousEmagFragment();
			((MainActivity)getActivity()).pushFragment(newFragment);
		}else if(v==socialView || v==cancelSocialButton || v==socialLayout){
			hideSocial();
		}else if(v==shareMailButton){
			FlurryAgent.logEvent("/actualite/suivez_nous/recommander/email");
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		    intent.setType("text/html");
		    intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.gdf_recommander_app_mail_subject));
		    // The store link is built from the running package name; a package named com.x gives a
		    // link ending in id=com.x. The link is then wrapped in an anchor whose text is the
		    // same link, so the HTML body shows it as clickable.
		    String url = "http://play.google.com/store/apps/details?id="+getActivity().getPackageName()+"";
		    url  = "<a href=\""+url+"\">"+url+"</a>";
		    // The anchor replaces #URL# in the resource text before Html.fromHtml turns that text
		    // into styled text.
		    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getActivity().getResources().getString(R.string.gdf_suivez_nous_email_content).replace("#URL#", url)));
		    startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.envoi_mail)));
		    // The panel is closed right after the chooser starts.
		    hideSocial();
		}else if(v==facebookButton){
			FlurryAgent.logEvent("/actualite/suivez_nous/recommander/facebook");
			// Facebook gets the plain link without an anchor in place of #URL#, the same subject
			// string used for the email share, the share image URL from the init params, and null
			// as the last argument.
			String url = "http://play.google.com/store/apps/details?id="+getActivity().getPackageName()+"";
			((MainActivity)getActivity()).shareFacebook(getActivity().getResources().getString(R.string.gdf_suivez_nous_fb_content).replace("#URL#", url), getActivity().getResources().getString(R.string.gdf_recommander_app_mail_subject), InitParamsManager.getInstance().getInitParams(getActivity()).getUrlShareImg(), null);
			hideSocial();
		}else if(v==twitterButton){
			FlurryAgent.logEvent("/actualite/suivez_nous/recommander/twitter");
			// Twitter receives only the content text, with the plain link put in place of #URL#.
			String url = "http://play.google.com/store/apps/details?id="+getActivity().getPackageName()+"";
			((MainActivity)getActivity()).shareTwitter(getActivity().getResources().getString(R.string.gdf_suivez_nous_twitter_content).replace("#URL#", url));
			hideSocial();
		}
	}

	/**
	 * Parses the string unchanged into an ACTION_VIEW intent and starts whichever activity handles
	 * it.
	 */
	private void openUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	
	/**
	 * Makes the overlay visible, then slides the panel over 500 ms from below its place, offset by
	 * the value of Utils.getHeight, up to its resting position; if that value is 1920, the panel
	 * starts 1920 units lower.
	 */
	public void showSocial(){
		socialView.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0, 0, Utils.getHeight(getActivity()), 0);
		anim.setDuration(500);
		socialLayout.startAnimation(anim);
	}
	
	/**
	 * Plays the reverse slide over 500 ms, from the panel's resting position down by the same
	 * height. The overlay is set to GONE only in onAnimationEnd, so the panel stays visible while
	 * it moves.
	 */
	public void hideSocial(){
		socialView.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, Utils.getHeight(getActivity()));
		anim.setDuration(500);
		// Of the three listener methods, only onAnimationEnd does anything.
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				socialView.setVisibility(View.GONE);
			}
		});
		socialLayout.startAnimation(anim);
	}

}
