/*
 * Runs the job-offer criteria screen. Six criterion buttons either stand open as a menu or
 * collapse so that one criterion's list can be edited in critereList. Edits go to the list held by
 * currentAdapter, and saveNewSelection writes them back to CritereSingleton only when the user
 * validates or switches to another criterion. While a list is open, each change sends server
 * requests through OdsManager: doNbOffersCritereRequest asks for one count per list item, and
 * doNbGlobalOffersRequest asks for a single total. Each kind of request is tracked in its own task
 * field, so a newer request cancels the older one of the same kind. The search, keyword and delete
 * buttons hand off to other fragments or reset the singleton.
 */
package com.lorvotra.careers.fragment.offre;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.activity.OffreActivity;
import com.lorvotra.careers.adapter.ListCritereAdapter;
import com.lorvotra.careers.bean.Alert;
import com.lorvotra.careers.bean.Critere;
import com.lorvotra.careers.bean.ODSCritere;
import com.lorvotra.careers.singleton.AlertManager;
import com.lorvotra.careers.singleton.CritereSingleton;
import com.lorvotra.careers.ui.OffreCriteriaButton;
import com.lorvotra.careers.ui.OffreMenuButton;
import com.lorvotra.careers.ui.listener.OffreMenuButtonListener;
import com.lorvotra.careers.utils.GdfLog;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.ods.RequestResult;
import com.teldatec.utils.widget.TextViewTypeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes its own clicks, the open and close animation callbacks of the OffreMenuButton instances,
 * and item taps from ListCritereAdapter; all three routes change the same state fields declared
 * below.
 */
