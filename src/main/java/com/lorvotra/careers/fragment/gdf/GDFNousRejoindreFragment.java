/*
 * Page on joining the group. Its single button pushes GDFProcessusFragment onto MainActivity's
 * stack. onStart logs a Flurry event each time the page starts.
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

/**
 * Rubrique "Nous rejoindre" : mène au processus de recrutement.
 */
public class GDFNousRejoindreFragment extends Fragment implements View.OnClickListener {

	private LinearLayout processusButton;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/gdf_suez/nous_rejoindre");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.gdf_nous_rejoindre_titre).toString());
		((MainActivity)getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_gdf_nous_rejoindre, container, false);

		processusButton = (LinearLayout)v.findViewById(R.id.processusButton);
		processusButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		// processusButton is the only view registered with this listener in onCreateView. The
		// reference check still keeps any other view from pushing the process page.
		if (v == processusButton)
			((MainActivity)getActivity()).pushFragment(new GDFProcessusFragment());
	}
}
