/*
 * Hosts the job-offer screens in a single fragment container and picks which fragment to show
 * first from the launching intent: an offer detail, the keyword page, the criteria page or the
 * result list. Intent extras are read and saved state is restored before the superclass creation
 * runs. On restore, the inherited currentFragment is fetched back from the fragment manager and
 * init() puts it back in the container instead of building a new one. The region and other
 * criteria lists are only held here, through getters and setters, and survive recreation through
 * the instance-state bundle.
 */
package com.lorvotra.careers.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.Critere;
import com.lorvotra.careers.fragment.offre.OffreCritereFragment;
import com.lorvotra.careers.fragment.offre.OffreDetailPageFragment;
import com.lorvotra.careers.fragment.offre.OffreKeywordFragment;
import com.lorvotra.careers.fragment.offre.OffreResultatFragment;
import com.lorvotra.careers.singleton.CritereSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The Offer activity
 */
public class OffreActivity extends MainActivity {

	/**
	 * The current Region criteria
	 */
	private ArrayList<Critere> currentRegionCritere;
	/**
	 * The current Other criteria
	 */
	private ArrayList<Critere> currentAutreCritere;

	/**
	 * Callback used to react to back button
	 */
	public interface BackPressedListener {
		/**
		 * Called by the activity's onBackPressed on the current fragment, if it implements this,
		 * before the default back handling runs.
		 */
		public void onbackPressed();
	}

	/**
	 * Is it result page ?
	 */
	private boolean goToResult;

	/**
	 * Is it the keyword page ?
	 */
	private boolean displayKeywords;

	/**
	 * The id of offer to display
	 */
	private String idOffre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Intent extras are read before super.onCreate, so these fields are already set when the
		// superclass creation runs.
		if (getIntent() != null && getIntent().getExtras() != null) {
			goToResult = getIntent().getExtras().getBoolean("goToResult");
			displayKeywords = getIntent().getExtras().getBoolean("displayKeywords");
			idOffre = getIntent().getExtras().getString("idOffre");
		}

		// Saved state wins over the intent for displayKeywords; goToResult and idOffre are taken
		// only from the intent.
		if (savedInstanceState != null) {
			currentRegionCritere = (ArrayList<Critere>) savedInstanceState.getSerializable("currentRegionCritere");
			currentAutreCritere = (ArrayList<Critere>) savedInstanceState.getSerializable("currentAutreCritere");
			displayKeywords = savedInstanceState.getBoolean("displayKeywords");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("currentRegionCritere", currentRegionCritere);
		outState.putSerializable("currentAutreCritere", currentAutreCritere);
		outState.putBoolean("displayKeywords", displayKeywords);
		// Stores a reference to the shown fragment so onRestoreInstanceState can fetch it back
		// under the same "current" key.
		getSupportFragmentManager().putFragment(outState, "current", currentFragment);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring currentFragment before init() makes init re-attach that fragment rather than
		// building the first screen again.
		currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "current");
		init();
	}

	@Override
	protected void setupView() {
		super.setupView();
		// Color
		setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_cyan));

		// Xml
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(contentView);

		// INITS
		init();
	}

	protected void init() {
		// Does nothing when the inflated layout has no fragment_container.
		if (content.findViewById(R.id.fragment_container) != null) {

			if (currentFragment == null) {
				Fragment offre = null;
				if (!goToResult) {
					// An empty id counts as absent: with idOffre "" and displayKeywords false, the
					// criteria fragment is shown.
					if (idOffre != null && idOffre.length() > 0) {
						OffreDetailPageFragment detail = new OffreDetailPageFragment();
						Bundle bundle = new Bundle();
						bundle.putString("idOffre", idOffre);
						// Position -1 is passed with the id to the detail fragment.
						bundle.putInt("position", -1);
						detail.setArguments(bundle);
						offre = detail;
					} else if (displayKeywords) {
						offre = new OffreKeywordFragment();
					} else {
						offre = new OffreCritereFragment();
					}

				} else {
					// Shared criteria are reset before the result list opens with FromHome set to
					// true.
					CritereSingleton.getInstance().resetCritere();
					Bundle bundle = new Bundle();
					bundle.putBoolean("FromHome", true);
					OffreResultatFragment resultFragment = new OffreResultatFragment();
					resultFragment.setArguments(bundle);
					offre = resultFragment;
				}
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, offre);
				transaction.commit();
			} else {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// Re-attaches the fragment restored in onRestoreInstanceState.
				transaction.replace(R.id.fragment_container, currentFragment);
				transaction.commit();
			}

		}

	}

	@Override
	protected void onResume() {
		// The rubric index is set before super.onResume so the superclass sees 2 while resuming.
		_currentRubric = 2;
		super.onResume();
	}

	@Override
	public void onClick(View view) {

		super.onClick(view);
	}

	/**
	 *     getter to current regional criteria
	 * @return
	 * list of criteria
	 */
	public List<Critere> getCurrentRegionCritere() {
		// Returns the stored list itself; it is null until set or restored.
		return currentRegionCritere;
	}

	/**
	 *     setter to current regional criteria
	 * @param currentSousCritere
	 * list of criteria
	 */
	public void setCurrentRegionCritere(ArrayList<Critere> currentSousCritere) {
		this.currentRegionCritere = currentSousCritere;
	}

	/**
	 *     getter to current Other criteria
	 * @return
	 * list of criteria
	 */
	public List<Critere> getCurrentAutreCritere() {
		return currentAutreCritere;
	}

	/**
	 *     setter to current Other criteria
	 * @param currentAutreCritere
	 * list of criteria
	 */
	public void setCurrentAutreCritere(ArrayList<Critere> currentAutreCritere) {
		this.currentAutreCritere = currentAutreCritere;
	}

	/**
	 * Notify the current fragment of the back button press
	 */
	@Override
	public void onBackPressed() {
		// The fragment is told first, and super.onBackPressed runs whether or not it listens.
		if (currentFragment != null && currentFragment instanceof BackPressedListener) {
			((BackPressedListener) currentFragment).onbackPressed();
		}
		super.onBackPressed();
	}

	/**
	 * Set whether the keyword page is displayed
	 * @param displayKeywords
	 * true to display the keyword page
	 */
	public void setDisplayKeywords(boolean displayKeywords) {
		// Takes effect only on a later init() while currentFragment is null, or after recreation,
		// since onSaveInstanceState saves it.
		this.displayKeywords = displayKeywords;
	}
}
