package com.lorvotra.careers.fragment.favoris;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.ListFavorisAdapter;
import com.lorvotra.careers.bean.Offre;
import com.lorvotra.careers.fragment.offre.OffreDetailPageFragment;
import com.lorvotra.careers.singleton.FavorisManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Mes favoris : les offres gardées par l'utilisateur, sous la date de leur ajout ou sous leur note.
 * Un appui ouvre le détail de l'offre ; en mode édition, les offres cochées sont retirées des favoris.
 */
public class FavorisFragment extends Fragment implements View.OnClickListener, ListFavorisAdapter.ListFavorisListener {

	/** Tri par date d'ajout, la plus récente d'abord (en-têtes de date de ListFavorisAdapter) */
	private static final int ORDER_DATE = 0;

	/** Tri par note, la meilleure d'abord, les offres sans note à la fin (en-têtes d'étoiles) */
	private static final int ORDER_NOTE = 2;

	/** Jour d'ajout : une date d'en-tête par jour */
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

	private LinearLayout dateButton;
	private LinearLayout noteButton;
	private ListView favorisList;
	private TextView noneText;
	private LinearLayout delLayout;
	private LinearLayout delButton;
	private LinearLayout validButton;

	private ListFavorisAdapter adapter;
	/**
	 * Kept across displayFavoris calls, so deleting favorites keeps the chosen order. It is passed
	 * unchanged to ListFavorisAdapter, so it must be one of the two ORDER_ constants.
	 */
	private int currentOrder = ORDER_DATE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setPageTitle(getResources().getText(R.string.favoris_titre).toString());
		((MainActivity) getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_favoris, container, false);

		dateButton = (LinearLayout) v.findViewById(R.id.dateButton);
		dateButton.setOnClickListener(this);
		noteButton = (LinearLayout) v.findViewById(R.id.noteButton);
		noteButton.setOnClickListener(this);
		favorisList = (ListView) v.findViewById(R.id.favorisList);
		noneText = (TextView) v.findViewById(R.id.noneText);
		delLayout = (LinearLayout) v.findViewById(R.id.delLayout);
		delButton = (LinearLayout) v.findViewById(R.id.delButton);
		delButton.setOnClickListener(this);
		validButton = (LinearLayout) v.findViewById(R.id.validButton);
		validButton.setOnClickListener(this);

		displayFavoris();
		return v;
	}

	/**
	 * Affiche les favoris dans l'ordre choisi, hors mode édition.
	 */
	private void displayFavoris() {
		// Reloaded on every display, so removals made from validButton show at once.
		List<Offre> favoris = FavorisManager.getInstance().getAllFavoris(getActivity());
		noneText.setVisibility(favoris.isEmpty() ? View.VISIBLE : View.GONE);
		favorisList.setVisibility(favoris.isEmpty() ? View.GONE : View.VISIBLE);
		// The edit bar is hidden for an empty list, since there is nothing to delete.
		delLayout.setVisibility(favoris.isEmpty() ? View.GONE : View.VISIBLE);
		// Always leaves edit mode; the new adapter below starts with no selection.
		validButton.setVisibility(View.GONE);
		delButton.setVisibility(View.VISIBLE);
		dateButton.setSelected(currentOrder == ORDER_DATE);
		noteButton.setSelected(currentOrder == ORDER_NOTE);

		adapter = new ListFavorisAdapter(getActivity(), getOrderedList(favoris), currentOrder, this);
		favorisList.setAdapter(adapter);
	}

	/**
	 * Construit la liste de l'adapter : un en-tête (Long) devant chaque groupe d'offres, la date d'ajout
	 * pour le tri par date, la note (-1 sans note) pour le tri par note.
	 * 
	 * @param favoris
	 * 			les favoris, les plus récents d'abord
	 * @return les en-têtes et les offres, dans l'ordre d'affichage
	 */
	private List<Object> getOrderedList(List<Offre> favoris) {
		// Copied so that sorting does not reorder the list returned by getAllFavoris.
		List<Offre> offres = new ArrayList<Offre>(favoris);
		if (currentOrder == ORDER_NOTE) {
			// Tri stable : à note égale, l'offre la plus récente reste devant
			Collections.sort(offres, new Comparator<Offre>() {
				@Override
				public int compare(Offre o1, Offre o2) {
					// o2 before o1 puts the best note first. The -1 given to offers without a note
					// sorts them after any non-negative note.
					return getNote(o2) - getNote(o1);
				}
			});
		}

		List<Object> orderedList = new ArrayList<Object>();
		String lastGroup = null;
		for (Offre o : offres) {
			// The header holds the note, or the add time in milliseconds as read by new Date.
			long header = (currentOrder == ORDER_NOTE) ? getNote(o) : o.getDateOffset();
			// Grouping key: the note, or the yyyyMMdd day. Offers added at 09:00 and 18:00 on the
			// same day share one header holding the first offer's time.
			String group = (currentOrder == ORDER_NOTE) ? String.valueOf(header) : dayFormat.format(new Date(header));
			// A header is added only when the key differs from the previous offer's. Groups
			// therefore rely on the list being ordered by that key.
			if (!group.equals(lastGroup)) {
				orderedList.add(Long.valueOf(header));
				lastGroup = group;
			}
			orderedList.add(o);
		}
		return orderedList;
	}

	/**
	 * @return la note de l'offre, -1 si elle n'en a pas
	 */
	private static int getNote(Offre o) {
		return o.getHasNote() ? o.getNote() : -1;
	}

	@Override
	public void onClick(View v) {
		// Either order button rebuilds the list, which also leaves edit mode.
		if (v == dateButton || v == noteButton) {
			currentOrder = (v == dateButton) ? ORDER_DATE : ORDER_NOTE;
			displayFavoris();
		} else if (v == delButton) {
			// Edit mode keeps the same adapter and its items; only the buttons change.
			adapter.setEditMode(true);
			adapter.notifyDataSetChanged();
			validButton.setVisibility(View.VISIBLE);
			delButton.setVisibility(View.GONE);
		} else if (v == validButton) {
			// Removes each checked offer; displayFavoris then reloads the list and leaves edit
			// mode.
			for (Offre o : adapter.getSelectedList()) {
				FavorisManager.getInstance().removeFavoris(getActivity(), o);
			}
			displayFavoris();
		}
	}

	@Override
	public void onItemSelect(Offre offre) {
		OffreDetailPageFragment f = new OffreDetailPageFragment();
		Bundle args = new Bundle();
		// The offer itself goes in currentOffre, and position is -1 instead of a list index.
		args.putInt("position", -1);
		args.putSerializable("currentOffre", offre);
		f.setArguments(args);
		((MainActivity) getActivity()).pushFragment(f);
	}
}
