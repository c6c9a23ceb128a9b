package com.lorvotra.careers.singleton;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.bean.Alert;
import com.lorvotra.careers.bean.Critere;
import com.lorvotra.careers.bean.SearchHistory;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton : utilisé lors d'une recher par critère. 
 * Cette classe permet de conserver les critères en mémoire pour éviter de devoir les recharger à chaque fois. 
 */
public class CritereSingleton {

	/** Index du champs langue */
	public static final int CHAMPS_LANGUE = 0;

	/** Index du champs contrat */
	public static final int CHAMPS_CONTRAT = 1;

	/** Index du champs formation */
	public static final int CHAMPS_FORMATION = 2;

	/** Index du champs domaine */
	public static final int CHAMPS_DOMAINE = 3;

	/** Index du champs localisation */
	public static final int CHAMPS_LOCALISATION = 4;

	/** Index du champs mots clés */
	public static final int CHAMPS_KEYWORDS = 5;

	/** Index du champs Expérience*/
	public static final int CHAMPS_EXPERIENCE = 6;
	
	/** Index du contrat CDI */
	public static final int CONTRAT_CDI_INDEX = 0;
	
	/** Index du contrat CDD */
	public static final int CONTRAT_CDD_INDEX = 1;		
	
	/** Index de la zone associé à la France*/
	private static final int REGION_FRANCE_INDEX = 0;
	
	/** Index de la zone associé à l'autre*/
	private static final int REGION_AUTRE_INDEX = 2;
	
	/** Instance du singleton */
	private static CritereSingleton _instance = null;

	/** Liste des langues choisies. */
	private List<Critere> langueList;

	/** Liste des types de contrats choisis. */
	private List<Critere> contratList;

	/** Liste des formations choisies. */
	private List<Critere> formationList;

	/** Liste des experiences choisies. */
	private List<Critere> experienceList;
	
	/** Liste des domaines choisis. */
	private List<Critere> domaineList;

	/** Liste des zones geographiques choisis. */
	private List<Critere> zoneGeoList;

	/** Liste des zones geographiques France choisis. */
	private List<Critere> zoneGeoRegionList;

	/** Liste des zones geographiques Autre choisis. */
	private List<Critere> zoneGeoAutreList;

	/** Chaine des mots clés. */
	private String keywords = "";

	/**
	 * Constructeur avec les valeurs par défaut. Utilisable que par le
	 * singleton.
	 */
	private CritereSingleton() {
		langueList = new ArrayList<Critere>();

		// The first call of getInstance runs this constructor, so MainActivity.currentContext must
		// already be set. Each list gets one Critere per entry of its XML resource, and only the
		// language list starts with a selection.
		Map<String, String> criteres = Utils.getHashMapResource(MainActivity.currentContext, R.xml.langues);

		Critere englishLangueCritere = null;
		for (Map.Entry<String, String> entry : criteres.entrySet()) {
			Critere c = new Critere(entry.getKey(), entry.getValue());
			// The device language code is upper-cased before comparison with the resource keys,
			// e.g. "fr" becomes "FR".
			if (c.getKey().equals(Locale.getDefault().getLanguage().toUpperCase())) {
				c.setSelected(true);
			}
			if (c.getKey().equals("EN")) {
				englishLangueCritere = c;
			}
			langueList.add(c);
		}
		// When no key matches the device language, English is selected instead; this relies on the
		// langues resource holding an "EN" key.
		if(getSelectedLangueKeys().length() == 0) {
			englishLangueCritere.setSelected(true);
		}

		contratList = new ArrayList<Critere>();
		criteres = Utils.getHashMapResource(MainActivity.currentContext, R.xml.contrat);
		for (Map.Entry<String, String> entry : criteres.entrySet()) {
			contratList.add(new Critere(entry.getKey(), entry.getValue()));
		}

		formationList = new ArrayList<Critere>();
		criteres = Utils.getHashMapResource(MainActivity.currentContext, R.xml.formation);
		for (Map.Entry<String, String> entry : criteres.entrySet()) {
			formationList.add(new Critere(entry.getKey(), entry.getValue()));
		}

		experienceList = new ArrayList<Critere>();
		criteres = Utils.getHashMapResource(MainActivity.currentContext, R.xml.experience);
		for (Map.Entry<String, String> entry : criteres.entrySet()) {
			experienceList.add(new Critere(entry.getKey(), entry.getValue()));
		}
		
		domaineList = new ArrayList<Critere>();
		criteres = Utils.getHashMapResource(MainActivity.currentContext, R.xml.domaine);
		for (Map.Entry<String, String> entry : criteres.entrySet()) {
			domaineList.add(new Critere(entry.getKey(), entry.getValue()));
		}

		zoneGeoList = new ArrayList<Critere>();
		criteres = Utils.getHashMapResource(MainActivity.currentContext, R.xml.zone_geo);
		for (Map.Entry<String, String> entry : criteres.entrySet()) {
			zoneGeoList.add(new Critere(entry.getKey(), entry.getValue()));
		}
		
		zoneGeoRegionList = new ArrayList<Critere>();
		criteres = Utils.getHashMapResource(MainActivity.currentContext, R.xml.zone_region);
		for (Map.Entry<String, String> entry : criteres.entrySet()) {
			zoneGeoRegionList.add(new Critere(entry.getKey(), entry.getValue()));
		}
		
		zoneGeoAutreList = new ArrayList<Critere>();
		criteres = Utils.getHashMapResource(MainActivity.currentContext, R.xml.zone_autre);
		for (Map.Entry<String, String> entry : criteres.entrySet()) {
			zoneGeoAutreList.add(new Critere(entry.getKey(), entry.getValue()));
		}
	}

