/*
 * Fixed advice page. It sets the activity title, registers itself as the current fragment and
 * inflates a layout with no listeners. onStart logs a Flurry event each time the page starts.
 */
package com.lorvotra.careers.fragment.gdf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;

/**
 * Rubrique "Conseils" : page de conseils aux candidats.
 */
public class GDFConseilFragment extends Fragment {

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/gdf_suez/conseils");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.gdf_conseils_titre).toString());
		((MainActivity)getActivity()).setCurrentFragment(this);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_gdf_conseil, container, false);
	}
}
