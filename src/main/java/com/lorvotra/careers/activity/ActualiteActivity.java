/*
 * Chooses which news-section fragment to show from a rubric and optional ids in the launching
 * intent, then places it in the container of the inflated activity layout. onCreate copies the
 * extras into fields before calling super. setupView adds the layout and calls init. init builds a
 * new fragment only when currentFragment is null. Otherwise it reattaches the fragment that
 * onSaveInstanceState stored under the key "current" and onRestoreInstanceState fetched back.
 */
package com.lorvotra.careers.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotra.careers.R;
import com.lorvotra.careers.fragment.actu.ActualiteALaUneFragment;
import com.lorvotra.careers.fragment.actu.ActualiteFragment;
import com.lorvotra.careers.fragment.actu.DetailActualiteALaUneFragment;
import com.lorvotra.careers.fragment.actu.LetsConnectFragment;
import com.lorvotra.careers.fragment.agenda.AgendaFragment;

public class ActualiteActivity extends MainActivity {

	/**
	 * A la une rubric
	 */
	public static final int RUBRIC_A_LA_UNE = 1;

	/**
	 * Agenda rubric
	 */
	public static final int RUBRIC_AGENDA = 2;

	/**
	 * emag rubric
	 */
	public static final int RUBRIC_EMAG = 3;

	/**
	 * Follow us rubric
	 */
	public static final int RUBRIC_FOLLOW_US = 4;


	/**
	 * Compared against the RUBRIC_ constants in init; any other value, including 0 when no extras
	 * arrive, falls to ActualiteFragment.
	 */
	private int rubric;
	private int idMois;
	private int idAgenda;
	private int idDetailActu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if ((getIntent() != null) && (getIntent().getExtras() != null)) {
			// The rubric extra is required whenever extras exist: if it is missing, unboxing null
			// throws NullPointerException.
			rubric = ((Integer) getIntent().getExtras().getSerializable("rubric")).intValue();

			// Each optional id defaults to -1, which init reads as absent. A present extra is
			// turned into a string and parsed, so Integer 12 and String "12" both give 12, while a
			// non-numeric value throws NumberFormatException.
			idMois = -1;
			if (getIntent().getExtras().get("idMois") != null)
				idMois = Integer.parseInt("" + getIntent().getExtras().getSerializable("idMois"));

			idAgenda = -1;
			if (getIntent().getExtras().get("idAgenda") != null)
				idAgenda = Integer.parseInt("" + getIntent().getExtras().getSerializable("idAgenda"));

			idDetailActu = -1;
			if (getIntent().getExtras().get("idDetailActu") != null)
				idDetailActu = Integer.parseInt("" + getIntent().getExtras().getSerializable("idDetailActu"));

		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the shown fragment lets a restored activity hand the same instance back to init
		// instead of building a new one.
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
		setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_rose));

		// Inflated with no parent, so match-parent layout params are set explicitly before it is
		// added to content.
		View view = LayoutInflater.from(this).inflate(R.layout.activity, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(view);

		// Runs after the layout is added, because init looks up fragment_container inside content.
		init();
	}

	protected void init() {
		View fragmentContainer = content.findViewById(R.id.fragment_container);

		if (fragmentContainer != null) {
			if (currentFragment == null) {
				Fragment fragment;
				Bundle args = new Bundle();

				switch (rubric) {
					case ActualiteActivity.RUBRIC_A_LA_UNE:
						// A detail id takes priority: with idDetailActu 7,
						// DetailActualiteALaUneFragment gets idDetailActu=7. Otherwise the list
						// fragment gets an empty bundle.
						if (idDetailActu != -1) {
							fragment = new DetailActualiteALaUneFragment();
							args.putInt("idDetailActu", idDetailActu);
						}
						else
							fragment = new ActualiteALaUneFragment();
						fragment.setArguments(args);
					break;

					case ActualiteActivity.RUBRIC_AGENDA:
						fragment = new AgendaFragment();
						// idMois wins over idAgenda. With both at -1, the agenda fragment gets an
						// empty bundle.
						if (idMois != -1)
							args.putInt("idMois", idMois);
						else if (idAgenda != -1)
							args.putInt("idAgenda", idAgenda);
						fragment.setArguments(args);
					break;

					case ActualiteActivity.RUBRIC_EMAG:
						// The emag case uses a factory method, and no arguments are set here.
						fragment = ActualiteFragment.emagFragment();
					break;

					case ActualiteActivity.RUBRIC_FOLLOW_US:
						fragment = new LetsConnectFragment();
					break;

					default:
						fragment = new ActualiteFragment();
					break;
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
		// Sets the inherited section marker to 5 before super.onResume runs.
		_currentRubric = 5;
		super.onResume();
	}

}
