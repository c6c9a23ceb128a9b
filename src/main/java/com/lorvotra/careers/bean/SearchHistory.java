/*
 * Stores the state of one search as plain strings plus a keyword flag, with getters and setters
 * only and no parsing or validation.
 */
package com.lorvotra.careers.bean;

import java.io.Serializable;

public class SearchHistory implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = -9136984107886566445L;

	private String langue;

	/**
	 * Kept alongside langue as a separate string; neither is derived from the other here.
	 */
	private String idLang;
	private String domaine;
	private String criteres;
	/**
	 * A flag kept apart from the keyword text and set through the boolean overload of setKeyword.
	 */
	private boolean isKeyword;
	private String contratList;
	private String formationList;
	private String experienceList;
	private String domaineList;
	private String zoneGeoList;
	private String zoneGeoRegionList;
	private String zoneGeoAutreList;
	private String keyword;

	public String getContratList() {
		return contratList;
	}

	public void setContratList(String contratList) {
		this.contratList = contratList;
	}

	public String getFormationList() {
		return formationList;
	}

	public void setFormationList(String formationList) {
		this.formationList = formationList;
	}

	public String getExperienceList() {
		return experienceList;
	}

	public void setExperienceList(String experienceList) {
		this.experienceList = experienceList;
	}

	public String getDomaineList() {
		return domaineList;
	}

	public void setDomaineList(String domaineList) {
		this.domaineList = domaineList;
	}

	public String getZoneGeoList() {
		return zoneGeoList;
	}

	public void setZoneGeoList(String zoneGeoList) {
		this.zoneGeoList = zoneGeoList;
	}



	public String getZoneGeoRegionList() { return zoneGeoRegionList; }

	public void setZoneGeoRegionList(String zoneGeoRegionList) { this.zoneGeoRegionList = zoneGeoRegionList; }



	public String getZoneGeoAutreList() {
		return zoneGeoAutreList;
	}

	public void setZoneGeoAutreList(String zoneGeoAutreList) {
		this.zoneGeoAutreList = zoneGeoAutreList;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * Overload taking the keyword text; a literal null argument resolves here, since the boolean
	 * overload cannot accept null.
	 */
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

	/**
	 * Despite its name, this sets the isKeyword flag and leaves the keyword text unchanged, so
	 * setKeyword(true) and setKeyword("true") update different fields.
	 */
	public void setKeyword(boolean isKeyword) {
		this.isKeyword = isKeyword;
	}

	public String getDomaine() {
		return domaine;
	}

	public void setDomaine(String domaine) {
		this.domaine = domaine;
	}

	public String getLangue() {
		return langue;
	}

	public void setLangue(String langue) {
		this.langue = langue;
	}

	public String getCriteres() {
		return criteres;
	}

	public void setCriteres(String criteres) {
		this.criteres = criteres;
	}
}
