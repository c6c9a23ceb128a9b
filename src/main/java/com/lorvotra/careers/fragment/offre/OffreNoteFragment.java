/*
 * Lets the user rate a job offer from zero to five stars and attach a free-text comment, then
 * stores or deletes that note through FavorisManager. onCreate works out which Offre to edit and
 * whether it is already a favourite, preferring the stored favourite instance so edits land on the
 * object FavorisManager saves. onCreateView wires the buttons and prefills an existing note, and
 * onClick updates nbStars, with refreshStars repainting the stars. Saving an offer that is not yet
 * a favourite adds it to the favourites, and both save and delete pop the back stack on success.
 */
package com.lorvotra.careers.fragment.offre;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.bean.Offre;
import com.lorvotra.careers.singleton.FavorisManager;
import com.lorvotra.careers.singleton.OffreManager;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.utils.FontManager;

import java.util.ArrayList;
import java.util.List;

public class OffreNoteFragment extends Fragment implements View.OnClickListener, MainActivity.KeyboardFragment {

	private Button star1Button;
	private Button star2Button;
	private Button star3Button;
	private Button star4Button;
	private Button star5Button;

	private EditText edittext;

	private LinearLayout saveButton;
	private LinearLayout delButton;

	private Drawable starOn;
	private Drawable starOff;

	/**
	 * Index into OffreManager's list, or -1 when the offer is passed whole under the
	 * "currentOffre" argument.
	 */
	private int position;
	private Offre currentOffre;
	
	/**
	 * True when currentOffre is the instance held by FavorisManager; it decides whether saving
	 * rewrites all favourites or adds a new one.
	 */
	private boolean isInFavoris;

	/**
	 * Current rating, 0 to 5; 0 means no star is selected.
	 */
	private int nbStars = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// getInt gives 0 when the key is missing, so a missing position selects the first
			// offer rather than taking the -1 branch.
			position = getArguments().getInt("position");

			if (position != -1) {

				Offre o = OffreManager.getInstance().getOffreAtIndexWithoutButton(position);
				// Swaps in the favourite copy when one exists, so note changes are made on the
				// object that saveAllFavoris writes out.
				currentOffre = FavorisManager.getInstance().getOfferInFavoris(getActivity(), o);

				if (currentOffre == null) {
					isInFavoris = false;
					currentOffre = o;
				} else {
					isInFavoris = true;
				}
			} else {
				currentOffre = (Offre) getArguments().getSerializable("currentOffre");
				isInFavoris = FavorisManager.getInstance().isOfferInFavoris(getActivity(), currentOffre);
				if (isInFavoris) currentOffre = FavorisManager.getInstance().getOfferInFavoris(getActivity(), currentOffre);
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setPageTitle(getResources().getText(R.string.offre_note_titre).toString());
		((MainActivity) getActivity()).setCurrentFragment(this);
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_offre_note, container, false);
		starOn = getActivity().getResources().getDrawable(R.drawable.etoile_big_on);
		starOff = getActivity().getResources().getDrawable(R.drawable.etoile_big_off);

		star1Button = (Button) v.findViewById(R.id.star1Button);
		star1Button.setOnClickListener(this);

		star2Button = (Button) v.findViewById(R.id.star2Button);
		star2Button.setOnClickListener(this);

		star3Button = (Button) v.findViewById(R.id.star3Button);
		star3Button.setOnClickListener(this);

		star4Button = (Button) v.findViewById(R.id.star4Button);
		star4Button.setOnClickListener(this);

		star5Button = (Button) v.findViewById(R.id.star5Button);
		star5Button.setOnClickListener(this);

		edittext = (EditText) v.findViewById(R.id.edittext);
		edittext.setTypeface(FontManager.TYPEFACE.getTypeface(getActivity(), getActivity().getResources().getString(R.string.font_normal)));

		delButton = (LinearLayout) v.findViewById(R.id.delButton);
		delButton.setOnClickListener(this);