	/**
	 * Remet les critères à zéro : langue de l'appareil, aucun mot clé, aucun critère sélectionné.
	 */
	public void resetCritere(){
		// Language goes back to the device language rather than to no selection; all other lists
		// end with nothing selected.
		initialiseLangue();
		keywords = "";
		for (List<Critere> list : Arrays.asList(contratList, formationList, experienceList, domaineList, zoneGeoList, zoneGeoRegionList, zoneGeoAutreList)) {
			deselectAllCriteria(list);
		}
	}
	
	/**
	 * Permet de récupérer l'instance du singleton et de la créer si nécessaire.
	 * 
	 * @return singleton
	 */
	static public CritereSingleton getInstance() {
		if (_instance == null)
			_instance = new CritereSingleton();
		return _instance;
	}

	public void initialiseLangue() {
		initialiseLangue(langueList);
	}

	/**
	 * Overwrites the selected flag of every entry of the given list, which can be a clone rather
	 * than the field. Same rule as the constructor: the device language if present, otherwise
	 * "EN", which must then be in the list.
	 */
	public void initialiseLangue(final List<Critere> langueList) {

		Critere englishLangueCritere = null;

		for (Critere c : langueList) {
			if (c.getKey().equals(Locale.getDefault().getLanguage().toUpperCase())) {
				c.setSelected(true);
			} else {
				c.setSelected(false);
			}

			if (c.getKey().equals("EN")) {
				englishLangueCritere = c;
			}
		}
		if (getKeysFromCritereList(langueList).length() == 0) {
			englishLangueCritere.setSelected(true);
		}
	}

	/**
	 * Dé-sélectionne toutes les valeurs des critères passés en paramètres.
	 * 
	 * @param critereList
	 *            liste des critères à mettre à jour
	 */
	public void deselectAllCriteria(List<Critere> critereList) {
		for (Critere c : critereList) {
			c.setSelected(false);
		}
	}

	/**
	 * Permet de cloner une liste de critère. Conserve les critères
	 * sélectionnées.
	 * 
	 * @param critereList
	 *            liste des critères à cloner
	 * @return clone de la liste.
	 */
	public ArrayList<Critere> cloneCriteria(List<Critere> critereList) {
		// A Critere whose clone fails is logged and left out, so the copy can be shorter than the
		// source.
		ArrayList<Critere> tmpList = new ArrayList<Critere>();
		for (Critere c : critereList) {
			try {
				tmpList.add(c.clone());
			} catch (CloneNotSupportedException e) {
				GdfLog.e(e.getMessage());
			}
		}
		return tmpList;
	}

	
	// /////////////////////
	// LANGUES
	// /////////////////////

