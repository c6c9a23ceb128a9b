package com.lorvotra.careers.fragment.offre;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.activity.OffreActivity;
import com.lorvotra.careers.adapter.ListCritereAdapter;
import com.lorvotra.careers.bean.Alert;
import com.lorvotra.careers.bean.Critere;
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
import com.teldatec.utils.FontManager;
import com.teldatec.utils.widget.TextViewTypeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment de recherche d'offre
 * 
 */
public class OffreKeywordFragment extends Fragment implements View.OnClickListener, OffreMenuButtonListener, ListCritereAdapter.ListCritereListener, MainActivity.KeyboardFragment {

	protected OffreCriteriaButton menuCritereButton;

	protected TextViewTypeface nbTotalOffreTxt;

	protected LinearLayout editCritereLayout;

	// --------------
	// -- Critere ---
	// --------------

	protected LinearLayout searchLayout;
	protected LinearLayout validLayout;
	protected LinearLayout validButton;
	protected Button delButton;
	protected TextViewTypeface formTitre;

	protected OffreMenuButton currentMenuButton;

	protected OffreMenuButton langueButton;
	protected OffreMenuButton keywordButton;

	protected LinearLayout searchButton;
	protected TextView searchButtonText;

	protected Button delEditionButton;
	protected ListView critereList;
	private boolean critereMenuOpen = true;

	private boolean isMoving=false;


	protected Button delKeywordButton;
	protected RelativeLayout keywordsTextLayout;
	protected EditText keywordsEditText;

	protected ListCritereAdapter currentAdapter;

	private Alert pushAlert = null;

