/*
 * Shows the app's menu and turns taps on its entries into calls on the host activity. onAttach
 * casts the host to MenuFragmentListener and stores it as the target for every callback.
 * onActivityCreated then finds the controls through the activity's view hierarchy, wires their
 * listeners and sets a font on the labels. onClick matches the tapped view against the stored
 * fields and calls the matching listener method. Two of these taps also log an analytics event
 * first.
 */
package com.lorvotra.careers.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.fragment.listener.MenuFragmentListener;
import com.teldatec.utils.FontManager;

public class MenuFragment extends Fragment implements View.OnClickListener,View.OnTouchListener {

	protected Button infoButton;
	protected Button alerteButton;
	protected Button favorisButton;
	protected Button homeButton;

	/**
	 * Set in onAttach. onClick calls it without a null check, so the fragment must be attached
	 * before any tap is handled.
	 */
	protected MenuFragmentListener listener;

	protected LinearLayout gdfLayout;
	protected TextView gdfText;
	
	protected LinearLayout actuLayout;
	protected TextView actuText;
	
	protected LinearLayout offreLayout;
	protected TextView offreText;

	protected LinearLayout lastSearchLayout;
	protected TextView lastSearchText;
	
	protected LinearLayout liveLayout;
	protected TextView liveText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_menu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Lookups go through the activity rather than the inflated view, so they search the whole
		// activity hierarchy. They run here because the fragment's view is attached by this point.
		// Each result is null-checked, so a layout without a given id leaves that field null and
		// the control unwired.
		infoButton = (Button)getActivity().findViewById(R.id.infoButton);
		if(infoButton!=null)infoButton.setOnClickListener(this);

		alerteButton = (Button)getActivity().findViewById(R.id.alerteButton);
		if(alerteButton!=null)alerteButton.setOnClickListener(this);

		favorisButton = (Button)getActivity().findViewById(R.id.favorisButton);
		if(favorisButton!=null)favorisButton.setOnClickListener(this);

		homeButton = (Button)getActivity().findViewById(R.id.homeButton);
		if(homeButton!=null)homeButton.setOnClickListener(this);

		gdfLayout = (LinearLayout)getActivity().findViewById(R.id.gdfLayout);
		if(gdfLayout!=null){
			// Layout entries get both a click and a touch listener. onTouch returns false, so the
			// click still fires after the touch callback.
			gdfLayout.setOnClickListener(this);
			gdfLayout.setOnTouchListener(this);
		}

		gdfText = (TextView)getActivity().findViewById(R.id.gdfText);
		// Every label gets the same typeface, loaded by FontManager from the font asset name given
		// here.
		if(gdfText!=null)gdfText.setTypeface(FontManager.TYPEFACE.getTypeface(getActivity(), "CLANOT-NEWS.OTF"));

		actuLayout = (LinearLayout)getActivity().findViewById(R.id.actuLayout);
		if(actuLayout!=null){
			actuLayout.setOnClickListener(this);
			actuLayout.setOnTouchListener(this);
		}

		actuText = (TextView)getActivity().findViewById(R.id.actuText);
		if(actuText!=null)actuText.setTypeface(FontManager.TYPEFACE.getTypeface(getActivity(), "CLANOT-NEWS.OTF"));
		
		offreLayout = (LinearLayout)getActivity().findViewById(R.id.offreLayout);
		if(offreLayout!=null){
			offreLayout.setOnClickListener(this);
			offreLayout.setOnTouchListener(this);
		}
		
		offreText = (TextView)getActivity().findViewById(R.id.offresText);
		if(offreText!=null)offreText.setTypeface(FontManager.TYPEFACE.getTypeface(getActivity(), "CLANOT-NEWS.OTF"));
		
		lastSearchLayout = (LinearLayout)getActivity().findViewById(R.id.lastSearchLayout);
		if(lastSearchLayout!=null){
			
			lastSearchLayout.setOnClickListener(this);
			lastSearchLayout.setOnTouchListener(this);
			
		}

		lastSearchText = (TextView)getActivity().findViewById(R.id.lastSearchText);
		if(lastSearchText!=null)lastSearchText.setTypeface(FontManager.TYPEFACE.getTypeface(getActivity(), "CLANOT-NEWS.OTF"));
		
		liveLayout = (LinearLayout)getActivity().findViewById(R.id.liveLayout);
		if(liveLayout!=null){
			
			liveLayout.setOnClickListener(this);
			liveLayout.setOnTouchListener(this);
			
		}

		liveText = (TextView)getActivity().findViewById(R.id.liveText);
		if(liveText!=null)liveText.setTypeface(FontManager.TYPEFACE.getTypeface(getActivity(), "CLANOT-NEWS.OTF"));
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Matching is by reference and the first match wins. A field left null in
		// onActivityCreated never equals the non-null tapped view, so it cannot match.
		if( v==infoButton) {
			// The Flurry event is logged before the listener is called, so it is recorded even if
			// the listener navigates away.
			FlurryAgent.logEvent("/mentions_legales");
			listener.onInfoClick();
		}
		else if(v==alerteButton) {
			listener.onAlerteClick();
		}
		else if(v==favorisButton) {
			listener.onFavorisClick();
		}
		else if(v==homeButton) {
			FlurryAgent.logEvent("/home_back");
			listener.onHomeClick();
		}
		else if(v==gdfLayout) {
			listener.onGdfClick();
		}
		else if(v==actuLayout) {
			listener.onActuClick();
		}
		else if(v==offreLayout) {
			// Only the offers entry passes an argument, always false from this menu.
			listener.onOffreClick(false);
		}
		else if(v == lastSearchLayout) {
			listener.onLastSearchClick();
		}
		else if(v == liveLayout) {
			listener.onLiveClick();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time, with a
			// message naming the activity, rather than later on the first tap.
			listener = (MenuFragmentListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MenuFragmentListener");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) { 


		// Returning false leaves the touch unconsumed, so the view's normal click handling still
		// runs.
		return false; 
	}
}
