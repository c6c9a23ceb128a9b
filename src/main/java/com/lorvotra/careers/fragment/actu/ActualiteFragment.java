/*
 * Landing page for the news section, with three entries. The first two push the "à la une" list
 * and the agenda. The third pushes the e-magazine as a web page. Button labels are upper-cased
 * after inflation. The e-magazine URL comes from InitParamsManager and is picked by device
 * language. An empty or missing URL shows a dialog instead of opening a page. emagFragment is
 * static and reads MainActivity.currentContext, so it can build the web page without an instance
 * of this fragment.
 */
package com.lorvotra.careers.fragment.actu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.fragment.WebViewFragment;
import com.lorvotra.careers.fragment.agenda.AgendaFragment;
import com.lorvotra.careers.singleton.InitParamsManager;

import java.util.Locale;

public class ActualiteFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout aLaUneButton;
	private RelativeLayout agendaButton;
	private RelativeLayout eMagButton;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/actualite/landing");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.actualite_titre).toString());
		((MainActivity)getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_actualite, container, false);

		aLaUneButton = (RelativeLayout)v.findViewById(R.id.aLaUneButton);
		agendaButton = (RelativeLayout)v.findViewById(R.id.agendaButton);
		eMagButton = (RelativeLayout)v.findViewById(R.id.eMagButton);

		aLaUneButton.setOnClickListener(this);
		agendaButton.setOnClickListener(this);
		eMagButton.setOnClickListener(this);

		contentButtonToUpperCase(aLaUneButton);
		contentButtonToUpperCase(agendaButton);
		contentButtonToUpperCase(eMagButton);

		return v;
	}

	/**
	 * Only direct children are scanned, so a TextView nested deeper keeps its case. Upper-casing
	 * uses the default locale.
	 */
	private void contentButtonToUpperCase(RelativeLayout layout){
		if(layout != null) {
			if(layout.getChildCount() != 0){
				for (int i = 0; i < layout.getChildCount(); i++) {
					if(layout.getChildAt(i) instanceof TextView) {
						TextView text = (TextView) layout.getChildAt(i);
						text.setText(text.getText().toString().toUpperCase());
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		if(v == aLaUneButton) {
			ActualiteALaUneFragment newFragment = new ActualiteALaUneFragment();
			((MainActivity)getActivity()).pushFragment(newFragment);
		}
		else if(v == agendaButton) {
			AgendaFragment newFragment = new AgendaFragment();
			((MainActivity)getActivity()).pushFragment(newFragment);
		}
		else if(v == eMagButton) {
			String url = null;
			
			// The language code is upper-cased before comparing. For example, "fr" becomes "FR"
			// and selects the French URL, while every other language gets the English one.
			if(Locale.getDefault().getLanguage().toUpperCase().equals("FR")) {
				url = InitParamsManager.getInstance().getInitParams(MainActivity.currentContext).geteMagUrlFR();
			}
			else {
				url = InitParamsManager.getInstance().getInitParams(MainActivity.currentContext).geteMagUrlEN();
			}
			
			// A null or empty URL shows a dialog whose OK button only dismisses it, so no web page
			// is pushed.
			if(url == null || url.length() == 0){
				new AlertDialog.Builder(getActivity())
				.setMessage(getActivity().getResources().getString(R.string.actualite_no_emag))
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
			}
			else {
				((MainActivity)getActivity()).pushFragment(emagFragment());
			}

		}
	}
	
	/**
	 * Builds a WebViewFragment whose arguments hold the URL and title under WebViewFragment's
	 * keys. It re-reads the URL with the same language rule and logs the Flurry event each time it
	 * is called.
	 */
	public static Fragment emagFragment(){
		FlurryAgent.logEvent("/actualite/emag");
		WebViewFragment newFragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		String url = null;
		if(Locale.getDefault().getLanguage().toUpperCase().equals("FR")) {
			url = InitParamsManager.getInstance().getInitParams(MainActivity.currentContext).geteMagUrlFR();
		}
		else {
			url = InitParamsManager.getInstance().getInitParams(MainActivity.currentContext).geteMagUrlEN();
		}
		Log.v("test",url);
		bundle.putString(WebViewFragment.URL, url);
		bundle.putString(WebViewFragment.TITLE, MainActivity.currentContext.getResources().getString(R.string.gdf_actualites_emag));
		newFragment.setArguments(bundle);
		return newFragment;
	}
}
