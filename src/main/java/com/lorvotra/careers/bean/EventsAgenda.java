/*
 * Builds one agenda event from a JSON object. init reads each string field through a null-tolerant
 * helper, marks the event invalid when text or image is missing or empty, then parses start and
 * end into dates and pre-formats display strings from them. The derived date fields are set only
 * by init, so their getters return null until init runs with a parsable start. Setters change raw
 * strings only and never recompute validity or dates.
 */
package com.lorvotra.careers.bean;

import android.annotation.SuppressLint;

import com.lorvotra.careers.utils.GdfLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsAgenda implements Serializable {

	private static final long serialVersionUID = -5661526446055671586L;
	private String id;
	private String date;
	private String start;
	private String end;
	private String image;
	private String langage;
	private String text;
	private String textLien;
	private String title;
	private String url;
	private String urlLien;
	private String video;
	private boolean eventValide;

	private Date startDate;
	private Date endDate;
	private String startDateFormat;
	private String endDateFormat;

	private String startDateJours;
	private String startDateMois;
	private String startDateAnnee;

	/**
	 * The formatters are built without a Locale, so month names follow the device default; the
	 * annotation only silences the lint warning about it.
	 */
	@SuppressLint("SimpleDateFormat")
	public void init(JSONObject json) {

		this.id = initStringFromJSON(json, "id");
		this.date = initStringFromJSON(json, "date");
		this.start = initStringFromJSON(json, "start");
		this.end = initStringFromJSON(json, "end");
		this.image = initStringFromJSON(json, "image");
		this.langage = initStringFromJSON(json, "langage");
		this.text = initStringFromJSON(json, "text");
		this.textLien = initStringFromJSON(json, "text_lien");
		this.title = initStringFromJSON(json, "title");
		this.url = initStringFromJSON(json, "url");
		this.urlLien = initStringFromJSON(json, "url_lien");
		this.video = initStringFromJSON(json, "video");
		// Reset to true on each call before the checks, so a second init reflects only the new
		// JSON.
		eventValide = true;

		// invalide les events inexistant
		if (text == null || text.length() == 0 || image == null || image.length() == 0) {
			eventValide = false;
		}

		if (this.start != null) {
			try {
				final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				final SimpleDateFormat formater = new SimpleDateFormat("dd MMMM yyyy");
				final SimpleDateFormat formaterJours = new SimpleDateFormat("dd");
				final SimpleDateFormat formaterMois = new SimpleDateFormat("MMMM");
				final SimpleDateFormat formaterAnnee = new SimpleDateFormat("yyyy");
				// start must match the full pattern with three-digit milliseconds; a mismatch
				// throws and skips every later assignment.
				startDate = formatDate.parse(this.start);
				// With no end, the event is treated as ending at its start, so endDateFormat then
				// equals startDateFormat.
				endDate = end != null ? formatDate.parse(end) : startDate;
				startDateJours = formaterJours.format(startDate);
				startDateMois = formaterMois.format(startDate);
				startDateAnnee = formaterAnnee.format(startDate);
				startDateFormat = formater.format(startDate);
				endDateFormat = formater.format(endDate);
			} catch (Exception e) {
				GdfLog.e(e.getMessage());
			}
		}
	}

	/**
	 * on va mettre une protection pour les valeurs facultatives du json
	 */
	private String initStringFromJSON(JSONObject jObject, String champ) {
		// Returns null for a missing key, an explicit JSON null or a JSONException, so callers
		// need only a null check.
		try {
			if (jObject.has(champ) && !jObject.isNull(champ)) {
				return jObject.getString(champ);
			}
		} catch (JSONException e) {
			GdfLog.d("[EventsAgenda] initStringFromJSON fail : " + champ);
		}
		return null;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getEndDateFormat() {
		return endDateFormat;
	}

	public boolean isEventValide() {
		return eventValide;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getStartDateFormat() {
		return startDateFormat;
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

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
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

	public String getStartDateJours() {
		return startDateJours;
	}

	public String getStartDateMois() {
		return startDateMois;
	}

	public String getStartDateAnnee() {
		return startDateAnnee;
	}

}