public class OffreCritereFragment extends Fragment implements View.OnClickListener, OffreMenuButtonListener,
		ListCritereAdapter.ListCritereListener {

	// ---- INTERFACE ----//
	protected LinearLayout validButton;
	protected Button delButton;
	protected Button delEditionButton;
	protected LinearLayout searchButton;

	/**
	 * Opens the keyword screen instead of a criterion list.
	 */
	protected OffreCriteriaButton menuKeywordButton;

	/**
	 * The six criterion buttons. onCreateView gives each one a tag from 1 to 6, and
	 * initCritereButton maps the tag back to the button, so the tags and the switch cases must
	 * stay in step.
	 */
	protected OffreMenuButton langueButton;
	protected OffreMenuButton contratButton;
	protected OffreMenuButton formationButton;
	protected OffreMenuButton experienceButton;
	protected OffreMenuButton domaineButton;
	protected OffreMenuButton lieuButton;
	/**
	 * Shows the list of currentAdapter for the criterion being edited.
	 */
	protected ListView critereList;
	/**
	 * editCritereLayout and validLayout are visible while one criterion is being edited;
	 * searchLayout is visible while the menu is open. The animation callbacks switch between these
	 * states.
	 */
	protected LinearLayout editCritereLayout;
	protected LinearLayout validLayout;
	protected LinearLayout searchLayout;

	protected TextViewTypeface formTitre;
	protected TextView searchButtonText;
	/**
	 * Total of matching offers from doNbGlobalOffersRequest; it shows "-" while a request is
	 * pending or after an error.
	 */
	protected TextViewTypeface nbTotalOffreTxt;

	// ---- VARIABLES ----//
	private boolean critereMenuOpen = true;
	/**
	 * True from the start of an open or close animation until onOpenAnimationEnd or
	 * onCloseAnimationEnd; onClick ignores criterion and validate taps meanwhile. critereMenuOpen,
	 * above, is true while all buttons stand open as a menu, and false once selectMenuButton
	 * collapses them to edit one list.
	 */
	private boolean isMoving = false;

	/**
	 * Holds the tag, 1 to 6, of the last tapped criterion button. Together with currentAdapter it
	 * lets initCritereButton restore the open criterion when onCreateView runs again on this
	 * instance.
	 */
	protected int currentMenuButtonTag; // Used when switching fragments
	protected OffreMenuButton currentMenuButton;
	/**
	 * The list being edited; its items reach CritereSingleton only through saveNewSelection.
	 */
	protected ListCritereAdapter currentAdapter;
	/**
	 * Pending per-item count request; cancelNbOffersRequest and each new doNbOffersCritereRequest
	 * cancel it, and a successful answer clears it.
	 */
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentRequestTask;
	/**
	 * Pending total request, kept apart so that cancelling per-item counts does not touch it, and
	 * the other way round.
	 */
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentGlobalTask;

	/** Push Notifications **/
	private Alert pushAlert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// A push-notification Alert in the arguments puts the screen into alert mode:
			// searchButtonText changes, and a search also updates that alert through AlertManager.
			pushAlert = (Alert) getArguments().getSerializable("pushAlert");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs a screen-view analytics event on each start.
		FlurryAgent.logEvent("/offres/recherche/criteres");
	}

	// ================================================================================
	// FRAGMENT
	// ================================================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setPageTitle(getResources().getText(R.string.offre_titre).toString());
		((MainActivity) getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_offre_critere, container, false);

		menuKeywordButton = (OffreCriteriaButton) v.findViewById(R.id.menuKeywordButton);
		menuKeywordButton.setOnClickListener(this);

		validLayout = (LinearLayout) v.findViewById(R.id.validLayout);
		validButton = (LinearLayout) v.findViewById(R.id.validButton);
		validButton.setOnClickListener(this);

		delEditionButton = (Button) v.findViewById(R.id.delEditionButton);
		delEditionButton.setOnClickListener(this);

		searchLayout = (LinearLayout) v.findViewById(R.id.searchLayout);
		searchButton = (LinearLayout) v.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);

		searchButtonText = (TextView) v.findViewById(R.id.searchButtonText);
		if (pushAlert != null) {
			searchButtonText.setText(getResources().getString(R.string.offre_save_voir));
		}

		delButton = (Button) v.findViewById(R.id.delButton);
		delButton.setOnClickListener(this);

		editCritereLayout = (LinearLayout) v.findViewById(R.id.editCritereLayout);

		critereList = (ListView) v.findViewById(R.id.critereList);

		formTitre = (TextViewTypeface) v.findViewById(R.id.formTitre);
		nbTotalOffreTxt = (TextViewTypeface) v.findViewById(R.id.nbTotalOffreTxt);
		// Placeholder until the first total-count answer arrives.
		nbTotalOffreTxt.setText("-");

		langueButton = (OffreMenuButton) v.findViewById(R.id.langueButton);
		langueButton.setOnClickListener(this);
		langueButton.setListener(this);
		// Tags are boxed Integers that onClick reads back; experienceButton gets 6 and
		// domaineButton 4, matching the cases in initCritereButton.
		langueButton.setTag(1);
		contratButton = (OffreMenuButton) v.findViewById(R.id.contratButton);
		contratButton.setOnClickListener(this);
		contratButton.setListener(this);
		contratButton.setTag(2);
		formationButton = (OffreMenuButton) v.findViewById(R.id.formationButton);
		formationButton.setOnClickListener(this);
		formationButton.setListener(this);
		formationButton.setTag(3);
		experienceButton = (OffreMenuButton) v.findViewById(R.id.experienceButton);
		experienceButton.setOnClickListener(this);
		experienceButton.setListener(this);
		experienceButton.setTag(6);
		domaineButton = (OffreMenuButton) v.findViewById(R.id.domaineButton);
		domaineButton.setOnClickListener(this);
		domaineButton.setListener(this);
		domaineButton.setTag(4);
		lieuButton = (OffreMenuButton) v.findViewById(R.id.lieuButton);
		lieuButton.setOnClickListener(this);
		lieuButton.setListener(this);
		lieuButton.setTag(5);

		// Initialisation des données
		initCritereButton();

		return v;
	}

	/**
	 * Fills each button's summary text from the saved selections in CritereSingleton. It then
	 * either fetches the total or, if a criterion was open when the view was last built, restores
	 * that editing state.
	 */
	private void initCritereButton() {
		langueButton.initWithSelectedText(getActivity(), CritereSingleton.getInstance().getSelectedLangueValues());
		contratButton.initWithSelectedText(getActivity(), CritereSingleton.getInstance().getSelectedContratValues());
		domaineButton.initWithSelectedText(getActivity(), CritereSingleton.getInstance().getSelectedDomaineValues());
		lieuButton.initWithSelectedText(getActivity(), CritereSingleton.getInstance().getSelectedZoneGeoValues());
		experienceButton
				.initWithSelectedText(getActivity(), CritereSingleton.getInstance().getSelectedExperienceValues());
		formationButton
				.initWithSelectedText(getActivity(), CritereSingleton.getInstance().getSelectedFormationValues());

		// critereMenuOpen false here means a criterion was open when the view was rebuilt. It is
		// set to true first, and selectMenuButton below sets it back to false once the restore
		// succeeds.
		if (!critereMenuOpen) {
			// Serait ouvert si ce n est pas pour l'IHM mais pour update les
			// listes et le nb d'offres
			critereMenuOpen = true;

			// Maps the stored tag back to a button; the tags match those set in onCreateView.
			switch (currentMenuButtonTag) {
			case 1:
				currentMenuButton = langueButton;
				break;
			case 2:
				currentMenuButton = contratButton;
				break;
			case 3:
				currentMenuButton = formationButton;
				break;
			case 4:
				currentMenuButton = domaineButton;
				break;
			case 5:
				currentMenuButton = lieuButton;
				// For the location list, the France and other-zone labels are rebuilt from the
				// region lists held on OffreActivity, and the per-item counts are fetched again.
				if (currentAdapter != null) {
					if (((OffreActivity) getActivity()).getCurrentRegionCritere() != null)
						updateLibelleFrance();
					if (((OffreActivity) getActivity()).getCurrentAutreCritere() != null)
						updateLibelleAutreZone();
					lieuButton.initWithSelectedText(getActivity(), CritereSingleton.getInstance()
							.getSelectedZoneGeoValues());
					doNbOffersCritereRequest(getActivity(), currentAdapter.getCritereList(), CritereSingleton.CHAMPS_LOCALISATION);
				}
				break;
			case 6:
				currentMenuButton = experienceButton;
				break;
			}

			// A restore needs both a button and an adapter. If either is missing, critereMenuOpen
			// stays true and only the total from saved selections is fetched. Otherwise
			// refreshNbGlobalOffers computes the total with the adapter's unsaved list.
			if (currentMenuButton != null && currentAdapter != null) {
				selectMenuButton(currentMenuButton);
				critereList.setAdapter(currentAdapter);
				refreshNbGlobalOffers();
			} else {
				doNbGlobalOffersRequest(getActivity(), null, -1);
			}
		}

		else {
			// With the menu open, the total reflects only saved selections, so no list and no
			// field are passed.
			doNbGlobalOffersRequest(getActivity(), null, -1);
		}

	}

	/**
	 * Rebuilds the selection and label of the France item in the location list from the region
	 * list on OffreActivity; currentAdapter must already hold the location list.
	 */
	private void updateLibelleFrance() {
		String values = CritereSingleton.getInstance().getValuesFromCritereList(
				((OffreActivity) getActivity()).getCurrentRegionCritere());
		String keys = CritereSingleton.getInstance().getKeysFromCritereList(
				((OffreActivity) getActivity()).getCurrentRegionCritere());

		// tmpFrance is the editable row. france, from the singleton's list at the same index,
		// supplies the base label, so each call starts from that label rather than from the
		// previous result.
		Critere tmpFrance = currentAdapter.getCritereList().get(CritereSingleton.getInstance().getZoneFranceIndex());
		Critere france = CritereSingleton.getInstance().getZoneGeoList()
				.get(CritereSingleton.getInstance().getZoneFranceIndex());

		if (values.length() > 0) {
			tmpFrance.setSelected(true);
			// If the selected region keys equal the France row's own key, the label stays plain.
			// Otherwise the region names are appended in brackets: selected values "X" give the
			// base label followed by " (X)".
			if (keys.equals(tmpFrance.getKey()))
				tmpFrance.setValue(france.getValue());
			else
				tmpFrance.setValue(france.getValue() + " (" + values + ")");
		} else {
			// With no region selected, the France row is deselected and its label reset.
			tmpFrance.setSelected(false);
			tmpFrance.setValue(france.getValue());
		}

	}

	/**
	 * Same steps as updateLibelleFrance, for the other-zone row and the other-zone list held on
	 * OffreActivity.
	 */
	private void updateLibelleAutreZone() {
		String values = CritereSingleton.getInstance().getValuesFromCritereList(
				((OffreActivity) getActivity()).getCurrentAutreCritere());
		String keys = CritereSingleton.getInstance().getKeysFromCritereList(
				((OffreActivity) getActivity()).getCurrentAutreCritere());

		Critere tmpAutre = currentAdapter.getCritereList().get(CritereSingleton.getInstance().getZoneAutreIndex());
		Critere autre = CritereSingleton.getInstance().getZoneGeoList()
				.get(CritereSingleton.getInstance().getZoneAutreIndex());
		if (values.length() > 0) {
			tmpAutre.setSelected(true);
			if (keys.equals(tmpAutre.getKey()))
				tmpAutre.setValue(autre.getValue());
			else
				tmpAutre.setValue(autre.getValue() + " (" + values + ")");
		} else {
			tmpAutre.setSelected(false);
			tmpAutre.setValue(autre.getValue());
		}

	}

	// ================================================================================
	// MENU INTERACTION
	// ================================================================================

	// Called by user click on menu items
	private void switchMenuButton(OffreMenuButton button) {
		// Used while a list is already open: it moves the highlight from the previous button to
		// the new one without reopening the menu, so currentMenuButton must be non-null here.
		isMoving = true;
		currentMenuButton.deselectButton(getActivity());
		currentMenuButton = button;
		currentMenuButton.setSelected(true);
		formTitre.setText(currentMenuButton.getTitle());
		currentMenuButton.showSelected(getActivity());
	}

	// Called by user click on criteria buttons
	private void selectMenuButton(OffreMenuButton button) {
		// Enters editing mode, highlights only the chosen button and starts the close animation of
		// all six buttons; onCloseAnimationEnd then reveals the editing layouts.
		critereMenuOpen = false;
		deselectAllCritereButton();
		button.setSelected(true);
		formTitre.setText(button.getTitle());
		closeAllCritereButton();
		currentMenuButton = button;
	}

	private void deselectAllCritereButton() {
		langueButton.setSelected(false);
		contratButton.setSelected(false);
		formationButton.setSelected(false);
		experienceButton.setSelected(false);
		domaineButton.setSelected(false);
		lieuButton.setSelected(false);
	}

	/**
	 * The search area is hidden at once; the editing layouts appear only in onCloseAnimationEnd,
	 * and isMoving blocks taps until then.
	 */
	private void closeAllCritereButton() {
		isMoving = true;
		searchLayout.setVisibility(View.INVISIBLE);
		langueButton.closeButton(getActivity());
		contratButton.closeButton(getActivity());
		formationButton.closeButton(getActivity());
		experienceButton.closeButton(getActivity());
		domaineButton.closeButton(getActivity());
		lieuButton.closeButton(getActivity());
	}

	private void openAllCritereButton() {
		isMoving = true;
		// The editing layouts are hidden at once; the search area returns in onOpenAnimationEnd,
		// which also sets critereMenuOpen back to true.
		editCritereLayout.setVisibility(View.GONE);
		validLayout.setVisibility(View.INVISIBLE);
		langueButton.openButton(getActivity());
		contratButton.openButton(getActivity());
		formationButton.openButton(getActivity());
		experienceButton.openButton(getActivity());
		domaineButton.openButton(getActivity());
		lieuButton.openButton(getActivity());
	}

	// ================================================================================
	// INTERFACE LISTENER
	// ================================================================================

	@Override
	public void onCloseAnimationEnd() {
		isMoving = false;
		searchLayout.setVisibility(View.GONE);
		validLayout.setVisibility(View.VISIBLE);
		editCritereLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onOpenAnimationEnd() {
		isMoving = false;
		critereMenuOpen = true;
		searchLayout.setVisibility(View.VISIBLE);
		validLayout.setVisibility(View.GONE);
	}

	/**
	 * Single entry point for every tap. The criterion-button block runs first; a separate if/else
	 * chain then handles validate, search, keyword, delete-all and delete-in-list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View view) {

		// ---- CLICK SUR MENU ----//
		if (!isMoving
				&& (view == langueButton || view == contratButton || view == formationButton
						|| view == domaineButton || view == lieuButton || view == experienceButton)) {

			// From the open menu, the chosen criterion is collapsed into view for editing. From
			// another open list, its per-item counts are cancelled and it is saved to
			// CritereSingleton before switching.
			if (critereMenuOpen) {
				selectMenuButton((OffreMenuButton) view);

			} else {
				// Cancel request (else if new request before answer, list goes
				// from modif to modif)
				cancelNbOffersRequest();
				// Must run before switchMenuButton, because saveNewSelection reads
				// currentMenuButton to know which list to store.
				saveNewSelection();
				switchMenuButton((OffreMenuButton) view);

			}

			// Stored so that initCritereButton can restore this criterion when the view is
			// rebuilt.
			currentMenuButtonTag = (Integer) view.getTag();

			// ---- Config des boutons critères ----//
			if (view == langueButton) {
				// Each branch builds a new adapter over the result of cloneCriteria on the saved
				// list, shows it and asks for one count per item. The langue adapter passes false
				// as the third constructor argument, where the others pass true.
				currentAdapter = new ListCritereAdapter(CritereSingleton.getInstance().cloneCriteria(
						CritereSingleton.getInstance().getLangueList()), getActivity(), false, this);
				critereList.setAdapter(currentAdapter);
				doNbOffersCritereRequest(getActivity(), currentAdapter.getCritereList(), CritereSingleton.CHAMPS_LANGUE);

			} else if (view == contratButton) {
				currentAdapter = new ListCritereAdapter(CritereSingleton.getInstance().cloneCriteria(
						CritereSingleton.getInstance().getContratList()), getActivity(), true, this);
				critereList.setAdapter(currentAdapter);
				doNbOffersCritereRequest(getActivity(), currentAdapter.getCritereList(), CritereSingleton.CHAMPS_CONTRAT);

			} else if (view == formationButton) {
				currentAdapter = new ListCritereAdapter(CritereSingleton.getInstance().cloneCriteria(
						CritereSingleton.getInstance().getFormationList()), getActivity(), true, this);
				critereList.setAdapter(currentAdapter);
				doNbOffersCritereRequest(getActivity(), currentAdapter.getCritereList(), CritereSingleton.CHAMPS_FORMATION);

			} else if (view == experienceButton) {
				currentAdapter = new ListCritereAdapter(CritereSingleton.getInstance().cloneCriteria(
						CritereSingleton.getInstance().getExperienceList()), getActivity(), true, this);
				critereList.setAdapter(currentAdapter);
				doNbOffersCritereRequest(getActivity(), currentAdapter.getCritereList(), CritereSingleton.CHAMPS_EXPERIENCE);

			} else if (view == domaineButton) {
				currentAdapter = new ListCritereAdapter(CritereSingleton.getInstance().cloneCriteria(
						CritereSingleton.getInstance().getDomaineList()), getActivity(), true, this);
				critereList.setAdapter(currentAdapter);
				doNbOffersCritereRequest(getActivity(), currentAdapter.getCritereList(), CritereSingleton.CHAMPS_DOMAINE);

			} else if (view == lieuButton) {
				((OffreActivity) getActivity()).setCurrentRegionCritere(CritereSingleton.getInstance().cloneCriteria(
						CritereSingleton.getInstance().getZoneRegionList()));
				((OffreActivity) getActivity()).setCurrentAutreCritere(CritereSingleton.getInstance().cloneCriteria(
						CritereSingleton.getInstance().getZoneAutreList()));
				// Before the location adapter is built, the region and other-zone lists from
				// cloneCriteria are stored on OffreActivity. updateLibelleFrance,
				// updateLibelleAutreZone, onItemSelect, saveNewSelection and both count requests
				// read them there.
				currentAdapter = new ListCritereAdapter(CritereSingleton.getInstance().cloneCriteria(
						CritereSingleton.getInstance().getZoneGeoList()), getActivity(), true, this);
				// The labels are set before the adapter is attached, so the list first appears
				// with the region suffixes.
				updateLibelleFrance();
				updateLibelleAutreZone();
				critereList.setAdapter(currentAdapter);
				doNbOffersCritereRequest(getActivity(), currentAdapter.getCritereList(), CritereSingleton.CHAMPS_LOCALISATION);

			}

		}

		// ---- CLICK SUR VALIDER ----//
		if (view == validButton && !isMoving) {
			// Cancel request (else if new request before answer, list goes from
			// modif to modif)
			cancelNbOffersRequest();
			// Saved before reopening, so the button summaries show the validated choice.
			saveNewSelection();
			openAllCritereButton();

		} else if (view == searchButton) { /** Doing a search **/

			// args collects options for OffreResultatFragment. In alert mode noModification is
			// true, and the alert is updated through AlertManager before the search.
			Bundle args = new Bundle();
			if (pushAlert != null) {
				FlurryAgent.logEvent("/offres/mes_alertes/btn_sauver_rechercher");
				args.putBoolean("noModification", true);
				AlertManager.getInstance().updateAlert(getActivity(), pushAlert, false);
			}

			// ---- CLICK SUR RECHERCHER ----//
			cancelNbOffersRequest();

			// Flurry tracking
			Map<String, String> paramsLangue = new HashMap<String, String>();
			// The langue event is logged even when its value is empty; each other criterion is
			// logged only when its selected values are non-null and non-empty.
			paramsLangue.put("langue", CritereSingleton.getInstance().getSelectedLangueValues());
			FlurryAgent.logEvent("/offres/recherche/criteres/langue_offre", paramsLangue);

			String contrat = CritereSingleton.getInstance().getSelectedContratValues();
			if (contrat != null && contrat.length() > 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("critere", contrat);
				FlurryAgent.logEvent("/offres/recherche/criteres/type_contrat", params);
			}

			String formation = CritereSingleton.getInstance().getSelectedFormationValues();
			if (formation != null && formation.length() > 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("critere", formation);
				FlurryAgent.logEvent("/offres/recherche/criteres/niveau_formation", params);
			}

			String experience = CritereSingleton.getInstance().getSelectedExperienceValues();
			if (experience != null && experience.length() > 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("critere", experience);
				FlurryAgent.logEvent("/offres/recherche/criteres/experience_professionnelle", params);
			}

			String domaine = CritereSingleton.getInstance().getSelectedDomaineValues();
			if (domaine != null && domaine.length() > 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("critere", domaine);
				FlurryAgent.logEvent("/offres/recherche/criteres/domaine_activite", params);
			}

			String zonegeo = CritereSingleton.getInstance().getSelectedZoneGeoValues();
			if (zonegeo != null && zonegeo.length() > 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("critere", zonegeo);
				FlurryAgent.logEvent("/offres/recherche/criteres/zone_geographique", params);
			}

			// This is a criteria search, so isKeywordSearch is false. The results screen goes
			// through pushFragment, while the keyword screen below goes through replaceFragment.
			OffreResultatFragment newFragment = new OffreResultatFragment();
			args.putBoolean("isKeywordSearch", false);
			newFragment.setArguments(args);
			((MainActivity) getActivity()).pushFragment(newFragment);

		} else if (view == menuKeywordButton) {
			// ---- CLICK SUR i KEYWORD ----//
			// Cancel request (else if new request before answer, list goes from
			// modif to modif)
			cancelNbOffersRequest();
			((OffreActivity) getActivity()).setDisplayKeywords(true);
			// pushAlert is forwarded so that the keyword screen stays in alert mode.
			OffreKeywordFragment newFragment = new OffreKeywordFragment();

			if (pushAlert != null) {
				Bundle args = new Bundle();
				args.putSerializable("pushAlert", pushAlert);
				newFragment.setArguments(args);
			}

			((MainActivity) getActivity()).replaceFragment(newFragment);

		} else if (view == delButton) {
			// ---- CLICK SUR DELETE ----//
			// Cancel request (else if new request before answer, list goes from
			// modif to modif)
			cancelNbOffersRequest();

			// réinitialisation des critères
			CritereSingleton.getInstance().initialiseLangue();

			// Clears the saved selections in CritereSingleton, including the region and other-zone
			// lists; langue is reset by initialiseLangue just above rather than by a plain
			// deselect.
			CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getContratList());
			CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getFormationList());
			CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getExperienceList());
			CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getDomaineList());
			CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getZoneGeoList());
			CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getZoneRegionList());
			CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getZoneAutreList());

			// initCritereButton refreshes the summaries. The total request that follows replaces
			// any total it started, because doNbGlobalOffersRequest cancels currentGlobalTask
			// first.
			initCritereButton();
			doNbGlobalOffersRequest(getActivity(), null, -1);

		} else if (view == delEditionButton) {
			// ---- CLICK SUR DELETE SUR EDITION DE CRITERE ----//
			CritereSingleton.getInstance().deselectAllCriteria(currentAdapter.getCritereList());
			// Only the list being edited is cleared, not the saved one. For langue,
			// initialiseLangue is then applied to that list, and the total is recomputed against
			// the cleared list.
			if (currentMenuButton == langueButton)
				CritereSingleton.getInstance().initialiseLangue(currentAdapter.getCritereList());
			currentAdapter.notifyDataSetChanged();
			refreshNbGlobalOffers();

		}
	}

	/**
	 * Writes currentAdapter's list back to CritereSingleton for the criterion of currentMenuButton
	 * and refreshes that button's summary; if no button matches, nothing is saved.
	 */
	private void saveNewSelection() {
		if (currentMenuButton == langueButton) {
			CritereSingleton.getInstance().setLangueList(currentAdapter.getCritereList());
			currentMenuButton.setSelectedtext(CritereSingleton.getInstance().getSelectedLangueValues());

		} else if (currentMenuButton == contratButton) {
			CritereSingleton.getInstance().setContratList(currentAdapter.getCritereList());
			currentMenuButton.setSelectedtext(CritereSingleton.getInstance().getSelectedContratValues());

		} else if (currentMenuButton == formationButton) {
			CritereSingleton.getInstance().setFormationList(currentAdapter.getCritereList());
			currentMenuButton.setSelectedtext(CritereSingleton.getInstance().getSelectedFormationValues());

		} else if (currentMenuButton == experienceButton) {
			CritereSingleton.getInstance().setExperienceList(currentAdapter.getCritereList());
			currentMenuButton.setSelectedtext(CritereSingleton.getInstance().getSelectedExperienceValues());

		} else if (currentMenuButton == domaineButton) {
			CritereSingleton.getInstance().setDomaineList(currentAdapter.getCritereList());
			currentMenuButton.setSelectedtext(CritereSingleton.getInstance().getSelectedDomaineValues());

		} else if (currentMenuButton == lieuButton) {
			// The France and other-zone labels carry region suffixes only for display, so they are
			// reset to the singleton's base labels before the list is stored.
			Critere tmpFrance = currentAdapter.getCritereList().get(CritereSingleton.getInstance().getZoneFranceIndex());
			Critere france = CritereSingleton.getInstance().getZoneGeoList()
					.get(CritereSingleton.getInstance().getZoneFranceIndex());
			tmpFrance.setValue(france.getValue());
			Critere tmpAutre = currentAdapter.getCritereList().get(CritereSingleton.getInstance().getZoneAutreIndex());
			Critere autre = CritereSingleton.getInstance().getZoneGeoList()
					.get(CritereSingleton.getInstance().getZoneAutreIndex());
			tmpAutre.setValue(autre.getValue());
			CritereSingleton.getInstance().setZoneGeoList(currentAdapter.getCritereList());
			// The region and other-zone lists kept on OffreActivity during editing are stored as
			// well.
			CritereSingleton.getInstance().setZoneRegionList(((OffreActivity) getActivity()).getCurrentRegionCritere());
			CritereSingleton.getInstance().setZoneAutreList(((OffreActivity) getActivity()).getCurrentAutreCritere());
			currentMenuButton.setSelectedtext(CritereSingleton.getInstance().getSelectedZoneGeoValues());

		}
	}

	/**
	 * Called by ListCritereAdapter when a row is tapped. In the location list, the France and
	 * other-zone rows open OffreDetailCritereFragment instead of toggling; every other tap goes to
	 * manageSelection and refreshes the total.
	 */
	@Override
	public void onItemSelect(int position) {

		if (currentMenuButton == lieuButton) {
			// Selection de France => vers détail des régions
			if (position == CritereSingleton.getInstance().getZoneFranceIndex()) {

				// If no region is selected yet, the first region is preselected, so the detail
				// screen opens with one region chosen.
				if (CritereSingleton.getInstance()
						.getValuesFromCritereList(((OffreActivity) getActivity()).getCurrentRegionCritere()).length() == 0)
					((OffreActivity) getActivity()).getCurrentRegionCritere().get(0).setSelected(true);

				OffreDetailCritereFragment f = new OffreDetailCritereFragment();
				Bundle args = new Bundle();
				// isFrance is true for the region list and false in the other-zone branch below.
				args.putBoolean("isFrance", true);
				f.setArguments(args);
				((MainActivity) getActivity()).pushFragment(f);

			}
			// Selection de Etranger => vers détail des autres zones
			else if (position == CritereSingleton.getInstance().getZoneAutreIndex()) {

				if (CritereSingleton.getInstance()
						.getValuesFromCritereList(((OffreActivity) getActivity()).getCurrentAutreCritere()).length() == 0)
					((OffreActivity) getActivity()).getCurrentAutreCritere().get(0).setSelected(true);

				OffreDetailCritereFragment f = new OffreDetailCritereFragment();
				Bundle args = new Bundle();
				args.putBoolean("isFrance", false);
				f.setArguments(args);
				((MainActivity) getActivity()).pushFragment(f);
			} else {
				currentAdapter.manageSelection(position);
				refreshNbGlobalOffers();
			}
		} else {
			currentAdapter.manageSelection(position);
			refreshNbGlobalOffers();
		}

	}

	/**
	 * Maps currentMenuButton to its CHAMPS field so that the total uses currentAdapter's unsaved
	 * list for that field. With no current button the field stays -1 and only saved selections are
	 * used; currentAdapter must be non-null.
	 */
	private void refreshNbGlobalOffers() {
		int currentChamp = -1;
		if (currentMenuButton == langueButton) {
			currentChamp = CritereSingleton.CHAMPS_LANGUE;
		} else if (currentMenuButton == contratButton) {
			currentChamp = CritereSingleton.CHAMPS_CONTRAT;
		} else if (currentMenuButton == formationButton) {
			currentChamp = CritereSingleton.CHAMPS_FORMATION;
		} else if (currentMenuButton == domaineButton) {
			currentChamp = CritereSingleton.CHAMPS_DOMAINE;
		} else if (currentMenuButton == lieuButton) {
			currentChamp = CritereSingleton.CHAMPS_LOCALISATION;
		} else if (currentMenuButton == experienceButton) {
			currentChamp = CritereSingleton.CHAMPS_EXPERIENCE;
		}

		doNbGlobalOffersRequest(getActivity(), currentAdapter.getCritereList(), currentChamp);
	}

	// ================================================================================
	// NUMBER OF OFFERS
	// ================================================================================

	public void cancelNbOffersRequest() {
		// Only the per-item task is cancelled; a pending total request keeps running.
		if (currentRequestTask != null)
			currentRequestTask.cancel(true);
		currentRequestTask = null;
	}

	/**
	 * Builds one sub-request per item of criteresTmp. Each one asks for the number of offers if
	 * that item alone replaced the saved choice for field numChampTemporaire, with every other
	 * field keeping its saved keys. For example, three contract rows give ids 0, 1 and 2, each
	 * with type_contrat set to one row's key.
	 */
	public void doNbOffersCritereRequest(Context context, List<Critere> criteresTmp, int numChampTemporaire) {

		OdsRequest request = new OdsRequest();

		OdsListener currListener;
		List<String> internalRequest = new ArrayList<String>();

		// cpt is both the sub-request id and the row's index. This lets the answer map counts back
		// to rows, and lets the location branch find the France and other-zone positions.
		int cpt = 0;
		for (Critere c : criteresTmp) {
			request.setTarget("/gdf/getNbOffers");

			ODSCritere odsCritere = new ODSCritere();

			if (numChampTemporaire == CritereSingleton.CHAMPS_LANGUE)
				odsCritere.setLangue(c.getKey());
			else
				odsCritere.setLangue(CritereSingleton.getInstance().getSelectedLangueKeys());

			if (numChampTemporaire == CritereSingleton.CHAMPS_CONTRAT)
				odsCritere.setType_contrat(c.getKey());
			else
				odsCritere.setType_contrat(CritereSingleton.getInstance().getSelectedContratKeys());

			if (numChampTemporaire == CritereSingleton.CHAMPS_FORMATION)
				odsCritere.setNiveau_etude(c.getKey());
			else
				odsCritere.setNiveau_etude(CritereSingleton.getInstance().getSelectedFormationKeys());

			if (numChampTemporaire == CritereSingleton.CHAMPS_EXPERIENCE)
				odsCritere.setExperience(c.getKey());
			else
				odsCritere.setExperience((CritereSingleton.getInstance().getSelectedExperienceKeys()));

			if (numChampTemporaire == CritereSingleton.CHAMPS_DOMAINE)
				odsCritere.setDomaine_activite(c.getKey());
			else
				odsCritere.setDomaine_activite(CritereSingleton.getInstance().getSelectedDomaineKeys());

			// For the France and other-zone rows, the keys come from the region or other-zone
			// selection on OffreActivity, falling back to the row's own key when nothing there is
			// selected.
			if (numChampTemporaire == CritereSingleton.CHAMPS_LOCALISATION) {
				// Si zone régionale pas sélectionnée, propriété de l'élément
				// sélectionné de la liste modifiée
				String key = c.getKey();

				// Si c'est sur la liste de pays que lon modifie et que l'élément
				// France est sélectionné, remplcement de la key par les regions
				// sélectionnées
				if (cpt == CritereSingleton.getInstance().getZoneFranceIndex()) {
					key = CritereSingleton.getInstance().getKeysFromCritereList(
							((OffreActivity) getActivity()).getCurrentRegionCritere());
					if (key.length() == 0)
						key = c.getKey();
				} else if (cpt == CritereSingleton.getInstance().getZoneAutreIndex()) {
					// De meme pour autre pays
					key = CritereSingleton.getInstance().getKeysFromCritereList(
							((OffreActivity) getActivity()).getCurrentAutreCritere());
					if (key.length() == 0)
						key = c.getKey();
				}

				odsCritere.setLocalisation(key);
			} else
				odsCritere.setLocalisation(CritereSingleton.getInstance().getSelectedZoneGeoKeys());

			// Each entry is a JSON string; id 2 gives {"id":2,"criteres":...}, with getJsonString
			// as the criteres value. All entries go out in one request.
			String req = "{\"id\":" + cpt + ",\"criteres\":" + odsCritere.getJsonString() + "}";
			GdfLog.d("doNbOffersCritereRequest : " + req);
			internalRequest.add(req);
			cpt++;
		}

		request.setList(internalRequest);

		currListener = new OdsListener() {

			@Override
			public void onRequestSuccess(OdsResponse response, int flag) {
				// Clearing the field records that no per-item request is pending.
				currentRequestTask = null;
				// Only a JSONArray payload is read; anything else leaves the current counts in
				// place. Ids and counts are stored as strings, and the whole map is handed to the
				// adapter.
				if (response != null && response.getData() != null && response.getData() instanceof JSONArray) {
					Map<String, String> nbOffersMap = new HashMap<String, String>();
					JSONArray jsonList = (JSONArray) response.getData();
					for (int i = 0; i < jsonList.length(); i++) {
						try {
							JSONObject obj = (JSONObject) jsonList.get(i);
							int id = obj.getInt("id");
							int count = obj.getInt("count");
							nbOffersMap.put(id + "", count + "");
						} catch (JSONException e) {
							// A malformed entry is logged and skipped, and the other rows still
							// get their counts.
							GdfLog.e(e.getMessage());
						}
					}
					// The map goes to whichever adapter is current when the answer arrives.
					if (currentAdapter != null)
						currentAdapter.setNbOffersMap(nbOffersMap);

				}
			}

			// Errors are ignored, so the previous counts stay shown.
			@Override
			public void onRequestError(OdsError error, OdsResponse response, int flag) {
			}

		};
		// Cancelling the previous task before sending keeps only the latest per-item request in
		// currentRequestTask.
		if (currentRequestTask != null)
			currentRequestTask.cancel(true);
		currentRequestTask = OdsManager.getInstance().send(context, new OdsCall(currListener, request, 12));
	}

	// ================================================================================
	// NUMBER OF TOTAL OFFERS
	// ================================================================================

	/**
	 * 
	 * @param context
	 * @param criteresTmp
	 * @param numChampTemporaire
	 *            -1 : si aucun d entre eux, 0 si langue.etc...
	 */
	public void doNbGlobalOffersRequest(Context context, List<Critere> criteresTmp, int numChampTemporaire) {

		// Asks for one total. For field numChampTemporaire the keys come from the unsaved
		// criteresTmp; every other field uses saved keys from CritereSingleton. With -1, the
		// javadoc's case for none, as passed by initCritereButton and the delete-all button, every
		// field uses saved keys and the null list is not read.
		nbTotalOffreTxt.setText("-");

		OdsRequest request = new OdsRequest();

		OdsListener currListener;
		List<String> internalRequest = new ArrayList<String>();

		request.setTarget("/gdf/getNbOffers");

		ODSCritere odsCritere = new ODSCritere();

		if (numChampTemporaire == CritereSingleton.CHAMPS_LANGUE)
			odsCritere.setLangue(CritereSingleton.getInstance().getKeysFromCritereList(criteresTmp));
		else
			odsCritere.setLangue(CritereSingleton.getInstance().getSelectedLangueKeys());

		if (numChampTemporaire == CritereSingleton.CHAMPS_CONTRAT)
			odsCritere.setType_contrat(CritereSingleton.getInstance().getKeysFromCritereList(criteresTmp));
		else
			odsCritere.setType_contrat(CritereSingleton.getInstance().getSelectedContratKeys());

		if (numChampTemporaire == CritereSingleton.CHAMPS_FORMATION)
			odsCritere.setNiveau_etude(CritereSingleton.getInstance().getKeysFromCritereList(criteresTmp));
		else
			odsCritere.setNiveau_etude(CritereSingleton.getInstance().getSelectedFormationKeys());

		if (numChampTemporaire == CritereSingleton.CHAMPS_EXPERIENCE)
			odsCritere.setExperience(CritereSingleton.getInstance().getKeysFromCritereList(criteresTmp));
		else
			odsCritere.setExperience(CritereSingleton.getInstance().getSelectedExperienceKeys());

		if (numChampTemporaire == CritereSingleton.CHAMPS_DOMAINE)
			odsCritere.setDomaine_activite(CritereSingleton.getInstance().getKeysFromCritereList(criteresTmp));
		else
			odsCritere.setDomaine_activite(CritereSingleton.getInstance().getSelectedDomaineKeys());

		// Location combines the unsaved location list with the region and other-zone lists on
		// OffreActivity, through the three-argument getSelectedZoneGeoKeys.
		if (numChampTemporaire == CritereSingleton.CHAMPS_LOCALISATION) {
			odsCritere.setLocalisation(CritereSingleton.getInstance().getSelectedZoneGeoKeys(criteresTmp,
					((OffreActivity) getActivity()).getCurrentRegionCritere(),
					((OffreActivity) getActivity()).getCurrentAutreCritere()));
		} else
			odsCritere.setLocalisation(CritereSingleton.getInstance().getSelectedZoneGeoKeys());

		// A single sub-request with id 0, so the total is read back under the key "0".
		String req = "{\"id\":0,\"criteres\":" + odsCritere.getJsonString() + "}";
		GdfLog.d("doNbGlobalOffersRequest " + numChampTemporaire + " : " + req);
		internalRequest.add(req);

		request.setList(internalRequest);

		currListener = new OdsListener() {

			@Override
			public void onRequestSuccess(OdsResponse response, int flag) {
				currentGlobalTask = null;
				if (response != null && response.getData() != null && response.getData() instanceof JSONArray) {
					Map<String, String> nbOffersMap = new HashMap<String, String>();
					JSONArray jsonList = (JSONArray) response.getData();
					for (int i = 0; i < jsonList.length(); i++) {
						try {
							JSONObject obj = (JSONObject) jsonList.get(i);
							int id = obj.getInt("id");
							int count = obj.getInt("count");
							nbOffersMap.put(id + "", count + "");
						} catch (JSONException e) {
							GdfLog.e(e.getMessage());
						}
					}
					// Only the entry with id 0 is shown. If it is missing or could not be parsed,
					// the label keeps the "-" set when the request was sent.
					if (nbOffersMap.containsKey("0"))
						nbTotalOffreTxt.setText(nbOffersMap.get("0"));

				}
			}

			@Override
			public void onRequestError(OdsError error, OdsResponse response, int flag) {
				// On error the label returns to "-".
				nbTotalOffreTxt.setText("-");
			}

		};
		// Cancels the previous total request before sending, keeping at most one pending total in
		// currentGlobalTask.
		if (currentGlobalTask != null)
			currentGlobalTask.cancel(true);
		currentGlobalTask = OdsManager.getInstance().send(context, new OdsCall(currListener, request, 12));
	}
}
