/*
 * Holds one news article read from JSON. A new Article starts flagged as a loader. init clears
 * that flag and reads each string field, storing null for absent or JSON-null keys. It then
 * rewrites the date as day/month/year and keeps the raw date text when parsing fails.
 */
package com.lorvotra.careers.bean;

import android.annotation.SuppressLint;

import com.lorvotra.careers.utils.GdfLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Serializable {

	private static final long serialVersionUID = 5818892381229158207L;

	private String id;
	private String date;
	private String dateFormat;
	private String image;
	private String langage;
	private String text;
	private String textLien;
	private String title;
	private String url;
	private String urlLien;
	private String video;
	/**
	 * Stays true for objects never passed to init, so isLoader tells them apart from parsed
	 * articles.
	 */
	private boolean isloader = true;
	
	@SuppressLint("SimpleDateFormat")
	public void init(JSONObject json){
		// Cleared before any field is read, so the flag is off even if reading later fails.
		isloader = false;
		id = initStringFromJSON(json, "id");
		date = initStringFromJSON(json, "date");
		image = initStringFromJSON(json, "image");
		langage = initStringFromJSON(json, "langage");
		text = initStringFromJSON(json, "text");
		textLien = initStringFromJSON(json, "text_lien");
		title = initStringFromJSON(json, "title");
		url = initStringFromJSON(json, "url");
		urlLien = initStringFromJSON(json, "url_lien");
		video = initStringFromJSON(json, "video");

		if (date!= null){
	    	try {
	    		// Converts the server form "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy" and drops the
	    		// time part.
	    		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
                dateFormat = formater.format(formatDate.parse(date));
			} catch (Exception e) {
				GdfLog.e(e.getMessage());
                // Keeps the unformatted date so callers still have text to show.
                dateFormat = date;
			}
		}
	}

    /**
     * Returns null when the key is absent or holds JSON null; json itself must not be null.
     */
    private String initStringFromJSON(JSONObject json, String nom){
    	try {
    		if (json.has(nom) && !json.isNull(nom))
    	    	return json.getString(nom);
		} catch (JSONException e) {
			GdfLog.d("[Article] initStringFromJSON fail : "+nom);
		}
    	return null;
    }

	public String getDateFormat() {
		return dateFormat;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getLangage() {
		return langage;
	}
	public void setLangage(String langage) {
		this.langage = langage;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTextLien() {
		return textLien;
	}
	public void setTextLien(String textLien) {
		this.textLien = textLien;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrlLien() {
		return urlLien;
	}
	public void setUrlLien(String urlLien) {
		this.urlLien = urlLien;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	/**
	 * True only for objects whose init has not run or that were flagged with setLoader(true).
	 */
	public boolean isLoader() {
		return isloader;
	}
	public void setLoader(boolean isloader) {
		this.isloader = isloader;
	}
}
