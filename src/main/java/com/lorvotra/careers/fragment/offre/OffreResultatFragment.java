/*
 * Shows the offer search results for a keyword or criteria search, a mail or push alert, or the
 * home screen, and lets the user save the current search as an alert. onCreate reads the arguments
 * and onCreateView builds both views and starts the first load through the shared OffreManager,
 * which calls back onOffreRequestLoaded or onOffreRequestError. Paging, reloads and offer
 * selection come back from ListOffreAdapter through the ListOffreListener methods. The alert form
 * is a separate view attached to MainActivity's main views only while shown, and it is detached in
 * onStop. onDestroy cancels any pending manager request and the push-alert check task.
 */
package com.lorvotra.careers.fragment.offre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.ColorInterface;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.activity.OffreActivity;
import com.lorvotra.careers.adapter.ListOffreAdapter;
import com.lorvotra.careers.adapter.listener.ListOffreListener;
import com.lorvotra.careers.bean.Alert;
import com.lorvotra.careers.singleton.AlertManager;
import com.lorvotra.careers.singleton.CritereSingleton;
import com.lorvotra.careers.singleton.HistoryManager;
import com.lorvotra.careers.singleton.OffreManager;
import com.lorvotra.careers.ui.HelveticaTextView;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsErrorType;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.ods.RequestResult;
import com.teldatec.pushnotifs.TeldatecPushNotifManager;
import com.teldatec.utils.FontManager;
import com.teldatec.utils.widget.TextViewTypeface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as listener for three sources: list rows and paging from the adapter, load results from
 * OffreManager, and clicks on the result and alert-form buttons, which onClick tells apart by
 * comparing the clicked view to each field.
 */
public class OffreResultatFragment extends Fragment implements ListOffreListener, OffreManager.OffreManagerListener, View.OnClickListener  {

	/**
	 * Pre-fills the alert name with day, full month name and four-digit year in the default
	 * locale; shared by all instances.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy"); 
	
	/**
	 * True for a keyword search, false for a criteria search; picks which manager request family
	 * is used and is replaced by the alert's own type once a push alert is found.
	 */
	private boolean isKeywordSearch;
	private boolean fromHistory;
	private boolean fromHome;
	/**
	 * When set, the new, modify and alert buttons are disabled in createResultView.
	 */
	private boolean noModification;
	/**
	 * Set in onCreate only when a non-empty pushAlertIdToOpen argument is present; it skips the
	 * history entry and makes the first load go through getPushAlert.
	 */
	private boolean fromPushAlert;
	
	private LinearLayout loadLayout;
	private LinearLayout resultLayout;
	
	private TextView errorText;
	private TextView loadText;
	private ProgressBar loadProgress;
	
	private LinearLayout newButton;
	private LinearLayout modifyButton;
	private LinearLayout alertButton;
	
	private TextViewTypeface nbOffreText;
	
	/**
	 * Stays null until onCreateView; a non-null value there means the view is being rebuilt and
	 * results are redisplayed instead of reloaded.
	 */
	private OffreManager manager;
	private ListView resultatList;
	/**
	 * Set back to null by the page requests so the next successful load builds and attaches a
	 * fresh adapter.
	 */
	private ListOffreAdapter adapter;
	
	/**
	 * Inflated without a parent; it is added to MainActivity's main views only when the alert
	 * button is pressed.
	 */
	private RelativeLayout pushView;
	private EditText nameEditText;
	private EditText mailEditText;
	private CheckBox switchButton;
	private LinearLayout saveButton;
	private LinearLayout cancelButton;
	private LinearLayout closeAlertButton;
	private Button delNameButton;
	private Button delEmailButton;
	private LinearLayout formlayout;
	private LinearLayout backPushLayout;
	
	private ImageView ivAlert;
	private ImageView ivModify;
	
