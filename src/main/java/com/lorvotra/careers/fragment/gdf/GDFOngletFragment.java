package com.lorvotra.careers.fragment.gdf;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorvotra.careers.ui.OngletGDF;

/**
 * Fragment à onglets : un seul onglet ouvert à la fois, son contenu affiché sous lui.
 */
public class GDFOngletFragment extends Fragment {

	/** Numéro de l'onglet ouvert, 0 si aucun */
	private int numOuvert;
	private ViewGroup containerOuvert;
	private OngletGDF ongletOuvert;

	/**
	 * Ouvre un onglet et ferme celui qui était ouvert ; un clic sur l'onglet ouvert le ferme.
	 * @param num le numéro de l'onglet
	 * @param containerId la vue qui reçoit le contenu de l'onglet
	 * @param layoutId le contenu de l'onglet
	 * @param onglet l'en-tête de l'onglet
	 */
	protected void manageOnglet(int num, int containerId, int layoutId, OngletGDF onglet) {
		// Computed before closing, because closing resets numOuvert to 0. Tab numbers must not be
		// 0, since 0 means no open tab.
		boolean dejaOuvert = (num == numOuvert);

		// Closes the open tab first, so at most one is open; a click on the open tab leaves none
		// open.
		if (numOuvert != 0) {
			containerOuvert.removeAllViews();
			ongletOuvert.close();
			numOuvert = 0;
		}

		if (!dejaOuvert) {
			// getView() must already exist, so call this only after onCreateView has returned.
			containerOuvert = (ViewGroup) getView().findViewById(containerId);
			LayoutInflater.from(getActivity()).inflate(layoutId, containerOuvert, true);
			ongletOuvert = onglet;
			ongletOuvert.open();
			numOuvert = num;
		}
	}
}
