/*
 * Landing page for the values section with four buttons, each opening a detail pager on the
 * matching page. It sets the activity title and current fragment when its view is built, and logs
 * a landing event in onStart.
 */
package com.lorvotra.careers.fragment.gdf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;

public class GDFValeurFragment extends Fragment implements View.OnClickListener {
	
	private LinearLayout exigenceButton;
	private LinearLayout engagementButton;
	private LinearLayout audaceButton;
	private LinearLayout cohesionButton;
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/gdf_suez/nos_valeurs/landing");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		((MainActivity)this.getActivity()).setPageTitle(getResources().getText(R.string.gdf_nos_valeurs_titre).toString());
		((MainActivity)this.getActivity()).setCurrentFragment(this);
		
		View v = inflater.inflate(R.layout.fragment_gdf_valeurs, container, false);
		
		exigenceButton = (LinearLayout)v.findViewById(R.id.exigenceButton);
		exigenceButton.setOnClickListener(this);
		
		engagementButton = (LinearLayout)v.findViewById(R.id.engagementButton);
		engagementButton.setOnClickListener(this);
		
		audaceButton = (LinearLayout)v.findViewById(R.id.audaceButton);
		audaceButton.setOnClickListener(this);
		
		cohesionButton = (LinearLayout)v.findViewById(R.id.cohesionButton);
		cohesionButton.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onClick(View v) {
		
		// The indices 0 to 3 are the pager positions used by GDFValeurDetailFragment and the case
		// numbers in GDFValeurPageFragment, so this order must match theirs.
		if (v == exigenceButton)
			openDetail(0);
		else if (v == engagementButton)
			openDetail(1);
		else if (v == audaceButton)
			openDetail(2);
		else if (v == cohesionButton)
			openDetail(3);
	}

	/**
	 * Passes the index under the "position" key, which GDFValeurDetailFragment reads in onCreate.
	 * The new fragment is then handed to MainActivity.pushFragment for display.
	 */
	private void openDetail(int position)
	{
		GDFValeurDetailFragment f = new GDFValeurDetailFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		((MainActivity)this.getActivity()).pushFragment(f);
	}
}