		saveButton = (LinearLayout) v.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);

		// Any touch on the activity's content hides the keyboard; returning false leaves the event
		// unconsumed, so other views still receive it.
		getActivity().getWindow().getDecorView().findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		// Only a stored favourite that has a note is prefilled; otherwise there is no note to
		// delete, so the delete button is disabled.
		if (isInFavoris && currentOffre.getHasNote()) {
			nbStars = currentOffre.getNote();
			edittext.setText(currentOffre.getComment());
			refreshStars();
		}
		else
		{
			delButton.setEnabled(false);
		}
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener sits on the activity's view and refers to this fragment, so it is cleared
		// when the fragment is destroyed.
		getActivity().getWindow().getDecorView().findViewById(android.R.id.content).setOnTouchListener(null);
	}

	@Override
	public void onClick(final View v) {
		if (v == star1Button) {
			hideKeyboard();
			// Tapping the first star again while it alone is lit clears the rating to 0; the other
			// stars always set their exact value.
			if (nbStars != 1) {
				nbStars = 1;
			} else {
				nbStars = 0;
			}
			refreshStars();
		} else if (v == star2Button) {
			hideKeyboard();
			nbStars = 2;
			refreshStars();
		} else if (v == star3Button) {
			hideKeyboard();
			nbStars = 3;
			refreshStars();
		} else if (v == star4Button) {
			hideKeyboard();
			nbStars = 4;
			refreshStars();
		} else if (v == star5Button) {
			hideKeyboard();
			nbStars = 5;
			refreshStars();
		}
		else if(v == delButton){
			hideKeyboard();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.app_name)
			.setMessage(R.string.offre_note_conf_text)
			.setNegativeButton(R.string.non, null)
			.setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The note is cleared on the same Offre object; for a favourite,
					// saveAllFavoris persists the change, while a non-favourite has nothing
					// stored, so success is assumed.
					currentOffre.setHasNote(false);
					currentOffre.setNote(0);
					currentOffre.setComment("");
					boolean success;
					if(isInFavoris)
						success = FavorisManager.getInstance().saveAllFavoris(getActivity());
					else
						success = true;

					if(success){
						((MainActivity)getActivity()).showMessage(getActivity().getResources().getString(R.string.offre_note_del));
						getActivity().getSupportFragmentManager().popBackStack();
					}
					else
					{
						((MainActivity)getActivity()).showMessage(getActivity().getResources().getString(R.string.offre_note_del_error));
					}
				}
			}).show();
		} else if (v == saveButton) {
			hideKeyboard();
			// A note needs at least one star or a non-blank comment; whitespace-only text counts
			// as empty, though a saved comment keeps its spaces.
			if (nbStars == 0 && edittext.getText().toString().trim().length() == 0) {
				new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
				.setMessage(R.string.offre_note_empty)
				.setNeutralButton(R.string.ok, null).show();
			} 			
			
			else {
				FlurryAgent.logEvent("/offres/note/enregistrement");

				currentOffre.setHasNote(true);
				currentOffre.setNote(nbStars);
				currentOffre.setComment(edittext.getText().toString());
				boolean success;
				if (isInFavoris) {
					success = FavorisManager.getInstance().saveAllFavoris(getActivity());
				} else {
					// An offer not yet in favourites is added along with its note, so the user is
					// told about both the note and the new favourite.
					success = FavorisManager.getInstance().addFavoris(getActivity(), currentOffre);
				}
				if (success) {

					if(isInFavoris) {
						((MainActivity) getActivity()).showMessage(getActivity().getResources().getString(R.string.offre_note_add));
					} else {
						List<String> message = new ArrayList<String>();
						message.add(getActivity().getResources().getString(R.string.offre_note_add));
						message.add(getActivity().getResources().getString(R.string.offre_favoris_add));
						MainActivity.showMessage(message);
					}

					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					((MainActivity) getActivity()).showMessage(getActivity().getResources().getString(R.string.offre_note_add_error));
				}
			}
		}
	}

	/**
	 * Resets every star to off, then lights the first nbStars; e.g. nbStars 3 lights stars 1 to 3
	 * and leaves 4 and 5 off, and 0 leaves all off.
	 */
	private void refreshStars() {
		Utils.setBackgroundDrawable(star1Button, starOff);
		Utils.setBackgroundDrawable(star2Button, starOff);
		Utils.setBackgroundDrawable(star3Button, starOff);
		Utils.setBackgroundDrawable(star4Button, starOff);
		Utils.setBackgroundDrawable(star5Button, starOff);

		if (nbStars >= 1) {
			Utils.setBackgroundDrawable(star1Button, starOn);
		}

		if (nbStars >= 2) {
			Utils.setBackgroundDrawable(star2Button, starOn);
		}

		if (nbStars >= 3) {
			Utils.setBackgroundDrawable(star3Button, starOn);
		}

		if (nbStars >= 4) {
			Utils.setBackgroundDrawable(star4Button, starOn);
		}

		if (nbStars >= 5) {
			Utils.setBackgroundDrawable(star5Button, starOn);
		}

	}

	@Override
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}

}
