/*
 * Hosts the alert screens. A non-empty idAlerte extra opens that alert's results. Otherwise the
 * mail list or the push list is shown, chosen by a displayEmail flag that survives state saves. As
 * in the sibling activities, init reuses a restored fragment and builds a new one only when none
 * exists.
 */
package com.lorvotra.careers.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvotra.careers.R;
import com.lorvotra.careers.fragment.alertes.AlertesMailFragment;
import com.lorvotra.careers.fragment.alertes.AlertesPushFragment;
import com.lorvotra.careers.fragment.offre.OffreResultatFragment;

public class AlertesActivity extends OffreActivity {

	private String idAlerte;
	private boolean displayEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if ((getIntent() != null) && (getIntent().getExtras() != null)) {
			idAlerte = getIntent().getExtras().getString("idAlerte");
		}

		if (savedInstanceState != null) {
			// displayEmail is read only from saved state, so on a first launch it stays false and
			// the push list is shown.
			displayEmail = savedInstanceState.getBoolean("displayEmail");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("displayEmail", displayEmail);
		getSupportFragmentManager().putFragment(outState, "current", currentFragment);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "current");
		init();
	}

	@Override
	protected void setupView() {
		super.setupView();
	}

	@Override
	protected void init() {
		View fragmentContainer = content.findViewById(R.id.fragment_container);

		if (fragmentContainer != null) {
			if (currentFragment == null) {
				Fragment fragment;
				// An empty idAlerte string counts as absent, the same as null.
				if (idAlerte != null && idAlerte.length() > 0) {
					// navigation from an alert push notif.
					OffreResultatFragment mFragment = new OffreResultatFragment();
					Bundle args = new Bundle();
					// The results fragment gets the alert id to open along with the noModification
					// flag.
					args.putBoolean("noModification", true);
					args.putString("pushAlertIdToOpen", idAlerte);
					mFragment.setArguments(args);
					fragment = mFragment;
				} else if (displayEmail) {
					fragment = new AlertesMailFragment();
				} else {
					fragment = new AlertesPushFragment();
				}

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_container, fragment);
				ft.commit();
			}
			else {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_container, currentFragment);
				ft.commit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Here the marker 6 is set after super.onResume, unlike in the other activities.
		_currentRubric = 6;
	}

	/**
	 * Reloads the list only when the push-alert fragment is the one currently shown; otherwise it
	 * does nothing.
	 */
	public void refreshPushALertList() {
		if (currentFragment instanceof AlertesPushFragment)
		{
			((AlertesPushFragment)currentFragment).displayAlerts();
		}
	}
}