	public List<Critere> getLangueList() {
		// Returns the live list: changing a flag on it changes the state used by every later
		// search.
		return langueList;
	}

	public void setLangueList(List<Critere> langueList) {
		this.langueList = langueList;
	}

	public String getSelectedLangueValues() {
		return getValuesFromCritereList(langueList);
	}

	public String getSelectedLangueKeys() {
		return getKeysFromCritereList(langueList);
	}

	// /////////////////////
	// CONTRATS
	// /////////////////////

	public List<Critere> getContratList() {
		return contratList;
	}

	public void setContratList(List<Critere> contratList) {
		this.contratList = contratList;
	}

	public String getSelectedContratValues() {
		return getValuesFromCritereList(contratList);
	}

	public String getSelectedContratKeys() {
		return getKeysFromCritereList(contratList);
	}

	// /////////////////////
	// FORMATIONS
	// /////////////////////

	public List<Critere> getFormationList() {
		return formationList;
	}

	public void setFormationList(List<Critere> formationList) {
		this.formationList = formationList;
	}

	public String getSelectedFormationValues() {
		return getValuesFromCritereList(formationList);
	}

	public String getSelectedFormationKeys() {
		return getKeysFromCritereList(formationList);
	}

	// /////////////////////
	// EXPERIENCES
	// /////////////////////

	public List<Critere> getExperienceList() {
		return experienceList;
	}

	public void setExperienceList(List<Critere> experienceList) {
		this.experienceList = experienceList;
	}

	public String getSelectedExperienceValues() {
		return getValuesFromCritereList(experienceList);
	}

	public String getSelectedExperienceKeys() {
		return getKeysFromCritereList(experienceList);
	}
	
	// /////////////////////
	// DOMAINES
	// /////////////////////

	public List<Critere> getDomaineList() {
		return domaineList;
	}

	public void setDomaineList(List<Critere> domaineList) {
		this.domaineList = domaineList;
	}

	public String getSelectedDomaineValues() {
		return getValuesFromCritereList(domaineList);
	}

	public String getSelectedDomaineKeys() {
		return getKeysFromCritereList(domaineList);
	}

	// /////////////////////
	// ZONE GEO
	// /////////////////////

	public List<Critere> getZoneGeoList() {
		return zoneGeoList;
	}

	public void setZoneGeoList(List<Critere> zoneGeoList) {
		this.zoneGeoList = zoneGeoList;
	}
	
	public int getZoneFranceIndex() {
		return REGION_FRANCE_INDEX;
	}
	
	public int getZoneAutreIndex() {
		return REGION_AUTRE_INDEX;
	}
	
	public String getSelectedZoneGeoValues() {
		return getSelectedZoneGeoValues(zoneGeoList, zoneGeoRegionList, zoneGeoAutreList);
	}
	
	/**
	 * Builds the display text of the chosen zones. Only index 1 of zoneGeoList is read from that
	 * list; the other zones come from the entries selected in regionList and autreList. The order
	 * is region values, then the index 1 value, then autre values, joined by ", ". With region
	 * "R1, R2", index 1 "B" and autre "A" the result is "R1, R2, B, A"; with nothing selected it
	 * is "".
	 */
	public String getSelectedZoneGeoValues(List<Critere> zoneGeoList, List<Critere> regionList, List<Critere> autreList) {
		String tout = "";
		Critere belgique = zoneGeoList.get(1);
		if(belgique.isSelected()) {
			tout = belgique.getValue();
		}
		
		String france = getValuesFromCritereList(regionList);
		
		String autre = getValuesFromCritereList(autreList);
		
		if(france.length() > 0) {
			if(tout.length() > 0) {
				tout = france + ", " + tout;
			} else {
				tout = france;
			}
		}
		
		if(autre.length() > 0) {
			if(tout.length() > 0) {
				tout += ", " + autre;
			} else {
				tout = autre;
			}
		}
		
		return tout;
	}
	
	public String getSelectedZoneGeoKeys() {
		return getSelectedZoneGeoKeys(zoneGeoList, zoneGeoRegionList, zoneGeoAutreList);
	}
	
