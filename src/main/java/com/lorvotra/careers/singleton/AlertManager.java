package com.lorvotra.careers.singleton;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.AlertesActivity;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.bean.Alert;
import com.lorvotra.careers.bean.ODSCritere;
import com.lorvotra.careers.utils.GdfLog;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsErrorType;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.pushnotifs.TeldatecPushNotifManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertManager {

	// File name des serialize
	private static final String ALERT_EMAIL_FILE_NAME = "alert_email_file_name";
	private static final String ALERT_PUSH_FILE_NAME = "alert_push_file_name";
	//------------------------

	public static final int NB_MAX_ALERTES = 50;

	// Affiche ou non la pop optin
	public static boolean displayPopOptin = false;
	// Nb lancement au dela duquel on affiche l'optin
	public static final int NB_LAUNCH_BEFORE_POP = 2;

	// OBJET SINGLETON
	private static AlertManager _instance = null;

	private List<Alert> emailAlertList;
	private List<Alert> pushAlertList;

	/**
	 * Constructeur prive
	 */
	private AlertManager() {
		
	}

	/**
	 * The single instance holds the push and email caches shared by every caller; each list loads
	 * from its file on first use.
	 */
	public static AlertManager getInstance(){
		if(_instance == null){
			_instance = new AlertManager();
		}

		return _instance;
	}

	// Methode SharedPreference pour stocker si utilisateur a donne son optin
	public static boolean isOptin(Activity activity){
		// Get sharedPreference
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
		// On check si l'utilisateur a deja donne son optin
		return sharedPref.getBoolean(activity.getString(R.string.saved_optin), false);
	}

	public static void setOptin(Activity activity, boolean optin){
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(activity.getString(R.string.saved_optin), optin);
		// commit() writes synchronously and returns whether it succeeded; that result is not
		// checked here.
		editor.commit();
	}

	// Methode SharedPreference pour stocker le nb de lancement de l'appli
	public static int getNbLaunch(Activity activity){
		// Get sharedPreference
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
		// On recupere le nb de lancements deja enregistre
		return sharedPref.getInt(activity.getString(R.string.saved_nb_launch), 0);
	}

	public static void setNbLaunch(Activity activity, int nbLaunch){
		SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(activity.getString(R.string.saved_nb_launch), nbLaunch);
		// Written synchronously with commit(), so a following read sees the new count.
		editor.commit();
	}

	/**
	 * Methode utilisee quand on ajoute une nouvelle alerte, cela nous permet de stocker en local l'alerte
	 * Elle sera par la suite affiche dans la liste des alertes
	 * :Attention: methode non asynchrone
	 * @param a
	 * @return
	 */
	private boolean addAlert(Context context, Alert a){
		boolean res = true;

		if(a != null){

			// Si push activee, on l'ajoute a la liste locale
			if(pushAlertList == null){
				// Both caches are loaded first, even when only one list changes, so each save
				// writes a list built on the file contents.
				pushAlertList = getAllPushAlert(context);
			}
			
			// Si une alerte mail etait saisie a aussi ajouter en local
			if(emailAlertList == null){
				emailAlertList = getAllEmailAlert(context);
			}

			if(a.isPushActive()){

				// Newest alerts go to the front and the oldest drops off the end, so the list
				// holds at most NB_MAX_ALERTES: with 50 stored, adding one makes 51 and the item
				// at index 50 is removed.
				pushAlertList.add(0, a);

				// On verifie que le nombre max sera pas depasse
				if(pushAlertList.size() > NB_MAX_ALERTES){
					pushAlertList.remove(pushAlertList.size() - 1);
				}

				// Enregistrement de la pushAlertList
				res = res && savePushAlert(context, pushAlertList);

			}
			
			// Only a non-empty email puts the alert in the email list.
			if(a.getEmail() != null && a.getEmail().length() > 0) {

				// The same Alert object can sit in both lists. The email save is written first in
				// the expression, so it runs even when an earlier save failed.
				emailAlertList.add(0, a);
	
				// On verifie que le nombre max sera pas depasse
				if(emailAlertList.size() > NB_MAX_ALERTES){
					emailAlertList.remove(emailAlertList.size() - 1);
				}
				
				// Enregistrement de la emailList
				res = saveEmailAlert(context, emailAlertList) && res;

			}

		} else {
			res = false;
		}

		return res;
	}
	
	/**
	 * remove un search push de la liste des push search
	 * 
	 * @param context
	 * @param a
	 * @return
	 */
	public boolean removePushAlert(Context context, Alert a){
		boolean res = true;
		// Loads the cache first so the removal applies to the stored list.
		if(pushAlertList == null){
			pushAlertList = getAllPushAlert(context);
		}
		
		// remove() matches by equals. If the alert is absent, the file is untouched and false is
		// returned.
		if(pushAlertList.remove(a)){
			// Enregistrement de la pushAlertList
			res = savePushAlert(context, pushAlertList);
		} else {
			res = false;
		}
		
		return res;
		
	}

	/**
	 * Sauvegarde des search push dans un fichier local
	 * @param context
	 * @param pushAlertList
	 * @return
	 */
	public boolean savePushAlert(Context context, List<Alert> pushAlertList){
		// The cache is replaced by the given list in finally, whether or not the write worked, so
		// memory and file agree only when this returns true. A null list changes nothing and
		// returns false.
		boolean res = false;
		if(pushAlertList != null){

			FileOutputStream fileOut;
			ObjectOutputStream out  = null;
			try {
				fileOut = context.openFileOutput(ALERT_PUSH_FILE_NAME, Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fileOut);

				out.writeObject(pushAlertList);
				out.flush();

				res = true;

			} catch (Exception ex) {
				GdfLog.e("[AlertManager] ERROR lors de l'enregistrement dans le fichier ["+ALERT_PUSH_FILE_NAME+"]. erreur=["+ex.toString()+"]");
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch (IOException e)  {}
				}

				// Attention, il faut tout le temps maj la liste locale
				this.pushAlertList = pushAlertList;
			} 
		}

		return res;
	}

	/**
	 * Sauvegarde des alertes email dans un fichier local
	 * @param context
	 * @param emailAlertList
	 * @return
	 */
	public boolean saveEmailAlert(Context context, List<Alert> emailAlertList){
		// Same rule as for the push file: the email cache always takes the given list, even if the
		// write fails, and a null list returns false.
		boolean res = false;
		if(emailAlertList != null){

			FileOutputStream fileOut;
			ObjectOutputStream out  = null;
			try {
				fileOut = context.openFileOutput(ALERT_EMAIL_FILE_NAME, Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fileOut);

				out.writeObject(emailAlertList);
				out.flush();

				res = true;

			} catch (Exception ex) {
				GdfLog.e("[AlertManager] ERROR lors de l'enregistrement dans le fichier ["+ALERT_EMAIL_FILE_NAME+"]. erreur=["+ex.toString()+"]");
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch (IOException e)  {}
				}

				// Attention, il faut tout le temps maj la liste locale
				this.emailAlertList = emailAlertList;
			}
		}

		return res;
	}

	/**
	 * Returns the cached list once loaded. A missing or unreadable file gives a fresh empty list
	 * that is not cached, so the next call tries the file again. A stored null or empty list
	 * becomes a cached empty ArrayList, so callers never get null.
	 */
	public List<Alert> getAllPushAlert(Context context){
		if(pushAlertList != null){
			return pushAlertList;
		} else {
			FileInputStream fileIn = null;
			ObjectInputStream in = null;
			try {
				fileIn = context.openFileInput(ALERT_PUSH_FILE_NAME);
				in = new ObjectInputStream(fileIn);

				pushAlertList = (List<Alert>) in.readObject();
				
				//On s'assure de toujours reposer une liste non null
				if(pushAlertList == null || pushAlertList.isEmpty()){
					pushAlertList = new ArrayList<Alert>();
				}

				return pushAlertList;

			} catch (Exception ex) {
				GdfLog.w("[AlertManager] ERROR lors de la lecture dans le fichier ["+ALERT_PUSH_FILE_NAME+"]. erreur=["+ex.toString()+"]");
			} finally {
				// Closing the ObjectInputStream closes the file stream under it, so fileIn is
				// closed on its own only when wrapping it failed.
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {}
				} else if(fileIn != null) {
					try {
						fileIn.close();
					} catch (IOException e) {}
				}
			}
		}

		return new ArrayList<Alert>();
	}

	public List<Alert> getAllEmailAlert(Context context){
		if(emailAlertList != null){
			return emailAlertList;
		} else {
			FileInputStream fileIn = null;
			ObjectInputStream in = null;
			try {
				fileIn = context.openFileInput(ALERT_EMAIL_FILE_NAME);
				in = new ObjectInputStream(fileIn);

				emailAlertList = (List<Alert>) in.readObject();
				
				//On s'assure de toujours reposer une liste non null
				if(emailAlertList == null || emailAlertList.isEmpty()){
					emailAlertList = new ArrayList<Alert>();
				}

				return emailAlertList;

			} catch (Exception ex) {
				GdfLog.w("[AlertManager] ERROR lors de la lecture dans le fichier ["+ALERT_EMAIL_FILE_NAME+"]. erreur=["+ex.toString()+"]");
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {}
				} else if(fileIn != null) {
					try {
						fileIn.close();
					} catch (IOException e) {}
				}
			}
		}

		return new ArrayList<Alert>();
	}
	
	

	/**
	 * Meme chose que ajouter une alerte mais en plus ca lance sa subscription
	 * @param context
	 * @param a
	 */
	public void subscribeAndAddAlerte(Context context, Alert a, boolean iskeywordSearch){
		// Copies the current selection from CritereSingleton into the alert before subscribing.
		// Keyword searches take only the keywords, criteria searches only the criteria ids, and
		// both take the language.
		if(a != null){
			CritereSingleton critereInstance = CritereSingleton.getInstance();
			
			a.setKeyword(iskeywordSearch);
			a.setIdLang(critereInstance.getSelectedLangueKeys());
			
			if(iskeywordSearch){
				// Recuperation du keyword
				a.setKeyword(critereInstance.getKeywords());
				
				subscribeKeywordAlert(context, a, true);
			} else {
				// Recuperation des differents criteres
				a.setDomaineIds(critereInstance.getSelectedDomaineKeys());
				a.setContratIds(critereInstance.getSelectedContratKeys());
				a.setExperienceIds(critereInstance.getSelectedExperienceKeys());
				a.setFormationIds(critereInstance.getSelectedFormationKeys());

				a.setZoneGeoIds(critereInstance.getSelectedZoneGeoKeys());
				a.setZoneGeoRegionIds(critereInstance.getSelectedZoneRegionKeys());
				a.setZoneGeoAutreIds(critereInstance.getSelectedZoneAutreKeys());
				
				subscribeCritereAlert(context, a, true);
			}
		}
	}
	
	/**
	 * Methode utilisee au chargement de la liste des pushSearch
	 * @param context
	 * @param a
	 */
	public void subscribeAlerte(Context context, Alert a, boolean iskeywordSearch){
		if(a != null){
		
			// Reload path: addAlerte is false, so no phone id is generated and success only
			// rewrites the push file.
			if(iskeywordSearch){
				subscribeKeywordAlert(context, a, false);
			} else {				
				subscribeCritereAlert(context, a, false);
			}
		}
	}

	/**
	 * Fait les appels qui permettent de souscrire une alerte par mot cle
	 * @param context
	 * @param a
	 * @param addAlerte Permet de calibrer si on ajoute une nouvelel alerte ou si on charge une liste de push search.
	 * 					Dans le 1er cas il faut reecrire le fihcier et appeler addAlerte.
	 * 					Dans le 2eme on fait juste une lecture en local des fichier.
	 */
	private void subscribeKeywordAlert(final Context context, final Alert a, final boolean addAlerte){

		OdsListener currListener = new OdsListener(){

			// One listener serves both calls of one subscription, so these flags record which
			// requests have answered and which succeeded.
			boolean mailInscriptionDone = false;
			boolean pushInscriptionDone = false;
			
			boolean mailInscriptionSuccess = false;
			boolean pushInscriptionSuccess = false;

			@Override
			public void onRequestSuccess(OdsResponse response, int flag) {
				// Flag 1 is the mail request and flag 2 the push request, matching the OdsCall
				// flags used when sending.
				if(flag == 1){
					// Mail
					mailInscriptionDone = true;
					mailInscriptionSuccess = true;
					
					if(response != null){
						if(response.getData() != null && response.getData() instanceof JSONObject){
							JSONObject jsonRes = (JSONObject) response.getData();
							
							try {
								// A missing idAlerte is only logged; the mail subscription still
								// counts as a success.
								a.setIdAlerteMail(jsonRes.getString("idAlerte"));
							} catch (JSONException e) {
								GdfLog.e(e.getMessage());
							}
						}		
					}
					
				} else if(flag == 2){
					// Push
					pushInscriptionDone = true;
					pushInscriptionSuccess = true;
					
					if(response != null){
						if(response.getMap() != null){
							a.setIdAlertePush(response.getMap().get("id_search_server"));
						}
					}
				}

				// On ne fait les callback que si les deux requetes ont ete traitees
				if((a.getEmail() == null || mailInscriptionDone)	&& (!a.isPushActive() || pushInscriptionDone)) {


					// Reached once every request that was sent has answered: the tests on
					// getEmail() and isPushActive() mirror the conditions used to build the
					// requests.
					if(addAlerte){
						if(addAlert(MainActivity.currentContext, a)){
							String message = MainActivity.currentContext.getResources().getString(R.string.offre_resultat_push_add);						
							MainActivity.currentContext.showMessage(message);
						} 
					} else {
						savePushAlert(context, pushAlertList);
					}

				}

			}

			@Override
			public void onRequestError(OdsError error, OdsResponse response, int flag) {
				if(flag == 1){
					// Mail
					mailInscriptionDone = true;
				} else if(flag == 2){
					// Push
					pushInscriptionDone = true;
				}

				// On ne fait les callback que si les deux requetes ont ete traitees
				if((a.getEmail() == null || mailInscriptionDone)	&& (!a.isPushActive() || pushInscriptionDone)) {
					
					// Il faut que la subscription ait plante trop pour lancer le callback
					if(!mailInscriptionSuccess && !pushInscriptionSuccess){
						
						// An error is shown only when no sent request succeeded; if one of two
						// failed, the alert is still kept below with whatever ids it received.
						if(error.getType() == OdsErrorType.ErrorType_CONNECTIVITY){
							MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_reseau));
						} else {
							MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_intern));
						}
						
						// On desactive la push
						if(!addAlerte){
							
							// On reload, a push search the server refused is turned off locally
							// and the push file rewritten, so the list shows it as inactive.
							a.setPushActive(false);
							
							// Il faut sauvegarder les alertes en local
							AlertManager.getInstance().savePushAlert(context, pushAlertList);

							// On refresh la bonne vue
							if(MainActivity.currentContext instanceof AlertesActivity){
								((AlertesActivity) MainActivity.currentContext).refreshPushALertList();
							}
						}
						
					} else {
						// At least one subscription went through, so the alert is stored just as
						// after a full success.
						if(addAlerte){
							if(addAlert(MainActivity.currentContext, a)){
								String message = MainActivity.currentContext.getResources().getString(R.string.offre_resultat_push_add);						
								MainActivity.currentContext.showMessage(message);
							} 
						} else {
							savePushAlert(context, pushAlertList);
						}
					}
				}
			}
		};

		OdsRequest requestEmail = null;
		OdsRequest requestPush = null;
		if(a.getEmail() != null){

			requestEmail = getSubscribeEmailKeywordAlertRequest(a);
		}

		if(a.isPushActive()){
			// A new phone id is generated only when adding; on reload the stored id is reused so
			// the server sees the same search. It must be set before the push request is built,
			// since the request reads it.
			if(addAlerte) {
				// Generation dun id cote android
				a.setIdAlertePushPhone(Alert.getNewSearchId());
			}
			
			requestPush = getSubscribePushKeywordAlertRequest(a);
		}

		// Only the requests that were built are sent, each with the flag the listener expects.
		// With no email and push off nothing is sent, and the alert is never stored.
		if(requestEmail != null && requestPush != null){
			OdsManager.getInstance().send(context, new OdsCall[]{
					new OdsCall(currListener, requestEmail, 1),
					new OdsCall(currListener, requestPush, 2),
			});
		} else if(requestEmail != null){
			OdsManager.getInstance().send(context, new OdsCall[]{
					new OdsCall(currListener, requestEmail, 1),
			});
		} else if(requestPush != null){
			OdsManager.getInstance().send(context, new OdsCall[]{
					new OdsCall(currListener, requestPush, 2),
			});
		} 

	}

	private OdsRequest getSubscribeEmailKeywordAlertRequest(Alert a){
		OdsRequest request = null;

		if(a.getEmail() != null){
			request = new OdsRequest();
			request.setTarget("/gdf/subscribeMailAlertByKeywords");

			Map<String, String> param = new HashMap<String, String>();
			param.put("keywords", a.getKeyword());
			param.put("langue", a.getIdLang());
			param.put("email", a.getEmail());
			// Any device language other than French gives EN: for example fr becomes FR and de
			// becomes EN.
			param.put("langueMail", Locale.getDefault().getLanguage().toUpperCase().equals("FR") ? "FR" : "EN");

			request.setMap(param);
		}

		return request;
	}

	private OdsRequest getSubscribePushKeywordAlertRequest(Alert a){
		OdsRequest request = null;
		if(a.isPushActive()){
			request = new OdsRequest();
			request.setTarget("/gdf/subscribePushSearchByKeywords");

			Map<String, String> param = new HashMap<String, String>();
			param.put("keywords", a.getKeyword());
			param.put("langue", a.getIdLang());

			// The push registration id taken from the current activity tells the server which
			// device to notify.
			String tokenId = TeldatecPushNotifManager.getInstance().getRegistrationId(MainActivity.currentContext);
			param.put("token", tokenId);
			param.put("search_name", a.getNom());

			param.put("search_id", a.getIdAlertePushPhone());
			param.put("langage", Locale.getDefault().getLanguage().toUpperCase().equals("FR") ? "FR" : "EN");

			request.setMap(param);
		}

		return request;
	}

	/**
	 * Fait les appels qui permettent de souscrire une alerte par criteres
	 * @param context
	 * @param a
	 * @param addAlerte Permet de calibrer si on ajoute une nouvelel alerte ou si on charge une liste de push search.
	 * 					Dans le 1er cas il faut reecrire le fihcier et appeler addAlerte.
	 * 					Dans le 2eme on fait juste une lecture en local des fichier.
	 */
	private void subscribeCritereAlert(final Context context, final Alert a, final boolean addAlerte){

		OdsListener currListener = new OdsListener(){

			boolean mailInscriptionDone = false;
			boolean pushInscriptionDone = false;
			
			boolean mailInscriptionSuccess = false;
			boolean pushInscriptionSuccess = false;

			@Override
			public void onRequestSuccess(OdsResponse response, int flag) {
				// Same flow as the keyword listener: flag 1 is mail, flag 2 is push, and the
				// result is handled once every sent request has answered.
				if(flag == 1){
					// Mail
					mailInscriptionDone = true;
					mailInscriptionSuccess = true;
					
					if(response != null){
						if(response.getData() != null && response.getData() instanceof JSONObject){
							JSONObject jsonRes = (JSONObject) response.getData();
							
							try {
								a.setIdAlerteMail(jsonRes.getString("idAlerte"));
							} catch (JSONException e) {
								GdfLog.e(e.getMessage());
							}
						}		
					}
					
				} else if(flag == 2){
					// Push
					pushInscriptionDone = true;
					pushInscriptionSuccess = true;
					
					if(response != null){
						if(response.getMap() != null){
							a.setIdAlertePush(response.getMap().get("id_search_server"));
						}
					}
				}

				// On ne fait les callback que si les deux requetes ont ete traitees
				if((a.getEmail() == null || mailInscriptionDone)	&& (!a.isPushActive() || pushInscriptionDone)) {


					if(addAlerte){
						if(addAlert(MainActivity.currentContext, a)){
							String message = MainActivity.currentContext.getResources().getString(R.string.offre_resultat_push_add);						
							MainActivity.currentContext.showMessage(message);
						} 
					} else {
						savePushAlert(context, pushAlertList);
					}

				}

			}

			@Override
			public void onRequestError(OdsError error, OdsResponse response, int flag) {
				if(flag == 1){
					// Mail
					mailInscriptionDone = true;
				} else if(flag == 2){
					// Push
					pushInscriptionDone = true;
				}

				// On ne fait les callback que si les deux requetes ont ete traitees
				if((a.getEmail() == null || mailInscriptionDone)	&& (!a.isPushActive() || pushInscriptionDone)) {
					
					// Il faut que la subscription ait plante trop pour lancer le callback
					if(!mailInscriptionSuccess && !pushInscriptionSuccess){
						
						// Error shown only when no sent request succeeded; a partial success still
						// stores the alert.
						if(error.getType() == OdsErrorType.ErrorType_CONNECTIVITY){
							MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_reseau));
						} else {
							MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_intern));
						}
						
						// On desactive la push
						if(!addAlerte){
							
							// On reload, a refused push search is turned off locally and the push
							// file rewritten.
							a.setPushActive(false);
							
							// Il faut sauvegarder les alertes en local
							AlertManager.getInstance().savePushAlert(context, pushAlertList);

							// On refresh la bonne vue
							if(MainActivity.currentContext instanceof AlertesActivity){
								((AlertesActivity) MainActivity.currentContext).refreshPushALertList();
							}
						}
						
					} else {
						if(addAlerte){
							if(addAlert(MainActivity.currentContext, a)){
								String message = MainActivity.currentContext.getResources().getString(R.string.offre_resultat_push_add);						
								MainActivity.currentContext.showMessage(message);
							} 
						} else {
							savePushAlert(context, pushAlertList);
						}
					}
				}
			}
		};

		OdsRequest requestEmail = null;
		OdsRequest requestPush = null;
		if(a.getEmail() != null){

			requestEmail = getSubscribeEmailCritereAlertRequest(a);
		}

		if(a.isPushActive()){
			// The phone id is generated only for a new alert and must exist before the push
			// request reads it.
			if(addAlerte){
				// Generation d'un id cote phone
				a.setIdAlertePushPhone(Alert.getNewSearchId());
			}
			requestPush = getSubscribePushCritereAlertRequest(a);
		}

		// With no email and push off nothing is sent and the alert is never stored.
		if(requestEmail != null && requestPush != null){
			OdsManager.getInstance().send(context, new OdsCall[]{
					new OdsCall(currListener, requestEmail, 1),
					new OdsCall(currListener, requestPush, 2),
			});
		} else if(requestEmail != null){
			OdsManager.getInstance().send(context, new OdsCall[]{
					new OdsCall(currListener, requestEmail, 1),
			});
		} else if(requestPush != null){
			OdsManager.getInstance().send(context, new OdsCall[]{
					new OdsCall(currListener, requestPush, 2),
			});
		} 

	}

	/**
	 * Construction dune requete ODS pour l'inscription dune search critere a des fins de push
	 * @param a
	 * @return
	 */
	private OdsRequest getSubscribePushCritereAlertRequest(Alert a){
		ODSCritere odsCritere = new ODSCritere();
		odsCritere.setLangue(a.getIdLang());
		odsCritere.setType_contrat(a.getContratIds());

		// Experience and education level are set only when present; contract, domain and location
		// are set even when null. Only zoneGeoIds goes into the location criterion.
		if(a.getExperienceIds() != null){
			odsCritere.setExperience(a.getExperienceIds());
		}
		if(a.getFormationIds() != null){
			odsCritere.setNiveau_etude(a.getFormationIds());
		}
		odsCritere.setDomaine_activite(a.getDomaineIds());
		odsCritere.setLocalisation(a.getZoneGeoIds());

		OdsRequest request = null;
		if(a.isPushActive()){
			request = new OdsRequest();
			request.setTarget("/gdf/subscribePushSearchByCriteres");

			Map<String, String> param = new HashMap<String, String>();

			param.put("criteres", odsCritere.getJsonString());
			String tokenId = TeldatecPushNotifManager.getInstance().getRegistrationId(MainActivity.currentContext);
			param.put("token", tokenId);
			param.put("search_name", a.getNom());

			param.put("search_id", a.getIdAlertePushPhone());
			param.put("langage", Locale.getDefault().getLanguage().toUpperCase().equals("FR") ? "FR" : "EN");

			request.setMap(param);
		}

		return request;
	}

	/**
	 * Construction dune requete ODS pour l'inscription dune search critere a des fins de mail
	 * @param a
	 * @return
	 */
	private OdsRequest getSubscribeEmailCritereAlertRequest(Alert a){
		// Builds the same criteria as the push request; the search language travels inside
		// criteres, and langueMail picks the mail language.
		ODSCritere odsCritere = new ODSCritere();
		odsCritere.setLangue(a.getIdLang());
		odsCritere.setType_contrat(a.getContratIds());
		if(a.getExperienceIds() != null){
			odsCritere.setExperience(a.getExperienceIds());
		}
		if(a.getFormationIds() != null){
			odsCritere.setNiveau_etude(a.getFormationIds());
		}
		odsCritere.setDomaine_activite(a.getDomaineIds());
		odsCritere.setLocalisation(a.getZoneGeoIds());

		OdsRequest request = null;

		if(a.getEmail() != null){

			request = new OdsRequest();
			request.setTarget("/gdf/subscribeMailAlertByCriteres");

			Map<String, String> param = new HashMap<String, String>();

			param.put("criteres", odsCritere.getJsonString());
			param.put("email", a.getEmail());
			param.put("langueMail", Locale.getDefault().getLanguage().toUpperCase().equals("FR") ? "FR" : "EN");

			request.setMap(param);
		}

		return request;
	}


	public void unsubscribeAlerte(final Context context, final List<Alert> alerts){

		// A null or empty list sends nothing.
		if(alerts != null && alerts.size() > 0){
			OdsRequest request = getUnsubscribeRequest(alerts);

			OdsListener currListener = new OdsListener(){

				@Override
				public void onRequestSuccess(OdsResponse response, int flag) {
					// Alerts are removed locally only after the server confirms; on error the list
					// stays as it was and only the view is refreshed. Removal matches by equals.
					List<Alert> currentAlerts = AlertManager.getInstance().getAllPushAlert(context);
					
					// On supprime toutes les alertes de la liste globale
					for(Alert a : alerts){
						currentAlerts.remove(a);
					}

					// Et on sauvegarde la liste
					AlertManager.getInstance().savePushAlert(context, currentAlerts);

					MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.offre_resultat_push_del));
					
					// On refresh la bonne vue
					if(MainActivity.currentContext instanceof AlertesActivity){
						((AlertesActivity) MainActivity.currentContext).refreshPushALertList();
					}
				}

				@Override
				public void onRequestError(OdsError error, OdsResponse response, int flag) {
					if(error.getType() == OdsErrorType.ErrorType_CONNECTIVITY){
						MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_reseau));
					} else {
						MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_intern));
					}
					
					// On refresh la bonne vue
					if(MainActivity.currentContext instanceof AlertesActivity){
						((AlertesActivity) MainActivity.currentContext).refreshPushALertList();
					}
				}
			};

			OdsManager.getInstance().send(context, new OdsCall[]{
					new OdsCall(currListener, request, 1)
			});

		}

	}
	
	
	public void unsubscribeAlerte(final Context context, final Alert alert){
		if(alert != null){
			List<Alert> alerts = new ArrayList<Alert>();
			alerts.add(alert);
			OdsRequest request = getUnsubscribeRequest(alerts);

			// This call never removes the alert from the list. Success saves the list as it
			// stands, and failure sets the alert back to push-active before saving.
			OdsListener currListener = new OdsListener(){

				@Override
				public void onRequestSuccess(OdsResponse response, int flag) {
					
					// Et on sauvegarde la liste
					AlertManager.getInstance().savePushAlert(context, pushAlertList);

				}

				@Override
				public void onRequestError(OdsError error, OdsResponse response, int flag) {
					if(error.getType() == OdsErrorType.ErrorType_CONNECTIVITY){
						MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_reseau));
					} else {
						MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_intern));
					}
					
					// On resactive la push
					alert.setPushActive(true);
					
					// Et on sauvegarde la liste
					AlertManager.getInstance().savePushAlert(context, pushAlertList);
					
					// On refresh la bonne vue
					if(MainActivity.currentContext instanceof AlertesActivity){
						((AlertesActivity) MainActivity.currentContext).refreshPushALertList();
					}
				}
			};

			OdsManager.getInstance().send(context, new OdsCall[]{
					new OdsCall(currListener, request, 1)
			});

		}

	}

	/**
	 * Generation dune requete ODS pour faire le call unsubscribe sur les alertes en arguments
	 * @param alerts
	 * @return Object de type OdsRequest (request pour ODS)
	 */
	private OdsRequest getUnsubscribeRequest(List<Alert> alerts){
		OdsRequest request = null;

		if(alerts != null && alerts.size() > 0){
			request = new OdsRequest();
			request.setTarget("/gdf/unsubscribePushSearch");

			List<Map<String,String>> listOfMap = new ArrayList<Map<String,String>>();
			for(Alert a : alerts){
				Map<String, String> infos = new HashMap<String, String>();

				// One entry per alert in a single request; search_type is keyword or critere,
				// taken from isKeyword().
				infos.put("search_id_server", a.getIdAlertePush());
				infos.put("search_id_phone", a.getIdAlertePushPhone());
				infos.put("search_type", a.isKeyword() ? "keyword" : "critere");

				listOfMap.add(infos);
			}

			request.setListOfMap(listOfMap);
		}

		return request;
	}

	public void updateAlert(final Context context, final Alert a, boolean iskeywordSearch){

		if(a != null){

			CritereSingleton critereInstance = CritereSingleton.getInstance();
			// Creation d'une deuxieme alrete pour sauvegarder les changes
			final Alert newAlert = new Alert();
			// The working copy keeps the name, phone id and push state of the original, so the
			// resubscription reuses the same phone id. The original changes only once the new
			// values are accepted.
			newAlert.setNom(a.getNom());
			newAlert.setIdAlertePushPhone(a.getIdAlertePushPhone());
			newAlert.setPushActive(a.isPushActive());
			
			newAlert.setKeyword(iskeywordSearch);
			newAlert.setIdLang(critereInstance.getSelectedLangueKeys());
			
			if(iskeywordSearch){
				// Recuperation du keyword
				newAlert.setKeyword(critereInstance.getKeywords());

			} else {
				// Recuperation des differents criteres
				newAlert.setDomaineIds(critereInstance.getSelectedDomaineKeys());
				newAlert.setContratIds(critereInstance.getSelectedContratKeys());
				newAlert.setExperienceIds(critereInstance.getSelectedExperienceKeys());
				newAlert.setFormationIds(critereInstance.getSelectedFormationKeys());

				newAlert.setZoneGeoIds(critereInstance.getSelectedZoneGeoKeys());
				newAlert.setZoneGeoRegionIds(critereInstance.getSelectedZoneRegionKeys());
				newAlert.setZoneGeoAutreIds(critereInstance.getSelectedZoneAutreKeys());

			}
			
			// With push off nothing is registered for push on the server, so the changes are
			// applied locally and only the push file is rewritten.
			if(!a.isPushActive()){
				// Cas ou le push search ne mail que, on rafraichit uniquement les donnees en local, pas besoin de callback sur ODS
				a.setKeyword(newAlert.isKeyword());
				a.setIdLang(newAlert.getIdLang());
				// Both setKeyword forms are needed: the boolean form sets the type read by
				// isKeyword(), the String form sets the keywords text.
				a.setKeyword(newAlert.getKeyword());
				a.setDomaineIds(newAlert.getDomaineIds());
				a.setContratIds(newAlert.getContratIds());
				a.setExperienceIds(newAlert.getExperienceIds());
				a.setFormationIds(newAlert.getFormationIds());
				a.setZoneGeoIds(newAlert.getZoneGeoIds());
				a.setZoneGeoRegionIds(newAlert.getZoneGeoRegionIds());
				a.setZoneGeoAutreIds(newAlert.getZoneGeoAutreIds());
				
				// Et on sauvegarde la liste
				AlertManager.getInstance().savePushAlert(context, pushAlertList);
				
			} else {
				// Cas ou il y a des notifications push
				List<Alert> alerts = new ArrayList<Alert>();
				// Delete (flag 1) and re-add (flag 2) go out in one batch. The original alert
				// takes the new values only if both succeed; otherwise it keeps its old values and
				// an error is shown.
				alerts.add(a);

				// On genere la premiere requete qui sera consacree a la suppression de lancien push search
				OdsRequest requestDel = getUnsubscribeRequest(alerts);

				// On genere une seconde requete permettant decraser les modification
				OdsRequest requestAdd = null;
				if(iskeywordSearch){
					requestAdd = getSubscribePushKeywordAlertRequest(newAlert);				
				} else {				
					requestAdd = getSubscribePushCritereAlertRequest(newAlert);
				}

				OdsListener currListener = new OdsListener(){

					private boolean addSucceed;
					private boolean deleteSucceed;

					private boolean addDone;
					private boolean deleteDone;

					@Override
					public void onRequestSuccess(OdsResponse response, int flag) {

						if(flag == 1){
							// Delete
							deleteDone = true;
							deleteSucceed = true;
						}

						if(flag == 2){
							// add
							addDone = true;
							addSucceed = true;
							// The server id of the new push search is stored as soon as the add
							// succeeds, even if the delete then fails.
							a.setIdAlertePush(response.getMap().get("id_search_server"));
						}

						// Si les deux requetes ont tournees
						if(deleteDone && addDone){
							// Et si elles ont tourne avec succes
							if(deleteSucceed && addSucceed){

								// On rafraichi les donnees
								a.setKeyword(newAlert.isKeyword());
								a.setIdLang(newAlert.getIdLang());
								a.setKeyword(newAlert.getKeyword());
								a.setDomaineIds(newAlert.getDomaineIds());
								a.setContratIds(newAlert.getContratIds());
								a.setExperienceIds(newAlert.getExperienceIds());
								a.setFormationIds(newAlert.getFormationIds());
								a.setZoneGeoIds(newAlert.getZoneGeoIds());
								a.setZoneGeoRegionIds(newAlert.getZoneGeoRegionIds());
								a.setZoneGeoAutreIds(newAlert.getZoneGeoAutreIds());

								// Et on sauvegarde la liste
								AlertManager.getInstance().savePushAlert(context, pushAlertList);
							} else {
								// Si une des deux requetes a plante, on affiche une erreur
								MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_intern));
							}
						}
					}

					@Override
					public void onRequestError(OdsError error, OdsResponse response, int flag) {

						if(flag == 1){
							// Delete
							deleteDone = true;
						}

						if(flag == 2){
							// add
							addDone = true;
						}

						// Si les deux requetes ont tournees
						if(deleteDone && addDone){
							// The message follows the error of the last request to answer.
							if(error.getType() == OdsErrorType.ErrorType_CONNECTIVITY){
								MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_reseau));
							} else {
								MainActivity.currentContext.showMessage(MainActivity.currentContext.getResources().getString(R.string.error_intern));
							}
						}
					}
				};

				// Et on les envoie
				OdsManager.getInstance().send(context, new OdsCall[]{
						new OdsCall(currListener, requestDel, 1),
						new OdsCall(currListener, requestAdd, 2)
				});
			}
		}
	}

	/**
	 * Maj du contenu des search en fonction du retour ODS
	 * @param data
	 * @param context
	 */
	public void refreshAlertInfo(Object data, Context context) {
		try {
			JSONArray search_critere = ((JSONObject) data).getJSONArray("search_critere");
			JSONArray search_keyword = ((JSONObject) data).getJSONArray("search_keyword");

			// org.json's getJSONArray throws when a key is missing, so a response lacking either
			// array ends in the catch before any alert is touched.
			if(search_critere != null && search_keyword != null){
				List<Alert> currentAlert = AlertManager.getInstance().getAllPushAlert(context);

				// Au debut, toutes les alertes search sont desactivees
				for(Alert a : currentAlert){
					// Every alert starts inactive and is reactivated only if the server lists its
					// phone id, so searches the server no longer has end up inactive.
					a.setPushActive(false);
				}

				// On update les search criteres
				for(int i=0; i<search_critere.length(); i++) {
					JSONObject infos = (JSONObject) search_critere.get(i);
					String idPhone = infos.getString("id_search_phone");

					if(idPhone != null){

						boolean findAlert = false;

						for(Alert a : currentAlert){
							// Matching is by phone id, and every matching alert is updated, not
							// just the first.
							if(a.getIdAlertePushPhone() != null && a.getIdAlertePushPhone().equals(idPhone)){
								// Update des infos
								findAlert = true;
								a.setPushActive(true);
								a.updateWithCriteraJSON(infos.getJSONObject("criteres"));
							}						
						}

						// Si on n'a pas trouve, on ajoute une nouvelle alerte
						if(!findAlert){
							// Searches the server knows but the device does not become new local
							// alerts, appended before the sort.
							Alert a = new Alert();
							a.initWithCriteriaJSON(infos);

							currentAlert.add(a);
						}

					}
				}

				// On update les search keywords
				for(int i=0; i<search_keyword.length(); i++) {
					JSONObject infos = (JSONObject) search_keyword.get(i);
					String idPhone = infos.getString("id_search_phone");

					if(idPhone != null){

						boolean findAlert = false;

						for(Alert a : currentAlert){
							if(a.getIdAlertePushPhone() != null && a.getIdAlertePushPhone().equals(idPhone)){
								// Update des infos
								findAlert = true;
								a.setPushActive(true);
								a.updateWithKeywordJSON(infos);
							}						
						}

						// Si on n'a pas trouve, on ajoute une nouvelle alerte
						if(!findAlert){
							Alert a = new Alert();
							a.initWithKeywordJSON(infos);

							currentAlert.add(a);
						}

					}
				}

				// Enfin, on les tris par leur date
				Collections.sort(currentAlert, new AlertDateComparator());

				// On sauvegarde ensuite laliste refreshee
				AlertManager.getInstance().savePushAlert(context, currentAlert);
			}

		} catch (JSONException e) {
			GdfLog.e(e.getMessage());
		}
	}

	/**
	 * Comparateur utilise pour classer les push search par date decroissante
	 *
	 */
	public class AlertDateComparator implements Comparator<Alert> {

		@Override
		public int compare(Alert a1, Alert a2) {
			Date d1 = null;
			Date d2 = null;

			// Phone ids are parsed as dates with Alert.dateFormat; a missing or unparseable id
			// leaves that alert without a date.
			if(a1 != null && a1.getIdAlertePushPhone() != null){
				try {
					d1 = Alert.dateFormat.parse(a1.getIdAlertePushPhone());
				} catch (ParseException e) {
					GdfLog.e(e.getMessage());
				}
			}

			if(a2 != null && a2.getIdAlertePushPhone() != null){
				try {
					d2 = Alert.dateFormat.parse(a2.getIdAlertePushPhone());
				} catch (ParseException e) {
					GdfLog.e(e.getMessage());
				}
			}

			// Later dates come first. Alerts without a date sort before all dated ones, and two
			// undated alerts compare equal.
			return d1 == null && d2 == null ? 0 : d1 == null ? -1 : d2 == null ? 1 : d2.compareTo(d1);

		}
	}

	/**
	 * 
	 * Methodes pour gerer la suppression/ajout de push ODS
	 * 
	 */

	public static void registerODS(Context context, String token){
		// Sent without a listener, so the outcome is never reported back.
		OdsRequest request = new OdsRequest();
		request.setTarget("/gcm/register");

		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("token", token);
		mapParam.put("locale", Locale.getDefault().getLanguage().toUpperCase().equals("FR") ? "FR" : "EN");

		request.setMap(mapParam);

		OdsManager.getInstance().send(context, new OdsCall[]{
			new OdsCall(null, request, 1)
		});
	}

	public static void unregisterODS(Context context, String token){
		OdsRequest request = new OdsRequest();
		request.setTarget("/gcm/unregister");

		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("token", token);

		request.setMap(mapParam);

		OdsManager.getInstance().send(context, new OdsCall[]{
			new OdsCall(null, request, 1)
		});
	}

	public static void reportODS(Context context, String token, String campagne){
		OdsRequest request = new OdsRequest();
		request.setTarget("/gcm/report");

		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("token", token);
		mapParam.put("campagne", campagne);
		// code is always sent as 0.
		mapParam.put("code", "0");

		request.setMap(mapParam);

		OdsManager.getInstance().send(context, new OdsCall[]{
			new OdsCall(null, request, 1)
		});
	}
}