	/**
	 * Two separate tasks let the per-language counts and the total count be cancelled on their
	 * own. cancelNbOffersRequest only touches currentRequestTask; the total task is only replaced
	 * by the next doNbGlobalOffersRequest.
	 */
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentRequestTask=null;
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentGlobalTask=null;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// pushAlert stays null when the fragment is opened without that argument. It decides the
		// search button label and what is passed to the next screens.
		if(getArguments() != null){
			pushAlert = (Alert) getArguments().getSerializable("pushAlert");
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/offres/recherche/mots_cles");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Gestion du titre pour le fragment du header
		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.offre_titre).toString());
		//On donne la reference de ce fragment à l'activité principale
		((MainActivity)getActivity()).setCurrentFragment(this);

		View view = inflater.inflate(R.layout.fragment_offre_keyword, container, false);

		//Menu Critere
		menuCritereButton = (OffreCriteriaButton) view.findViewById(R.id.menuCritereButton);
		menuCritereButton.setOnClickListener(this);

		//Edition des critere
		validLayout = (LinearLayout)view.findViewById(R.id.validLayout);
		validButton = (LinearLayout)view.findViewById(R.id.validButton);
		validButton.setOnClickListener(this);

		delButton = (Button)view.findViewById(R.id.delButton);
		delButton.setOnClickListener(this);

		searchLayout = (LinearLayout)view.findViewById(R.id.searchLayout);
		searchButton = (LinearLayout)view.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);

		//Texte sur le bouton de recherche d'offres
		searchButtonText= (TextView)view.findViewById(R.id.searchButtonText);

		//Traitement spécifique pour les alertes push
		if(pushAlert != null){
			searchButtonText.setText(getResources().getString(R.string.offre_save_voir));
		}

		//Bouton roue crantee
		delEditionButton = (Button)view.findViewById(R.id.delEditionButton);
		delEditionButton.setOnClickListener(this);

		//Liste des critere
		editCritereLayout = (LinearLayout)view.findViewById(R.id.editCritereLayout);
		critereList = (ListView)view.findViewById(R.id.critereList);

		formTitre = (TextViewTypeface)view.findViewById(R.id.formTitre);


		//keyword
		delKeywordButton = (Button)view.findViewById(R.id.delKeywordButton);
		delKeywordButton.setOnClickListener(this);
		keywordsTextLayout = (RelativeLayout)view.findViewById(R.id.keywordsTextLayout);
		keywordsEditText = (EditText) view.findViewById(R.id.keywordsEditText);
		keywordsEditText.setTypeface(FontManager.TYPEFACE.getTypeface(getActivity(), getActivity().getResources().getString(R.string.font_normal)));
		keywordsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The action returns false so it is not consumed and the default handling of Done
				// still runs after the count request.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doNbGlobalOffersRequest(getActivity(), null, CritereSingleton.CHAMPS_KEYWORDS);
				}
				return false;
			}
		});
		
		// The TextWatcher reacts only to later edits, so the initial visibility is set here.
		// INVISIBLE keeps the field's layout space.
		if(keywordsEditText.getText().toString().length() > 0){delKeywordButton.setVisibility(View.VISIBLE);}
		else{delKeywordButton.setVisibility(View.INVISIBLE);}
		
		keywordsEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
				if(keywordsEditText.getText().toString().length() > 0){delKeywordButton.setVisibility(View.VISIBLE);}
				else{delKeywordButton.setVisibility(View.INVISIBLE);}
			}
		});
		
		//Nombre total d'offre
		nbTotalOffreTxt = (TextViewTypeface)view.findViewById(R.id.nbTotalOffreTxt);
		// "-" is shown until the first total count arrives.
		nbTotalOffreTxt.setText("-");
		
		// -------------
		// -- Langues --
		// -------------
		langueButton = (OffreMenuButton)view.findViewById(R.id.langueButton);
		langueButton.setOnClickListener(this);
		langueButton.setListener(this);
		
		// -------------------
		// -- KeyWord --
		// -------------------
		keywordButton = (OffreMenuButton)view.findViewById(R.id.keywordButton);
		keywordButton.setOnClickListener(this);
		keywordButton.setListener(this);
		
		// ---------------------------
		// -- Autres initialisation --
		// ---------------------------
		
		
		//Listener sur le body pour fermer le clavier lors d'un click
		final View.OnTouchListener toucher = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false lets the touch continue to the views underneath after the
				// keyboard is hidden.
				return false;
			}
		};
		
		// The listener is set on the activity's content view, not on this fragment's view, so
		// onDestroy has to remove it.
		getActivity().getWindow().getDecorView().findViewById(android.R.id.content).setOnTouchListener(toucher);
		
		//Initialise les bouton d'edition des critere
    	initCritereButton();
    	//Les crit de recherche sont deja préselectionné, on lance la recherche de nombre d'offre TOTALE
		doNbGlobalOffersRequest(getActivity(), null, -1);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing it stops the activity's view from keeping this fragment and calling
		// hideKeyboard after destruction.
		getActivity()
				.getWindow()
				.getDecorView()
				.findViewById(android.R.id.content)
				.setOnTouchListener(null);
	}
	
	private void initCritereButton() {
		langueButton.initWithSelectedText(getActivity(),CritereSingleton.getInstance().getSelectedLangueValues());
		keywordButton.initWithSelectedText(getActivity(), CritereSingleton.getInstance().getKeywords());
	}

	/**
	 * On désélectionne le bouton actuel et on le remplace par celui passé en param
	 * @param button
	 */
	private void switchMenuButton(OffreMenuButton button) {
		isMoving = true;
		//On désélectionne le bouton actuel, on le ferme et on le remplace par celui de la nouvelle page
		currentMenuButton.deselectButton(getActivity());
		currentMenuButton = button;
		currentMenuButton.setSelected(true);
		formTitre.setText(currentMenuButton.getTitle());
		currentMenuButton.showSelected(getActivity());
		
	}
	
	/**
	 * Selectionne le bouton choisi par l'utilisateur et ferme les autres
	 * Se déclenche uniquement à l'ouverture du menu critere
	 * @param button
	 */
	private void selectMenuButton(OffreMenuButton button){

		// The flag is cleared at once, so the next tap on another criterion switches buttons
		// instead of selecting again.
		critereMenuOpen = false;
		//On désélectionne toutes les autres catégories
		deselectAllCritereButton();

		//alors on sélectionne le nouveau bouton choisi par le client
		button.setSelected(true);
		formTitre.setText(button.getTitle());
		//On ferme les autres
		closeAllCritereButton();

		currentMenuButton = button;
	}

	/**
	 * Desectionne tous les boutons criteres
	 */
	private void deselectAllCritereButton(){

		langueButton.setSelected(false);
		keywordButton.setSelected(false);
	
	}


	/**
	 * Ferme tous les boutons criteres
	 */
	private void closeAllCritereButton(){
		
		isMoving = true;
		// The search block stays INVISIBLE so it keeps its space during the close animation.
		// onCloseAnimationEnd then sets it to GONE.
		searchLayout.setVisibility(View.INVISIBLE);

		langueButton.closeButton(getActivity());
		keywordButton.closeButton(getActivity());
	}

	/**
	 * Ouvre tous les boutons criteres
	 */
	private void openAllCritereButton(){

		isMoving = true;
		editCritereLayout.setVisibility(View.GONE);
		validLayout.setVisibility(View.INVISIBLE);

		langueButton.openButton(getActivity());
		keywordButton.openButton(getActivity());

	}

	// ---------------------------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------------------
	// --- Gestion des callbacks de l'animation ---
	// ---------------------------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCloseAnimationEnd() {
		// This is the end of the close animation. The edit block and validation bar are shown only
		// now, and criterion clicks are accepted again.
		isMoving = false;

		searchLayout.setVisibility(View.GONE);

		validLayout.setVisibility(View.VISIBLE);
		editCritereLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onOpenAnimationEnd() {
		isMoving = false;
		// The menu counts as open only once the open animation has finished.
		critereMenuOpen = true;
		searchLayout.setVisibility(View.VISIBLE);
		validLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		// Criterion buttons are ignored while isMoving is true. isMoving is cleared only in
		// onCloseAnimationEnd and onOpenAnimationEnd.
		if(!isMoving && (v == langueButton || v == keywordButton) ){

			hideKeyboard();

			// critereMenuOpen is true on the first tap after the menu opened, so selectMenuButton
			// sets currentMenuButton. Later taps go through switchMenuButton, which needs that
			// reference to be set.
			if(critereMenuOpen){
				//L'user était sur le menu, on selectionne le bouton choisi et on ferme les autres
				selectMenuButton((OffreMenuButton)v);
			}else{
				// The pending per-language counts are cancelled before the adapter is replaced, so
				// a late answer for the old list does not land in the new adapter.
				cancelNbOffersRequest();
				//On désectionne le menu actuel et on sélectionne le nouveau
				saveNewSelection();
				switchMenuButton((OffreMenuButton)v);
			}

			

			if(v == langueButton){
				// The adapter edits the list returned by cloneCriteria. The selection reaches
				// CritereSingleton only through setLangueList in saveNewSelection.
				currentAdapter = new ListCritereAdapter(CritereSingleton.getInstance().cloneCriteria(CritereSingleton.getInstance().getLangueList()), getActivity(), false, this);
				critereList.setAdapter(currentAdapter);

				keywordsTextLayout.setVisibility(View.GONE);
				critereList.setVisibility(View.VISIBLE);

				doNbOffersKeywordRequest(getActivity(), currentAdapter.getCritereList(), CritereSingleton.CHAMPS_LANGUE);


			}else if(v == keywordButton){
				keywordsTextLayout.setVisibility(View.VISIBLE);
				keywordsEditText.setText(CritereSingleton.getInstance().getKeywords());
				critereList.setVisibility(View.GONE);
			}

		}

		// Validation saves the field being edited and then reopens every criterion button. It is
		// ignored during an animation, like the criterion buttons.
		if(v == validButton && !isMoving){
			cancelNbOffersRequest();
			saveNewSelection();
			openAllCritereButton();

		}else if(v == searchButton){
			//Lancement de l'écran de résultat
			Bundle args = new Bundle();
			
			// When opened from a push alert, the alert is updated before the results are shown,
			// and the results screen gets noModification.
			if(pushAlert != null){
				FlurryAgent.logEvent("/offres/mes_alertes/btn_sauver_rechercher");
				args.putBoolean("noModification", true);
				AlertManager.getInstance().updateAlert(getActivity(), pushAlert, true);
			}
			cancelNbOffersRequest();
			
			//tracking
			Map<String, String> params = new HashMap<String, String>();
			params.put("langue", CritereSingleton.getInstance().getSelectedLangueValues());
			FlurryAgent.logEvent("/offres/recherche/mots_cles/langue_offre",params);
			
			// The keyword event is logged only for non-empty keywords.
			if(CritereSingleton.getInstance().getKeywords()!=null && CritereSingleton.getInstance().getKeywords().length()>0){
				Map<String, String> paramsKey = new HashMap<String, String>();
				paramsKey.put("mots_cles", CritereSingleton.getInstance().getKeywords());
				FlurryAgent.logEvent("/offres/recherche/mots_cles/mots_cles",paramsKey);
			}

			OffreResultatFragment newFragment = new OffreResultatFragment();

			args.putBoolean("isKeywordSearch", true);

			newFragment.setArguments(args);
			((MainActivity)getActivity()).pushFragment(newFragment);

		}else if (v == menuCritereButton ){
			hideKeyboard();
			cancelNbOffersRequest();
			//Si l'user appui sur critere on charge le bloc critere dans l'activité OffreActivity
			//On lui fixe le bool à false pour qu'il affiche le proposition critere
			((OffreActivity)getActivity()).setDisplayKeywords(false);

			OffreCritereFragment newFragment = new OffreCritereFragment();

			//On ajoute la recuperation de la reference de l'alert push si on en recoit une
			if(pushAlert != null){
				// The push alert is passed on so the criteria screen keeps the same alert
				// behaviour.
				Bundle args = new Bundle();
				args.putSerializable("pushAlert", pushAlert);
				newFragment.setArguments(args);
			}

			((MainActivity)getActivity()).replaceFragment(newFragment);
		}else if(v == delButton){
			// Unlike delEditionButton, this clears the saved criteria themselves, then refreshes
			// the button labels and the total.
			cancelNbOffersRequest();
			CritereSingleton.getInstance().initialiseLangue();
			CritereSingleton.getInstance().setKeywords("");
			initCritereButton();
			doNbGlobalOffersRequest(getActivity(), null, -1);
		}else if(v == delEditionButton){
			if(currentMenuButton == langueButton){
				// This resets only the adapter's working list. The saved languages change only
				// when the selection is validated.
				CritereSingleton.getInstance().deselectAllCriteria(currentAdapter.getCritereList());
				CritereSingleton.getInstance().initialiseLangue(currentAdapter.getCritereList());
				currentAdapter.notifyDataSetChanged();
				// The total is recomputed from the unsaved working list so the counter matches
				// what is checked.
				doNbGlobalOffersRequest(getActivity(), currentAdapter.getCritereList(), CritereSingleton.CHAMPS_LANGUE);
			}else if(currentMenuButton == keywordButton){
				keywordsEditText.setText("");
				doNbGlobalOffersRequest(getActivity(), null, CritereSingleton.CHAMPS_KEYWORDS);
			}
		}else if(v == delKeywordButton){
			keywordsEditText.setText("");
		}
	}

	private void saveNewSelection(){

		if(currentMenuButton == langueButton){
			//On revient à la modification de la langue, on met à jour les critere sélectionné par l'user
			CritereSingleton.getInstance().setLangueList(((ListCritereAdapter)critereList.getAdapter()).getCritereList());
			currentMenuButton.setSelectedtext(CritereSingleton.getInstance().getSelectedLangueValues());

		}else if(currentMenuButton == keywordButton){
			currentMenuButton.setSelectedtext(keywordsEditText.getText().toString());
			CritereSingleton.getInstance().setKeywords(keywordsEditText.getText().toString());
			// Keywords are saved only here, so the total is recomputed with -1 to use the stored
			// values.
			doNbGlobalOffersRequest(getActivity(), null, -1);
		}

	}

	// ------------------------------------------------------------------------------------------------------------------------
	// ----------------------------------------	CALLBACK Critere		---------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------------

	/** Se déclenche au clic sur un critere dans la liste */
	@Override
	public void onItemSelect(int position) {

		currentAdapter.manageSelection(position);

		int currentChamp = -1;

		if(currentMenuButton == langueButton){currentChamp = CritereSingleton.CHAMPS_LANGUE;}
		

		// For the keyword button currentChamp stays -1, so the list passed here is not used and
		// the saved criteria are counted.
		doNbGlobalOffersRequest(getActivity(), currentAdapter.getCritereList(), currentChamp);
	}

	



	// --------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// --- COR --- Gestion des request ---
	// --------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------------------------------------------------------------------------


	/**
	 * Cancel la task de request de nombre d'offre à la volé
	 */
	public void cancelNbOffersRequest(){

		if(currentRequestTask != null){currentRequestTask.cancel(true);}
		currentRequestTask=null;

	}

	/**
	 * Demande le nombre d'offre par langue
	 * 
	 * @param context
	 */
	public void doNbOffersKeywordRequest(Context context, List<Critere> criteresTmp, int numChampTemporaire){

		OdsRequest request = new OdsRequest();
		
		List<String> internalRequest = new ArrayList<String>();

		request.setTarget("/gdf/getNbOffers");

		// An empty criteresTmp sends a request with an empty list.
		int cpt = 0;
		String req;

		// On initialise la requete toujours de la meme façon.
		for(Critere c : criteresTmp){
			// Only while the language field is edited does each sub-request carry its own
			// criterion key. Otherwise every sub-request uses the saved language keys and differs
			// only by id.
			String langue;
			//Si la categorie est numérotée 0, c'est la langue, sinon on prends la valeur calculé au préalabe
			// numChampTemporaire represente le bouton en cours de modification
			if(numChampTemporaire == CritereSingleton.CHAMPS_LANGUE){langue=c.getKey();}else{langue=CritereSingleton.getInstance().getSelectedLangueKeys();}
			
			String keyword;
			// While keywords are edited, the count uses the unsaved text of the field rather than
			// the keywords stored in CritereSingleton.
			if(numChampTemporaire == CritereSingleton.CHAMPS_KEYWORDS){keyword = keywordsEditText.getText().toString();}else{keyword=CritereSingleton.getInstance().getKeywords();}
		
			
			// There is one sub-request per criterion, and its id is the criterion's index in
			// criteresTmp. The counts in the response are matched back to the list by that id.
			// With three languages the ids are 0, 1 and 2, and a reply entry {"id":1,"count":42}
			// gives the count for the second entry. JSONObject.quote escapes the keyword text, so
			// a typed a"b is sent as "a\"b".
			req = "{\"id\":" + cpt + ",\"keywords\":" + JSONObject.quote(String.valueOf(keyword)) +  ",\"langue\":\"" + langue +  "\"}";
			
			GdfLog.d("doNbOffersKeywordRequest : " +req);
			internalRequest.add(req);
				
				
			cpt++;
		}

		request.setList(internalRequest);

		OdsListener currListener = new OdsListener() {
			@Override
			public void onRequestSuccess(OdsResponse response, int flag) {
				// The reference is cleared first, so a later cancelNbOffersRequest does not cancel
				// a task that has already answered.
				currentRequestTask = null;
				if (response != null && response.getData() != null && response.getData() instanceof JSONArray) {

					
					Map<String,String> nbOffersMap = new HashMap<String, String>();

					JSONArray jsonList = (JSONArray) response.getData();

					for (int i=0; i<jsonList.length(); i++) {
						try {
							JSONObject obj = (JSONObject) jsonList.get(i);
							int    id       = obj.getInt("id");
							int    count    = obj.getInt("count");

							// Ids and counts are kept as strings because the adapter map is keyed
							// by the id text. An entry whose id or count cannot be read as an int
							// is logged and skipped, and the other entries are kept.
							nbOffersMap.put(""+id, ""+count);


						} catch (JSONException e) {
							GdfLog.e(e.getMessage());
						}
					}

					if(currentAdapter != null){currentAdapter.setNbOffersMap(nbOffersMap);}

				}

			}

			@Override
			public void onRequestError(OdsError error, OdsResponse response, int flag) {

			}
		};

		// Any earlier per-language count request is cancelled before this one starts.
		if(currentRequestTask != null){currentRequestTask.cancel(true);}

		currentRequestTask = OdsManager.getInstance().send(context, new OdsCall[]{new OdsCall(currListener, request, 12)});


	}
	

	/**
	 * Demande l'ensemble des offres qui seront disponibles, à afficher dans le texte sous la liste
	 * 
	 * @param context
	 * @param criteresTmp : null si on ne prend pas compte des checkbox cochées
	 * @param numChampTemporaire : Champ en cours de modification (0 : langue, 5 : mots clés)
	 * 
	 */
	public void doNbGlobalOffersRequest(Context context, List<Critere> criteresTmp, int numChampTemporaire){
		
		//Avant la request, on passe le compteur à -
		nbTotalOffreTxt.setText("-");
		
		
		OdsRequest request = new OdsRequest();
		
		List<String> internalRequest = new ArrayList<String>();

		request.setTarget("/gdf/getNbOffers");

		String req;

		// On initialise la requete toujours de la meme façon.
		
		String langue;
		//Si la categorie est numérotée 0, c'est la langue, sinon on prends la valeur calculé au préalabe
		if(numChampTemporaire == CritereSingleton.CHAMPS_LANGUE){langue=CritereSingleton.getInstance().getKeysFromCritereList(criteresTmp);}else{langue=CritereSingleton.getInstance().getSelectedLangueKeys();}
		
		String keyword;
		if(numChampTemporaire == CritereSingleton.CHAMPS_KEYWORDS){keyword = keywordsEditText.getText().toString();}else{keyword=CritereSingleton.getInstance().getKeywords();}
		
		
		// The total count is a single sub-request with id 0, and only the entry with that id is
		// displayed.
		req = "{\"id\":0,\"keywords\":" + JSONObject.quote(String.valueOf(keyword)) +  ",\"langue\":\"" + langue +  "\"}";
		
		GdfLog.d("doNbGlobalOffersRequest : " +req);
		internalRequest.add(req);

		request.setList(internalRequest);

		OdsListener currListener = new OdsListener() {
			@Override
			public void onRequestSuccess(OdsResponse response, int flag) {
				currentGlobalTask = null;
				if (response != null && response.getData() != null && response.getData() instanceof JSONArray) {

					Map<String,String> nbOffersMap = new HashMap<String, String>();

					JSONArray jsonList = (JSONArray) response.getData();

					for (int i=0; i<jsonList.length(); i++) {
						try {
							JSONObject obj = (JSONObject) jsonList.get(i);
							int    id       = obj.getInt("id");
							int    count    = obj.getInt("count");

							nbOffersMap.put(""+id, ""+count);

						} catch (JSONException e) {
							GdfLog.e(e.getMessage());
						}
					}
					
					// If the response has no id 0 entry, the counter keeps the "-" set at the
					// start of the request.
					if(nbOffersMap.containsKey("0")){nbTotalOffreTxt.setText(nbOffersMap.get("0"));}
					
				}

			}

			@Override
			public void onRequestError(OdsError error, OdsResponse response, int flag) {
				// On error the counter goes back to "-" so a count from earlier criteria is not
				// left on screen.
				nbTotalOffreTxt.setText("-");
			}
		};

		// Only the latest total request is kept. Each criterion change calls this again, so the
		// previous task is cancelled first.
		if(currentGlobalTask != null){currentGlobalTask.cancel(true);}

		currentGlobalTask = OdsManager.getInstance().send(context, new OdsCall[]{new OdsCall(currListener, request, 12)});

	}
	
	// --------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// --- COR --- Gestion du clavier ---
	// --------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Permet de fermet le clavier lors de la recherche par mot clé
	 */
	@Override
	public void hideKeyboard(){

		//Fermeture du clavier si ouvert
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding uses the keyword field's window token, so it needs keywordsEditText to be
		// attached to a window.
		imm.hideSoftInputFromWindow(keywordsEditText.getWindowToken(), 0);
	}
}