	/**
	 * Same sources as getSelectedZoneGeoValues, but in a different order and with ";" as
	 * separator: index 1 key first, then region keys, then autre keys, e.g. "B;R1;R2;A". This ";"
	 * format is the one loadSearch and loadAlert split on.
	 */
	public String getSelectedZoneGeoKeys(List<Critere> zoneGeoList, List<Critere> regionList, List<Critere> autreList) {
		String tout = "";
		Critere belgique = zoneGeoList.get(1);
		if(belgique.isSelected()) {
			tout = belgique.getKey();
		}

		String france = getKeysFromCritereList(regionList);
		
		String autre = getKeysFromCritereList(autreList);
		
		if(france.length() > 0) {
			if(tout.length() > 0) {
				tout += ";" + france;
			} else {
				tout = france;
			}
		}
		
		if(autre.length() > 0) {
			if(tout.length() > 0) {
				tout += ";" + autre;
			} else {
				tout = autre;
			}
		}
		
		return tout;
	}
	
	public List<Critere> getZoneRegionList() {
		return zoneGeoRegionList;
	}

	public void setZoneRegionList(List<Critere> zoneGeoRegionList) {
		this.zoneGeoRegionList = zoneGeoRegionList;
	}
	
	public String getSelectedZoneRegionValues() {
		return getValuesFromCritereList(zoneGeoRegionList);
	}
	
	public String getSelectedZoneRegionKeys() {
		return getKeysFromCritereList(zoneGeoRegionList);
	}
	
	public List<Critere> getZoneAutreList() {
		return zoneGeoAutreList;
	}

	public void setZoneAutreList(List<Critere> zoneGeoAutreList) {
		this.zoneGeoAutreList = zoneGeoAutreList;
	}
	
	public String getSelectedZoneAutreValues() {
		return getValuesFromCritereList(zoneGeoAutreList);
	}
	
	public String getSelectedZoneAutreKeys() {
		return getKeysFromCritereList(zoneGeoAutreList);
	}
	/**
	 * Charge les critères de sélection en fonction d'une recherche qui a été
	 * préalablement faite. Permet de conserver les choix entre les différentes
	 * activités.
	 * 
	 * @param lastSearch
	 *            historique de recherche précédente
	 */
	public void loadSearch(SearchHistory lastSearch) {
		// A null history leaves all criteria as they are. Language is always reloaded, and each
		// list passed to selectCritereInList is fully rewritten. On a keyword search only the
		// keywords change and the contrat, formation, experience, domaine and zone lists keep
		// their previous selection; on a criteria search the keywords keep their previous value.
		if (lastSearch != null) {

			// langue et mot clé
			selectCritereInList(langueList, new ArrayList<String>(Arrays.asList(lastSearch.getIdLang().split(";"))));

			// Cas simple où l'utilisateur a entré le mot clé
			if (lastSearch.isKeyword()) {
				// mot clé
				setKeywords(lastSearch.getKeyword());

				// Cas plus complexe où l'offre a été recherché par domaine par
				// exemple
			} else {
				// contrat
				selectCritereInList(contratList, new ArrayList<String>(Arrays.asList(lastSearch.getContratList()
						.split(";"))));
				// A missing formation value becomes an empty key list, which deselects every
				// formation instead of keeping the previous choice. Experience follows the same
				// rule below.
				if(lastSearch.getFormationList() != null) {
					selectCritereInList(formationList, new ArrayList<String>(Arrays.asList(lastSearch.getFormationList()	.split(";"))));
				} else {
					selectCritereInList(formationList, new ArrayList<String>());
				}
				
				if(lastSearch.getExperienceList() != null) {
					selectCritereInList(experienceList, new ArrayList<String>(Arrays.asList(lastSearch.getExperienceList().split(";"))));
				} else {
					selectCritereInList(experienceList, new ArrayList<String>());
				}
				// domaine
				selectCritereInList(domaineList, new ArrayList<String>(Arrays.asList(lastSearch.getDomaineList()
						.split(";"))));
				// zone
				selectCritereInList(zoneGeoList, new ArrayList<String>(Arrays.asList(lastSearch.getZoneGeoList()
						.split(";"))));
				
				// Splitting an empty string gives one empty element, so an empty stored value
				// selects only an entry whose key is empty and clears all the others.
				selectCritereInList(zoneGeoRegionList, new ArrayList<String>(Arrays.asList(lastSearch.getZoneGeoRegionList()
						.split(";"))));
				
				selectCritereInList(zoneGeoAutreList, new ArrayList<String>(Arrays.asList(lastSearch.getZoneGeoAutreList()
						.split(";"))));
			}
		}
	}