	private Alert pushAlert;
	/**
	 * Identifier of the push alert to open, matched against getIdAlertePushPhone in getPushAlert.
	 */
	private String pushAlertIdToOpen;
	private Alert mailAlert;
	/**
	 * Kept so onDestroy can cancel the checkPushSearch call started by getPushAlert.
	 */
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> checkTask;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Construction du fragment
        if(getArguments() != null) {
        	// Missing booleans read as false, and missing alerts or id as null, so an absent key
        	// means a plain search.
        	isKeywordSearch = getArguments().getBoolean("isKeywordSearch");
        	fromHistory = getArguments().getBoolean("fromHistory");
        	noModification = getArguments().getBoolean("noModification");
        	mailAlert = (Alert)getArguments().getSerializable("mailAlert");
        	pushAlert = (Alert)getArguments().getSerializable("pushAlert");
        	pushAlertIdToOpen = getArguments().getString("pushAlertIdToOpen");
        	// An empty id counts as absent, so the fragment then behaves as an ordinary search.
        	if(pushAlertIdToOpen != null && pushAlertIdToOpen.length() > 0) {
        		fromPushAlert = true;
        	}
        }
    }
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restauration du fragment
        Bundle bundle = getArguments();
        if (bundle != null) {
        	// The key here starts with a capital F, unlike the other argument keys.
        	fromHome = bundle.getBoolean("FromHome");
        	// resultLayout and manager are both set in onCreateView, which runs before
        	// onActivityCreated, so this lookup and the request below rely on that order.
        	HelveticaTextView tv = (HelveticaTextView)resultLayout.findViewById(R.id.smallOffreText);
	    	// From home, the page title changes and an all-criteria request is sent, and the small
	    	// offer text is hidden.
	    	if(fromHome) {
	    		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.offre_last_offers).toString());
				// On vire tous les criteres
				manager.doAllCritereRequest(getActivity());
				tv.setVisibility(View.GONE);
	    	} else {
	    		tv.setVisibility(View.VISIBLE);
	    	}
        }
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Records whether results were already loaded, so a recreated fragment can redisplay the
		// shared manager's data instead of clearing and reloading it.
		outState.putBoolean("noReload", (manager != null));
	}
    
	@Override
	public void onStart() {
		super.onStart();
		//Log Flurry
		FlurryAgent.logEvent("/offres/resultat_recherche");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

    	((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.offre_resultat_titre).toString());
    	((MainActivity)getActivity()).setCurrentFragment(this);
    	
    	// The result view is built before the alert view and before any display call, since
    	// displayResultat and the load callbacks use the fields it fills.
    	View mainView = createResultView(inflater, container, savedInstanceState);
    	createAlertView(inflater, container, savedInstanceState);
    	
    	// A fresh fragment instance has no manager yet; an instance coming back from the back
    	// stack keeps its fields and only redisplays.
    	if(manager == null) {
    		manager = OffreManager.getInstance();
    		// After recreation with noReload true, the offers still held by the manager instance
    		// are shown without a new request.
    		if(savedInstanceState != null && savedInstanceState.getBoolean("noReload")) {
    			displayResultat();
    		} else {
	    		// Offers are cleared before the alert is set and the first request goes out, so an
	    		// earlier search's results never mix with this one.
	    		manager.clearOffers();
	    		if(mailAlert != null) {
	    			manager.setAlertToDisplay(mailAlert);
	    		}
	    		// When both alerts are given, pushAlert is set last and is the one kept.
	    		if(pushAlert != null) {
	    			manager.setAlertToDisplay(pushAlert);
	    		}
	    		
	    		// The loading layout stays visible until onOffreRequestLoaded or an error callback
	    		// replaces it.
	    		loadLayout.setVisibility(View.VISIBLE);
	    		resultLayout.setVisibility(View.GONE);
	    		
	    		// Searches opened from history or from a push alert are not added to history
	    		// again.
	    		if(!fromHistory && !fromPushAlert) {
	    			//Enregistrement dans l'historique
		            HistoryManager.getInstance().addSearch(isKeywordSearch, getActivity());
	    		}
	    		
	    		// A push alert is first resolved from its id, locally or from the server, before
	    		// any offers are requested.
	    		if(fromPushAlert) {
	    			getPushAlert(pushAlertIdToOpen);
	    		} else {
	    			//Lancement du premier chargement
		            doNextRequest();
	    		}
    		}
    	} else {
    		// Reached when the view is recreated on this same instance, for example after popping
    		// back from the offer detail.
    		displayResultat();
    	}
    	
    	return mainView;
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Repeats the setAlertToDisplay calls from onCreateView on every resume, not only on first
		// creation; manager is already set here because onCreateView runs before onResume.
		if(mailAlert != null) {
			manager.setAlertToDisplay(mailAlert);
		}
		if(pushAlert != null) {
			manager.setAlertToDisplay(pushAlert);
		}
	}

	private View createResultView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		RelativeLayout mainView = (RelativeLayout)inflater.inflate(R.layout.fragment_offre_resultat, container, false);
        
		loadLayout = (LinearLayout)mainView.findViewById(R.id.loadLayout);
        errorText = (TextView)mainView.findViewById(R.id.errorText);
    	loadText = (TextView)mainView.findViewById(R.id.loadText);
    	loadProgress = (ProgressBar)mainView.findViewById(R.id.loadProgress);
        ivAlert = (ImageView)mainView.findViewById(R.id.ivAlert);
        ivModify = (ImageView)mainView.findViewById(R.id.ivModify);
		resultLayout = (LinearLayout)mainView.findViewById(R.id.resultLayout);
        resultatList = (ListView)mainView.findViewById(R.id.resultatList);

        nbOffreText = (TextViewTypeface)mainView.findViewById(R.id.nbOffreText);
        
        newButton = (LinearLayout)mainView.findViewById(R.id.newButton);
    	newButton.setOnClickListener(this);
        modifyButton = (LinearLayout)mainView.findViewById(R.id.modifyButton);
        modifyButton.setOnClickListener(this);
    	alertButton = (LinearLayout)mainView.findViewById(R.id.alertButton);
    	alertButton.setOnClickListener(this);
    	
    	// A mail alert or noModification disables all three buttons; a push alert leaves modify
    	// enabled, since onClick uses it to edit that alert.
    	if(mailAlert != null || noModification) {
			newButton.setEnabled(false);
			modifyButton.setEnabled(false);
			alertButton.setEnabled(false);
		}
    	if(pushAlert != null) {
    		newButton.setEnabled(false);
			alertButton.setEnabled(false);
		}
    	
    	return mainView;
	}
	
	@SuppressWarnings("deprecation")
	private View createAlertView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		pushView = (RelativeLayout)inflater.inflate(R.layout.item_push_creation, container, false);
		// Fills the parent it is later added to in MainActivity's main views, so the form overlays
		// the whole screen.
		pushView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		pushView.setVisibility(View.GONE);
		
		closeAlertButton = (LinearLayout)pushView.findViewById(R.id.closeAlertButton);
		closeAlertButton.setOnClickListener(this);
		cancelButton = (LinearLayout)pushView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		saveButton = (LinearLayout)pushView.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		
		nameEditText = (EditText)pushView.findViewById(R.id.nameEditText);
		nameEditText.setTypeface(FontManager.TYPEFACE.getTypeface(getActivity(), getActivity().getResources().getString(R.string.font_normal)));
		// The default name is a localized prefix followed by today's date from dateFormat.
		nameEditText.setText(getResources().getString(R.string.offre_resultat_push_titre_tmp) + " " + dateFormat.format(new Date()));
		delNameButton = (Button)pushView.findViewById(R.id.delNameButton);
		delNameButton.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the clear button's space, so the field does not shift
		// as text appears or disappears.
		if(nameEditText.getText().toString().length() > 0) {
			delNameButton.setVisibility(View.VISIBLE);
		} else {
			delNameButton.setVisibility(View.INVISIBLE);
		}
		nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){    
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            @Override
            public void afterTextChanged(Editable s){
            	// Reads the field itself rather than s; both hold the same text after the change.
            	if(nameEditText.getText().toString().length() > 0) {
            		delNameButton.setVisibility(View.VISIBLE);
        		} else {
        			delNameButton.setVisibility(View.INVISIBLE);
        		}
            }
        });
		
		mailEditText = (EditText)pushView.findViewById(R.id.mailEditText);
		mailEditText.setTypeface(FontManager.TYPEFACE.getTypeface(getActivity(), getActivity().getResources().getString(R.string.font_normal)));
		// Pre-fills the email last saved by saveEmail, or an empty field when none was saved.
		mailEditText.setText(getEmail());
		delEmailButton = (Button)pushView.findViewById(R.id.delEmailButton);
		delEmailButton.setOnClickListener(this);
		if(mailEditText.getText().toString().length() > 0) {
			delEmailButton.setVisibility(View.VISIBLE);
		} else {
			delEmailButton.setVisibility(View.INVISIBLE);
		}
		mailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){    
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            @Override
            public void afterTextChanged(Editable s){
            	if(mailEditText.getText().toString().length() > 0) {
            		delEmailButton.setVisibility(View.VISIBLE);
        		} else {
        			delEmailButton.setVisibility(View.INVISIBLE);
        		}
            }
        });
		
		switchButton = (CheckBox)pushView.findViewById(R.id.switchButton);
		// Clicks on the push switch only close the keyboard; its checked state is read when
		// saving.
		switchButton.setOnClickListener(this);
		
		formlayout = (LinearLayout)pushView.findViewById(R.id.formlayout);
		backPushLayout = (LinearLayout)pushView.findViewById(R.id.backPushLayout);
		backPushLayout.setOnClickListener(this);
		
		return pushView;
	}

	@Override
	public void onStop() {
		((MainActivity)getActivity()).getMainViews().removeView(pushView);
		super.onStop();
	}
	
    @Override
	public void onDestroy() {
    	// On arrete les requetes si elles sont en cours
    	OffreManager.getInstance().cancelRequest();
    	// checkTask is only set when getPushAlert had to ask the server.
    	if(checkTask != null)
    		checkTask.cancel(true);
		super.onDestroy();
	}
    
	@Override
	public void onClick(final View v) {
		if(v == newButton) {
			// Resets only the search type in use: keywords for a keyword search, or every criteria
			// list otherwise, with the language reset in both cases.
			if(isKeywordSearch) {
				// Reinitialisation des mots cles
		    	CritereSingleton.getInstance().initialiseLangue();
		    	CritereSingleton.getInstance().setKeywords("");
			} else {
				// Reinitialisation des criteres
				CritereSingleton.getInstance().initialiseLangue();
				CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getContratList());
				CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getFormationList());
				CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getExperienceList());
				CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getDomaineList());
				CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getZoneGeoList());
				CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getZoneRegionList());
				CritereSingleton.getInstance().deselectAllCriteria(CritereSingleton.getInstance().getZoneAutreList());
			}
			
			//Nouvelle recherche
			if(fromHistory) {
				getActivity().finish();
				Intent i = new Intent(getActivity(), OffreActivity.class);
				i.putExtra("displayKeywords", isKeywordSearch);
	        	startActivity(i);
			} else if(fromHome) {
				// reset
				getActivity().finish();
				Intent i = new Intent(getActivity(), OffreActivity.class);
	        	startActivity(i);
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		} else if(v == modifyButton) {//Modification
			// Same restart as the new-search path from history, but without clearing criteria
			// first, so the form reopens with the current search.
			if(fromHistory) {
				getActivity().finish();
				Intent i = new Intent(getActivity(), OffreActivity.class);
				i.putExtra("displayKeywords", isKeywordSearch);
	        	startActivity(i);
			} else if(pushAlert == null) {
				((MainActivity)getActivity()).popFragment();
			} else {
				// Loads the push alert's stored criteria into CritereSingleton before opening the
				// matching form, and passes the alert along so the form knows it is editing that
				// alert.
				CritereSingleton.getInstance().loadAlert(pushAlert);
				Fragment newFragment;
				if(isKeywordSearch) {
					newFragment = new OffreKeywordFragment();
				} else {
					newFragment = new OffreCritereFragment();
				}
				Bundle args = new Bundle();
				args.putSerializable("pushAlert", pushAlert);
				newFragment.setArguments(args);
				((MainActivity)getActivity()).pushFragment(newFragment);
			}
		} else if(v == alertButton) {
			//Affichage du formulaire de creation d'alerte
	    	if(pushView.getParent() == null) {
	    		((MainActivity)getActivity()).getMainViews().addView(pushView);
			}
	    	pushView.setVisibility(View.VISIBLE);
	    	
	    	// Scales the form vertically from 0 to full height in 200 ms while the backdrop fades
	    	// in over the same time.
	    	ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f);
		    anim.setDuration(200);
		    anim.setFillAfter(false);
		    formlayout.startAnimation(anim);
		    
		    Animation animationFade = new AlphaAnimation(0.0f, 1.0f);
		    animationFade.setDuration(200);
		    backPushLayout.startAnimation(animationFade);
		} else if(v == closeAlertButton || v == cancelButton) {
			// Hides the keyboard for both fields, whichever one had focus, before the form closes.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mailEditText.getWindowToken(), 0);
			
			Animation animationFade = new AlphaAnimation(1.0f, 0.0f);
			animationFade.setDuration(200);
			backPushLayout.startAnimation(animationFade);
			
			ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
			anim.setDuration(200);
			anim.setFillAfter(false);
			// The view is hidden only once the shrink animation ends, so the form stays visible
			// while it collapses.
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					pushView.setVisibility(View.GONE);
				}
			});
			formlayout.startAnimation(anim);
		} else if(v == saveButton) {
			// Checks run in order: blank name, then blank email with push off, then a non-blank
			// email that fails Utils.isValidEmail. A blank email with push on passes and saves a
			// push-only alert.
			if(nameEditText.getText().toString().trim().length() == 0) {
		    	//Champ name est vide
		    	new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage(R.string.offre_resultat_push_error_nom)
				.setNeutralButton(R.string.ok, null)
				.show();
		    } else if(mailEditText.getText().toString().trim().length() == 0 && !switchButton.isChecked()) {
		    	//Champ mail est vide et l'alerte push non selectionne
		    	new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage(R.string.offre_resultat_push_error_email)
				.setNeutralButton(R.string.ok, null)
				.show();
		    } else if(mailEditText.getText().toString().trim().length() > 0 && !Utils.isValidEmail(mailEditText.getText().toString())) {
		    	//Champ mail ne match pas
		    	new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage(R.string.offre_resultat_push_invalid_email)
				.setNeutralButton(R.string.ok, null)
				.show();
		    } else {
		    	// Tout est ok, on lance la requete
		    	pushView.setVisibility(View.GONE);
		    	// Si alerte push selectionnee et optin false, on active l'optin
		    	if(switchButton.isChecked() && !AlertManager.isOptin(getActivity())) {
		    		// Enabling push turns opt-in on once, and the device token is registered only
		    		// if the push manager already has a non-empty one.
		    		AlertManager.setOptin(getActivity(), true);
		    		String token = TeldatecPushNotifManager.getInstance().getRegistrationId(getActivity());
		    		if(token != null && token.length() > 0) {
		    			AlertManager.registerODS(getActivity(), token);
		    		}
		    	}
		    	Alert alert = new Alert();
		    	alert.setNom(nameEditText.getText().toString());
		    	// The email is stored on the alert and saved for the next form only when it is
		    	// valid, so a blank email leaves it unset.
		    	if(Utils.isValidEmail(mailEditText.getText().toString())) {
		    		alert.setEmail(mailEditText.getText().toString());
		    		saveEmail(alert.getEmail());
		    	}
		    	alert.setPushActive(switchButton.isChecked());
		    	// Logs push+email, push-only or email-only, depending on the switch and whether an
		    	// email was kept.
		    	if(alert.isPushActive() && alert.getEmail() != null && alert.getEmail().trim().length() > 0) {
					FlurryAgent.logEvent("/offres/resultat_recherche/ergt_alerte_push_email");
				} else if (alert.isPushActive()) {
					FlurryAgent.logEvent("/offres/resultat_recherche/ergt_alerte_push");
				} else {
					FlurryAgent.logEvent("/offres/resultat_recherche/ergt_alerte_email");
				}
		    	AlertManager.getInstance().subscribeAndAddAlerte(getActivity(), alert, isKeywordSearch);
		    }
			// Runs after every save attempt, including the failed checks above, so the keyboard
			// closes behind the error dialog too.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mailEditText.getWindowToken(), 0);
		} else if(v == delNameButton) {
			nameEditText.setText("");
		} else if(v == delEmailButton) {
			mailEditText.setText("");
		} else if(v == switchButton || v == backPushLayout) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Fermeture du clavier
			imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mailEditText.getWindowToken(), 0);
		}
	}
	
	/**
	 * Requests the next items of the current search; the adapter is kept, so a successful load
	 * only notifies it.
	 */
	private void doNextRequest() {
		// On lance la requete pour remplir la liste
    	if(isKeywordSearch) {
    		manager.doNextKeywordsRequest(getActivity(), this);
    	} else {
    		manager.doNextCritereRequest(getActivity(), this);
    	}
	}
	
	private void doNextPageRequest() {		
		// On lance la requete pour remplir la liste
    	if(isKeywordSearch) {
    		manager.doNextBlockKeywordsRequest(getActivity(), this);
    	} else {
    		manager.doNextBlockCritereRequest(getActivity(), this);
    	}
    	// The loading screen replaces the list while a whole new block is fetched.
    	displayLoading();
    	// Clearing adapter after the request makes onOffreRequestLoaded create and attach a new
    	// adapter for the new block.
    	adapter = null;
	}
	
	private void doPrevPageRequest() {
		// On lance la requete pour remplir la liste
    	if(isKeywordSearch) {
    		manager.doPrevBlockKeywordsRequest(getActivity(), this);
    	} else {
    		manager.doPrevBlockCritereRequest(getActivity(), this);
    	}
    	displayLoading();
    	adapter = null;
	}
	
	/**
	 * Swaps the loading layout for the results and shows the manager's offer count.
	 */
	public void displayResultat() {
		loadLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
        
        nbOffreText.setText("" + manager.getNbOffers());
        
    	if(adapter == null) {
    		adapter = new ListOffreAdapter(getActivity(), this);
    	}
    	
    	// Attaches the adapter only if the list has none; otherwise it just notifies the attached
    	// one. A new adapter made here would not be attached, which is why onOffreRequestLoaded
    	// attaches it itself.
    	if(resultatList.getAdapter() == null) {
    		resultatList.setAdapter(adapter);
    	} else {
    		adapter.notifyDataSetChanged();
    	}
	}
	
	/**
	 * Resets the loading layout to spinner and text, hiding any error left from an earlier failed
	 * load.
	 */
	public void displayLoading() {
		loadLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);

        loadProgress.setVisibility(View.VISIBLE);
    	loadText.setVisibility(View.VISIBLE);
    	errorText.setVisibility(View.GONE);
	}
	
	private void saveEmail(String mail) {
		// Writes to the same preferences file and key that getEmail reads; commit writes before
		// returning.
		SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putString(getString(R.string.saved_email), mail);
	    editor.commit();
	}
	
	private String getEmail() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
		// Returns an empty string when no email was saved yet.
		return sharedPref.getString(getString(R.string.saved_email), "");
	}
	
	/* Offre Adapter Interface */
	
	@Override
	public void onOffreSelected(int position) {
		// Stops any pending load before leaving the list for the detail screen.
		if(manager != null) {
			manager.cancelRequest();
		}
		
		// Ajout du fragment avec les details de l'offre
		OffreDetailFragment newFragment = new OffreDetailFragment();
		Bundle args = new Bundle();
		// Gestion du bloc
		args.putInt("position", (manager.getCurrentBlock() > 0) ? (position - 1) : position);
		args.putBoolean("isKeywordSearch", isKeywordSearch);
		newFragment.setArguments(args);
		((MainActivity)getActivity()).pushFragment(newFragment);
	}
	
	@Override
	public void onLoadNext() {
		// On charge les items suivants
		doNextRequest();
	}
	
	@Override
	public void onLoadPrevPage() {
		// On charge le bloc precedent
		doPrevPageRequest();
	}
	
	@Override
	public void onLoadNextPage() {
		// On charge le bloc suivant
		doNextPageRequest();
	}
	
	/* Offre Manager Interface */
	
	@Override
	public void onOffreRequestLoaded() {
		// Updates run through runOnUiThread, so views are touched on the main thread whichever
		// thread the manager calls back on.
		getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	// A null adapter means a first load or a new block; only then is a new adapter
		    	// attached and the activity color set.
		    	if(adapter == null) {
		    		adapter = new ListOffreAdapter(getActivity(), OffreResultatFragment.this);
		    		resultatList.setAdapter(adapter);
		    		if(getActivity() instanceof ColorInterface) {
		    			((ColorInterface)getActivity()).setColor(R.drawable.gradient_cyan);
		    		}
		    	}
				displayResultat();
		    }
		});
	}
	
	@Override
	public void onOffreRequestError(final boolean networkError) {
		getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	// While the loading layout shows, a failure replaces spinner and text with an
		    	// inline error; a failure while results are shown appears as a message instead and
		    	// the list stays.
		    	if(loadLayout.getVisibility() == View.VISIBLE) {
					loadProgress.setVisibility(View.GONE);
		        	loadText.setVisibility(View.GONE);
		        	
		        	if(networkError) {
		        		errorText.setText(getResources().getString(R.string.error_reseau));
		        		
		        	} else {
		        		errorText.setText(getResources().getString(R.string.error_intern));
		        	}
		        	errorText.setVisibility(View.VISIBLE);
		    	} else {
		    		if(networkError) {
		    			((MainActivity)(getActivity())).showMessage(getResources().getString(R.string.error_reseau));
					} else {
						((MainActivity)(getActivity())).showMessage(getResources().getString(R.string.error_intern));
					}
		    		// Calls refreshLoad(true) on the adapter now, and a timer calls
		    		// refreshLoad(false) 500 ms later.
		    		adapter.refreshLoad(true);
		    		
		    		final Timer startTimer = new Timer();
		    		TimerTask startTimerTask = new TimerTask() {
		    		  @Override
		    		  public void run() {
		    			  // Cancelling inside the task ends the timer thread after its single run.
		    			  startTimer.cancel();
		    			  // L'écran a pu être quitté pendant la demi-seconde
		    			  final Activity activity = getActivity();
		    			  // getActivity is null if the fragment was detached during the delay, and
		    			  // the reset is then skipped.
		    			  if(activity != null)
				    	  activity.runOnUiThread(new Runnable() {
							    @Override
							    public void run() {
									adapter.refreshLoad(false);
							    }
							});
		    		  }
		    		};
		    		startTimer.schedule(startTimerTask, 500);
		    	}
		    }
		});
	}
	
	private void getPushAlert(final String idAlerte) {
		// The loop does not stop at the first match, so the last alert with this id wins.
		List<Alert> alertes = AlertManager.getInstance().getAllPushAlert(getActivity());
		for(Alert alert:alertes) {
			if(alert.getIdAlertePushPhone().equals(idAlerte)) {
				pushAlert = alert;
			}
		}
		
		// A locally known alert starts loading right away and takes its keyword or criteria type
		// from the alert.
		if(pushAlert != null) {
			manager.setAlertToDisplay(pushAlert);
			isKeywordSearch = pushAlert.isKeyword();
			doNextRequest();
		} else {
		
		    final OdsRequest requestCheck = new OdsRequest();
		    // An unknown id sends a checkPushSearch request; its response data refreshes the
		    // stored alert info and the same lookup runs again.
		    requestCheck.setTarget("/gdf/checkPushSearch");
		    
		    OdsListener currListener = new OdsListener() {
				
				@Override
				public void onRequestSuccess(OdsResponse response, int flag) {

					// A response with no data, or data that still yields no matching alert, ends
					// on the internal error text.
					if(response != null && response.getData() !=  null) {
						AlertManager.getInstance().refreshAlertInfo(response.getData(), getActivity());
						
						List<Alert> alertes = AlertManager.getInstance().getAllPushAlert(getActivity());
						for(Alert alert:alertes) {
							if(alert.getIdAlertePushPhone().equals(idAlerte)) {
								pushAlert = alert;
							}
						}
						
						getActivity().runOnUiThread(new Runnable() {
						    @Override
						    public void run() {
						    	if(pushAlert != null) {
						    		manager.setAlertToDisplay(pushAlert);
						    		isKeywordSearch = pushAlert.isKeyword();
						    		doNextRequest();
						    	} else {
						    		loadProgress.setVisibility(View.GONE);
						        	loadText.setVisibility(View.GONE);
					        		errorText.setText(getResources().getString(R.string.error_intern));
					        		
									errorText.setVisibility(View.VISIBLE);
						    	}
						    }
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {
						    @Override
						    public void run() {
						    	
				    			loadProgress.setVisibility(View.GONE);
					        	loadText.setVisibility(View.GONE);
				        		errorText.setText(getResources().getString(R.string.error_intern));
				        		
								errorText.setVisibility(View.VISIBLE);
						    }
						});
					}
				}
				
				@Override
				public void onRequestError(final OdsError error, OdsResponse response, int flag) {
					getActivity().runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
				    		loadProgress.setVisibility(View.GONE);
				        	loadText.setVisibility(View.GONE);
				        	
				        	// Connectivity errors show the network message; every other error type
				        	// shows the internal one.
				        	if(error.getType()==OdsErrorType.ErrorType_CONNECTIVITY) {
				        		errorText.setText(getResources().getString(R.string.error_reseau));
							} else {
								errorText.setText(getResources().getString(R.string.error_intern));
							}
				        	
							errorText.setVisibility(View.VISIBLE);
					    }
					});
				}
			};
		
		    // Send
		    checkTask = OdsManager.getInstance().send(getActivity(), new OdsCall[]{new OdsCall(currListener, requestCheck, 1)});
		}
	}
}
