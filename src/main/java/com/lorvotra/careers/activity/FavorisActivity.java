package com.lorvotra.careers.activity;

import com.lorvotra.careers.R;
import com.lorvotra.careers.fragment.favoris.FavorisFragment;

/**
 * Rubrique 3 : les offres favorites de l'utilisateur, sur le fond de la rubrique offres.
 */
public class FavorisActivity extends MainActivity {

	@Override
	protected void setupView() {
		super.setupView();
		setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_cyan));
		setupFragmentContainer(new FavorisFragment());
	}

	@Override
	protected void onResume() {
		// The rubric number is static and shared by all screens, so each one sets it again on
		// every resume.
		_currentRubric = 3;
		super.onResume();
	}
}
