/*
 * Holds one interstitial read from JSON: init decodes a Base64 image and reads a link, end time,
 * id, display duration and background colour. isValid parses the end string on every call against
 * a shared pattern and compares it with the current time, so the same object can turn invalid
 * while it is held. lastUpdate is never read from JSON and changes only through its setter.
 */
package com.lorvotra.careers.bean;

import android.util.Base64;

import com.lorvotra.careers.utils.GdfLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Interstitiel
 */
public class Interstitiel implements Serializable {
    private static final long serialVersionUID = 4984751237713632566L;

    private byte[] img;
    private String url;
    private String end;
    private String id;
    private int delay;
    private String backColor;
    private String lastUpdate;

    public Interstitiel(JSONObject json) {
        this.init(json);
    }

    public void init(JSONObject json) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below handles like a missing key.
            this.img = Base64.decode(json.getString("image"), Base64.DEFAULT);
            // url is the only optional key and becomes an empty string rather than null when
            // absent; every other key is required.
            this.url = json.has("url") ? json.getString("url") : "";
            this.end = json.getString("end");
            this.setId(json.getString("id"));
            this.delay = json.getInt("display_duration");
            this.backColor = json.getString("background_color");
        } catch (Exception e) {
            e.printStackTrace();
            // interstitiel incomplet : jamais valide, donc jamais affiché
            this.end = null;
        }
    }

    public boolean isValid() {
        Date endDate = getEnd();
        // False when end is null or unparsable, and also when it equals or precedes the present
        // moment.
        return endDate != null && endDate.after(new Date());
    }

    public byte[] getImage() {
        return img;
    }

    public void setImage(byte[] img) {
        this.img = img;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");

    /**
     * Parses end again on each call and returns null instead of throwing when it is missing or
     * malformed.
     */
    public Date getEnd() {
        if(end == null) {
            return null;
        }
        try {
            return dateFormat.parse(end);
        } catch(ParseException e) {
            GdfLog.e("Interstitiel bad date end format " + e.getMessage());
        }
        return null;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
