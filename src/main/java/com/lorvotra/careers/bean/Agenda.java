/*
 * Holds one agenda period built from JSON. init reads the period timestamp and the event array. It
 * keeps every event, plus a second list of those with non-empty text. It then derives a
 * month-and-year label, the month name, the month number and the year from the timestamp. JSON and
 * date parsing errors are logged, not thrown, so derived fields can stay unset.
 */
package com.lorvotra.careers.bean;

import android.annotation.SuppressLint;

import com.lorvotra.careers.utils.GdfLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Agenda implements Serializable {

	private static final long serialVersionUID = -4104728490147795542L;

	private String periode;
	/**
	 * Month name and year of periode, or the raw periode text when parsing fails.
	 */
	private String periodeFormat;
	private String periodeDateAnnee;
	private String periodeDateMois;
	/**
	 * Month number from 1 to 12; stays 0 when periode is missing or cannot be parsed.
	 */
	private int month;
	private List<EventsAgenda> events;
    private List<EventsAgenda> eventsActive;
	
	@SuppressLint("SimpleDateFormat")
	public void init(JSONObject json){
		periode = initStringFromJSON(json, "periode");
        // Both lists are recreated on each init, so calling it again replaces the events instead
        // of adding to them.
        events = new ArrayList<EventsAgenda>();
        eventsActive = new ArrayList<EventsAgenda>();

        if (json != null)
            try {
                // get throws JSONException when "events" is absent; the catch logs it and leaves
                // the lists empty.
                if (json.get("events")!= null && json.get("events") instanceof JSONArray) {
                    JSONArray listEvent = (JSONArray)json.get("events");
                    for (int i = 0; i <listEvent.length(); i++) {
                        EventsAgenda ev = new EventsAgenda();
                        ev.init((JSONObject)listEvent.get(i));
                        events.add(ev);
                        // Only events with non-empty text count as active.
                        if (ev.getText()!= null && ev.getText().length()>0)
                            eventsActive.add(ev);
                    }
                }
            } catch (JSONException e) {
                GdfLog.d("[Agenda] init : "+e.getMessage());
            }

		if (periode!= null){
	    	try {
	    		// Formatters built without a locale use the device default, so month names follow
	    		// the device language.
	    		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			SimpleDateFormat formater = new SimpleDateFormat("MMMM yyyy");
                SimpleDateFormat formaterMois = new SimpleDateFormat("MMMM");
                SimpleDateFormat formaterMonth = new SimpleDateFormat("MM");
                SimpleDateFormat formaterAnnee = new SimpleDateFormat("yyyy");



                Date d = formatDate.parse(periode);
	    	    periodeFormat = formater.format(d);
                periodeDateMois = formaterMois.format(d);
                month = Integer.parseInt(formaterMonth.format(d));
                periodeDateAnnee = formaterAnnee.format(d);
			} catch (Exception e) {
				GdfLog.e(e.getMessage());
				// Only periodeFormat falls back to the raw text; month, month name and year keep
				// whatever values they had.
				periodeFormat = periode;
			}
		}
	}

    public int getMonth() {
        return month;
    }

    public String getPeriodeDateAnnee() {
        return periodeDateAnnee;
    }

    /**
     * Returns null when the key is absent or holds JSON null; json itself must not be null.
     */
    private String initStringFromJSON(JSONObject json, String nom){
    	try {
    		if (json.has(nom) && !json.isNull(nom))
    	    	return json.getString(nom);
		} catch (JSONException e) {
			GdfLog.d("[Agenda] initStringFromJSON fail : "+nom);
		}
    	return null;
    }

	public String getPeriode() {
		return periode;
	}
	public void setPeriode(String periode) {
		this.periode = periode;
	}
	public String getPeriodeFormat() {
		return periodeFormat;
	}
	public void setPeriodeFormat(String periodeFormat) {
		this.periodeFormat = periodeFormat;
	}
	public List<EventsAgenda> getEvents() {
		return events;
	}

    public List<EventsAgenda> getEventsActive() {
        return eventsActive;
    }

    public String getPeriodeDateMois() {
        return periodeDateMois;
    }

    public void setEvents(List<EventsAgenda> events) {
		this.events = events;
	}
}
