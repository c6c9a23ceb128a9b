/*
 * Shows the live video screen layout and opens MenuActivity from its button. onCreateView only
 * inflates the shared item_live layout and wires the button. No video data is loaded, so the
 * title, text and image show whatever the layout defines.
 */
package com.lorvotra.careers.fragment.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvera.careers.MenuActivity;
import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.ui.DynamicImageView;
import com.lorvotra.careers.ui.HelveticaTextView;

public class LiveFragment extends Fragment implements View.OnClickListener{

	private LinearLayout layoutLiveVideo;
	private DynamicImageView videoImg;
	private HelveticaTextView videoTitle,videoText;
	private int idVideo;
	private RelativeLayout goToVideoButton;
	
	/**
	 * Init Main View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).setPageTitle(getResources().getText(
				R.string.live_titre).toString());
		((MainActivity) getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.item_live, container, false);
		layoutLiveVideo = (LinearLayout) v.findViewById(R.id.layoutLiveVideo);
		videoImg = (DynamicImageView) v.findViewById(R.id.videoImg);
		videoTitle = (HelveticaTextView) v.findViewById(R.id.videoTitle);
		videoText = (HelveticaTextView) v.findViewById(R.id.videoText);
		goToVideoButton = (RelativeLayout) v.findViewById(R.id.goToVideoButton);		
		// Registering this fragment as the listener routes button taps to onClick.
		goToVideoButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Only the video button is handled. A tap logs the same Flurry event as the archive detail
		// page and then starts MenuActivity.
		if(v==goToVideoButton)
		{
			FlurryAgent.logEvent("/jobxp/landing/btn_live", null);
			Intent intent = new Intent(this.getActivity(), MenuActivity.class);
			startActivity(intent);
		}
	}
}
