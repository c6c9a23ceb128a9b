/*
 * Describes a saved job-search alert, either criteria-based or keyword-based, read from server
 * JSON. Each init method reads the name and the phone and server search ids and turns push on. It
 * then calls the matching update method, which sets isKeyword and fills either the criteria id
 * strings or the keyword and language. Criteria ids are semicolon-joined strings. The location ids
 * are split and sorted into geo, region and other zone strings by matching keys from
 * CritereSingleton. JSON errors are logged, and the fields after the failing key keep their
 * earlier values.
 */
package com.lorvotra.careers.bean;

import com.lorvotra.careers.singleton.CritereSingleton;
import com.lorvotra.careers.utils.GdfLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert implements Serializable {

	/**
	 * One static formatter is shared by all alerts; getNewSearchId builds a 14-digit id from the
	 * current time with it.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final long serialVersionUID = 8064204739180179814L;

	private String nom;
	private String email;
	private String idAlerteMail;
    private String idAlertePush;
    private String idAlertePushPhone;
	private boolean pushActive;
	
	private String idLang;
	
	private String contratIds;
	private String formationIds;
	private String experienceIds;
	private String domaineIds;
	private String zoneGeoIds;
	private String zoneGeoRegionIds;
	private String zoneGeoAutreIds;
	
	private String keyword;
	private boolean isKeyword;
	
	public void initWithCriteriaJSON(JSONObject infos){
		try {
            // getString throws on a missing key, so a missing id skips the rest, including
            // pushActive and the criteria.
            nom = infos.getString("search_name");
            idAlertePushPhone = infos.getString("id_search_phone");
            idAlertePush = infos.getString("id_search_server");
			pushActive = true;

			// Criteria sit in a nested "criteres" object, not in the top-level JSON.
			updateWithCriteraJSON(infos.getJSONObject("criteres"));

		} catch (JSONException e) {
			GdfLog.e(e.getMessage());
		}
	}
	
	public void updateWithCriteraJSON(JSONObject infos){
		// Set before the try, so the flag is cleared even when parsing fails.
		isKeyword = false;
		
		try {
			idLang = infos.getString("langue");
			
			contratIds = infos.getString("type_contrat");
			// getString gives the text "null" for a JSON null, so both that text and a real null
			// become an empty string.
			if (contratIds==null || contratIds.equals("null"))
				contratIds = "";
			formationIds = infos.getString("niveau_etude");
			if (formationIds==null || formationIds.equals("null"))
				formationIds = "";
			experienceIds = infos.getString("experience");
			if (experienceIds==null || experienceIds.equals("null"))
				experienceIds = "";
			domaineIds = infos.getString("domaine_activite");
			if (domaineIds==null || domaineIds.equals("null"))
				domaineIds = "";
			
			// Reset here so zone ids from an earlier update do not carry over.
			zoneGeoIds = "";
			zoneGeoRegionIds = "";
			zoneGeoAutreIds = "";
			 
			String localisation = infos.getString("localisation");
			if (localisation!=null && !localisation.equals("null")){
				// Example: "12;34" gives "12" and "34". Each is appended, joined with ";", to
				// every zone string whose list has a critere with that key. Duplicate keys in a
				// list append it twice.
				String array[] = localisation.split(";");
				if (array.length>0){
					for (String str : array) {
						for (Critere critere : CritereSingleton.getInstance().getZoneGeoList()) {
							if (critere.getKey().equals(str)){
								if (zoneGeoIds.length() == 0)
									zoneGeoIds = str;
								else
									zoneGeoIds += ";"+str;
							}
						}
						for (Critere critere : CritereSingleton.getInstance().getZoneRegionList()) {
							if (critere.getKey().equals(str)){
								if (zoneGeoRegionIds.length() == 0)
									zoneGeoRegionIds = str;
								else
									zoneGeoRegionIds += ";"+str;
							}
						}
						for (Critere critere : CritereSingleton.getInstance().getZoneAutreList()) {
							if (critere.getKey().equals(str)){
								if (zoneGeoAutreIds.length() == 0)
									zoneGeoAutreIds = str;
								else
									zoneGeoAutreIds += ";"+str;
							}
						}
					}	
				}
				// After sorting, zoneGeoIds is overwritten with the whole location string. It ends
				// up holding every id, while the region and other strings hold only matches.
				zoneGeoIds = localisation;
			}
		} catch (JSONException e) {
			GdfLog.e(e.getMessage());
		}
	}
	
	public void initWithKeywordJSON(JSONObject infos){
		try {

            nom = infos.getString("search_name");
            idAlertePushPhone = infos.getString("id_search_phone");
            idAlertePush = infos.getString("id_search_server");
            pushActive = true;

			updateWithKeywordJSON(infos);

		} catch (JSONException e) {
			GdfLog.e(e.getMessage());
		}
	}
	
	public void updateWithKeywordJSON(JSONObject infos){
		// Marks keyword mode before the try, so the flag holds even when a key is missing.
		isKeyword = true;
		
		try {		
			keyword = infos.getString("keywords");
			if (keyword==null)
				keyword = "";
			// keywords is read first, so a missing langue still keeps the keyword.
			idLang = infos.getString("langue");
			if (idLang==null)
				idLang = "";
		
		}catch (JSONException e) {
			GdfLog.e(e.getMessage());
		}
	}
	
	public String getContratIds() {
		return contratIds;
	}
	public void setContratIds(String contratIds) {
		this.contratIds = contratIds;
	}
	public String getFormationIds() {
		return formationIds;
	}
	public void setFormationIds(String formationIds) {
		this.formationIds = formationIds;
	}
	public String getExperienceIds() {
		return experienceIds;
	}
	public void setExperienceIds(String experienceIds) {
		this.experienceIds = experienceIds;
	}
	public String getDomaineIds() {
		return domaineIds;
	}
	public void setDomaineIds(String domaineIds) {
		this.domaineIds = domaineIds;
	}
	public String getZoneGeoIds() {
		return zoneGeoIds;
	}
	public void setZoneGeoIds(String zoneGeoIds) {
		this.zoneGeoIds = zoneGeoIds;
	}
	public String getZoneGeoRegionIds() {
		return zoneGeoRegionIds;
	}
	public void setZoneGeoRegionIds(String zoneGeoRegionIds) {
		this.zoneGeoRegionIds = zoneGeoRegionIds;
	}
	public String getZoneGeoAutreIds() {
		return zoneGeoAutreIds;
	}
	public void setZoneGeoAutreIds(String zoneGeoAutreIds) {
		this.zoneGeoAutreIds = zoneGeoAutreIds;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getIdLang() {
		return idLang;
	}
	public void setIdLang(String idLang) {
		this.idLang = idLang;
	}
	public boolean isKeyword() {
		return isKeyword;
	}
	public void setKeyword(boolean isKeyword) {
		this.isKeyword = isKeyword;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

    public String getIdAlerteMail() {
        return idAlerteMail;
    }

    public void setIdAlerteMail(String idAlerte) {
        this.idAlerteMail = idAlerte;
    }

	public boolean isPushActive() {
		return pushActive;
	}
	public void setPushActive(boolean active) {
		this.pushActive = active;
	}

    public String getIdAlertePush() {
        return idAlertePush;
    }

    public void setIdAlertePush(String idAlertePush) {
        this.idAlertePush = idAlertePush;
    }

    public String getIdAlertePushPhone() {
        return idAlertePushPhone;
    }

    public void setIdAlertePushPhone(String idAlertePushPhone) {
        this.idAlertePushPhone = idAlertePushPhone;
    }

    /**
     * The id is the current time as yyyyMMddHHmmss, so two calls in the same second return the
     * same id.
     */
    public static String getNewSearchId(){
        return dateFormat.format(new Date());
    }
}
