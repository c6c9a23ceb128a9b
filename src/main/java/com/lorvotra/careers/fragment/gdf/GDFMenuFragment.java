/*
 * Landing menu of the group section. Seven layouts act as buttons and share this fragment as their
 * click listener. Each tap builds the fragment of its section and pushes it onto MainActivity. The
 * recruitment entry opens LetsConnectFragment from the actu package, not a gdf page. onStart logs
 * a Flurry landing event.
 */
package com.lorvotra.careers.fragment.gdf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.fragment.actu.LetsConnectFragment;

/**
 * Accueil de la rubrique du groupe : une entrée par rubrique de GDFActivity.
 */
public class GDFMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * The buttons are kept as fields so that onClick can tell the tapped view by reference.
	 */
	private RelativeLayout metierButton;
	private RelativeLayout nousRejoindreButton;
	private RelativeLayout valeursButton;
	private RelativeLayout portraitsButton;
	private RelativeLayout checkListButton;
	private RelativeLayout recrutementButton;
	private RelativeLayout conseilsButton;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/gdf_suez/landing");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.menu_gdf).toString());
		((MainActivity)getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_gdf_menu, container, false);

		metierButton = (RelativeLayout)v.findViewById(R.id.metierButton);
		nousRejoindreButton = (RelativeLayout)v.findViewById(R.id.nousRejoindreButton);
		valeursButton = (RelativeLayout)v.findViewById(R.id.valeursButton);
		portraitsButton = (RelativeLayout)v.findViewById(R.id.portraitsButton);
		checkListButton = (RelativeLayout)v.findViewById(R.id.checkListButton);
		recrutementButton = (RelativeLayout)v.findViewById(R.id.recrutementButton);
		conseilsButton = (RelativeLayout)v.findViewById(R.id.conseilsButton);

		// A button missing from these registrations would never reach onClick, so its tap would do
		// nothing.
		metierButton.setOnClickListener(this);
		nousRejoindreButton.setOnClickListener(this);
		valeursButton.setOnClickListener(this);
		portraitsButton.setOnClickListener(this);
		checkListButton.setOnClickListener(this);
		recrutementButton.setOnClickListener(this);
		conseilsButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Stays null for any view not matched below, so such a tap pushes nothing.
		Fragment newFragment = null;

		// Views are compared by identity against the fields set in onCreateView, not by id.
		if (v == metierButton)
			newFragment = new GDFMetierFragment();
		else if (v == nousRejoindreButton)
			newFragment = new GDFNousRejoindreFragment();
		else if (v == valeursButton)
			newFragment = new GDFValeurFragment();
		else if (v == portraitsButton)
			newFragment = new GDFPortraitFragment();
		else if (v == checkListButton)
			newFragment = new GDFCheckListFragment();
		else if (v == recrutementButton)
			newFragment = new LetsConnectFragment();
		else if (v == conseilsButton)
			newFragment = new GDFConseilFragment();

		// A new fragment instance is built on every tap, even for a section opened before.
		if (newFragment != null)
			((MainActivity)getActivity()).pushFragment(newFragment);
	}
}
