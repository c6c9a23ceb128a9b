/*
 * Collects optional search criteria as strings and serializes the non-null ones into a JSON object
 * string.
 */
package com.lorvotra.careers.bean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ODSCritere {
	/**
	 * Each field maps to the JSON key of the same name in getJsonString.
	 */
	private String langue;
	private String type_contrat;
	private String experience;
	private String niveau_etude;
	private String domaine_activite;
	private String localisation;

	public String getJsonString(){

		// Only non-null fields become keys, so unset criteria are left out rather than sent as
		// null, and with none set the result is {}. Example: langue "fr" alone gives
		// {"langue":"fr"}. Empty strings are still included.
		final Map<String, String> criteres = new HashMap<String, String>();
		if(langue != null) {
			criteres.put("langue", langue);
		}
		if(type_contrat != null) {
			criteres.put("type_contrat", type_contrat);
		}
		if(experience != null) {
			criteres.put("experience", experience);
		}
		if(niveau_etude != null) {
			criteres.put("niveau_etude", niveau_etude);
		}
		if(domaine_activite != null) {
			criteres.put("domaine_activite", domaine_activite);
		}
		if(localisation != null) {
			criteres.put("localisation", localisation);
		}

		// Built from a HashMap, so the key order in the output string is not fixed.
		final JSONObject critereJSON = new JSONObject(criteres);
		return critereJSON.toString();
	}

	public String getLangue() {
		return langue;
	}

	public void setLangue(String langue) {
		this.langue = langue;
	}

	public String getType_contrat() {
		return type_contrat;
	}

	public void setType_contrat(String type_contrat) {
		this.type_contrat = type_contrat;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getNiveau_etude() {
		return niveau_etude;
	}

	public void setNiveau_etude(String niveau_etude) {
		this.niveau_etude = niveau_etude;
	}

	public String getDomaine_activite() {
		return domaine_activite;
	}

	public void setDomaine_activite(String domaine_activite) {
		this.domaine_activite = domaine_activite;
	}

	public String getLocalisation() {
		return localisation;
	}

	public void setLocalisation(String localisation) {
		this.localisation = localisation;
	}
}
