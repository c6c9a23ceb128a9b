/*
 * Page on the group's activities with one button. The button opens the matching-energy URL from
 * the init params outside the app, through an ACTION_VIEW intent. onStart logs a Flurry event.
 */
package com.lorvotra.careers.fragment.gdf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.singleton.InitParamsManager;

/**
 * Rubrique "Nos activités" : ouvre l'adresse des métiers (matchingEnergyUrl) des paramètres d'initialisation.
 */
public class GDFMetierFragment extends Fragment implements View.OnClickListener {

	private LinearLayout matchingButton;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/gdf_suez/nos_activites");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.gdf_metier_titre).toString());
		((MainActivity)getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_gdf_metier, container, false);

		matchingButton = (LinearLayout)v.findViewById(R.id.matchingButton);
		matchingButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == matchingButton) {
			// The URL is read from InitParamsManager on each tap, not cached. Uri.parse does not
			// check it, and startActivity throws ActivityNotFoundException if no app can handle
			// the intent.
			String url = InitParamsManager.getInstance().getInitParams(getActivity()).getMatchingEnergyUrl();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
}
