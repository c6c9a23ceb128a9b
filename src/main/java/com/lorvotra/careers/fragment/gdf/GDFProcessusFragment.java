/*
 * Recruitment-process page made of four tabs and a video button. Each tab click is passed to the
 * inherited manageOnglet with the tab's number, a container id, a layout id and the tab view. A
 * Flurry event is logged in onStart and again when the video link is opened in an external viewer.
 */
package com.lorvotra.careers.fragment.gdf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.ui.OngletGDF;

public class GDFProcessusFragment extends GDFOngletFragment implements View.OnClickListener {
	
	private OngletGDF onglet1;
	private OngletGDF onglet2;
	private OngletGDF onglet3;
	private OngletGDF onglet4;
	
	private LinearLayout videoButton;
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/gdf_suez/processus_recrutement");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((MainActivity)this.getActivity()).setPageTitle(getResources().getText(R.string.gdf_processus_titre).toString());
		((MainActivity)this.getActivity()).setCurrentFragment(this);
		
		View v = inflater.inflate(R.layout.fragment_gdf_processus, container, false);
		
		onglet1 = (OngletGDF)v.findViewById(R.id.onglet1);
		onglet1.setOnClickListener(this);
		
		onglet2 = (OngletGDF)v.findViewById(R.id.onglet2);
		onglet2.setOnClickListener(this);
		
		onglet3 = (OngletGDF)v.findViewById(R.id.onglet3);
		onglet3.setOnClickListener(this);
		
		onglet4 = (OngletGDF)v.findViewById(R.id.onglet4);
		onglet4.setOnClickListener(this);
		
		videoButton = (LinearLayout)v.findViewById(R.id.videoButton);
    	videoButton.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onClick(View v) {

		// Tab n always uses fragment_container_n and fragment_gdf_processus_n. Adding a tab means
		// adding the view, both resources and a branch here, with its number and resources kept
		// paired.
		if (v == onglet1)
		{
			manageOnglet(1, R.id.fragment_container_1, R.layout.fragment_gdf_processus_1, onglet1);
		}
		else if (v == onglet2)
		{
			manageOnglet(2, R.id.fragment_container_2, R.layout.fragment_gdf_processus_2, onglet2);
		}
		else if (v == onglet3)
		{
			manageOnglet(3, R.id.fragment_container_3, R.layout.fragment_gdf_processus_3, onglet3);
		}
		else if (v == onglet4)
		{
			manageOnglet(4, R.id.fragment_container_4, R.layout.fragment_gdf_processus_4, onglet4);
		}
		else if (v == videoButton)
		{
			FlurryAgent.logEvent("/gdf_suez/processus_recrutement/btn_voir_video");
			
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.gdf_processus_video))));
		}
	}
}
