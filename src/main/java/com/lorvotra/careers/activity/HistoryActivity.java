package com.lorvotra.careers.activity;

import com.lorvotra.careers.fragment.history.HistoryFragment;

/**
 * Rubrique 4 : les dernières recherches. La couleur du fond suit le fragment affiché
 * (orange pour la liste, cyan pour les résultats d'une recherche).
 */
public class HistoryActivity extends MainActivity implements ColorInterface {

	@Override
	protected void setupView() {
		super.setupView();
		setupFragmentContainer(new HistoryFragment());
	}

	@Override
	protected void onResume() {
		// Set on every resume, since the screen shown before may have changed the shared number.
		_currentRubric = 4;
		super.onResume();
	}

	@Override
	public void setColor(int color) {
		// The int is a drawable resource id passed to getDrawable, not a colour value.
		setBackgroundDrawable(getResources().getDrawable(color));
	}
}