	/**
	 * Charge les critères de sélection en fonction d'un alerte qui a été
	 * préalablement faite. Permet de conserver les choix entre les différentes
	 * activités.
	 * 
	 * @param lastAlert
	 *            historique d'alerte précédente
	 */
	public void loadAlert(Alert lastAlert) {
		// Same rules as loadSearch, reading the ids stored in the alert.
		if (lastAlert != null) {

			// langue et mot clé
			selectCritereInList(langueList, new ArrayList<String>(Arrays.asList(lastAlert.getIdLang().split(";"))));

			// Cas simple où l'utilisateur a entré le mot clé
			if (lastAlert.isKeyword()) {
				// mot clé
				setKeywords(lastAlert.getKeyword());

				// Cas plus complexe où l'offre a été recherché par domaine par
				// exemple
			} else {
				// contrat
				selectCritereInList(contratList, new ArrayList<String>(Arrays.asList(lastAlert.getContratIds()
						.split(";"))));

				if(lastAlert.getFormationIds() != null) {
					selectCritereInList(formationList, new ArrayList<String>(Arrays.asList(lastAlert.getFormationIds()	.split(";"))));
				} else {
					selectCritereInList(formationList, new ArrayList<String>());
				}

				if(lastAlert.getExperienceIds() != null) {
					selectCritereInList(experienceList, new ArrayList<String>(Arrays.asList(lastAlert.getExperienceIds()	.split(";"))));
				} else {
					selectCritereInList(experienceList, new ArrayList<String>());
				}
				
				// domaine
				selectCritereInList(domaineList, new ArrayList<String>(Arrays.asList(lastAlert.getDomaineIds()
						.split(";"))));
				// zone
				selectCritereInList(zoneGeoList, new ArrayList<String>(Arrays.asList(lastAlert.getZoneGeoIds()
						.split(";"))));
				
				selectCritereInList(zoneGeoRegionList, new ArrayList<String>(Arrays.asList(lastAlert.getZoneGeoRegionIds()
						.split(";"))));
				selectCritereInList(zoneGeoAutreList, new ArrayList<String>(Arrays.asList(lastAlert.getZoneGeoAutreIds()
						.split(";"))));
			}
		}
	}

	/**
	 * Permet de sélectionner des critères d'une liste en fonction d'une liste
	 * de clé.
	 * 
	 * @param criteres
	 *            liste des critères
	 * @param keyList
	 *            liste de clé à sélectionner
	 */
	private void selectCritereInList(List<Critere> criteres, List<String> keyList) {
		// A null list or key list changes nothing, whereas an empty key list deselects every
		// entry. Matching against getKey is exact and case-sensitive.
		if (criteres != null && keyList != null) {
			for (Critere c : criteres) {
				if (keyList.contains(c.getKey())) {
					c.setSelected(true);
				} else {
					c.setSelected(false);
				}
			}
		}
	}

	public String getValuesFromCritereList(List<Critere> criteresList) {
		// Joins the values of selected entries with ", ", e.g. "A, B"; returns "" when nothing is
		// selected.
		StringBuffer sb = new StringBuffer();
		for (Critere c : criteresList) {
			if (c.isSelected()) {
				if (sb.length() > 0) {
					sb.append(", " + c.getValue());
				} else {
					sb.append(c.getValue());
				}
			}
		}
		return sb.toString();
	}

	public String getKeysFromCritereList(List<Critere> criteresList) {
		StringBuffer sb = new StringBuffer();
		for (Critere c : criteresList) {
			// Selected entries with an empty key are skipped, so they never appear in the
			// ";"-separated result and never count for a non-empty check such as the language
			// fallback.
			if (c.isSelected() && c.getKey().length() > 0) {
				if (sb.length() > 0) {
					sb.append(";" + c.getKey());
				} else {
					sb.append(c.getKey());
				}
			}
		}
		return sb.toString();
	}

	// /////////////////////
	// MOT CLES
	// /////////////////////

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

}
