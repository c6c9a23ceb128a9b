/*
 * Holds the title, text and base64 image of one archived live video, filled from a JSON object.
 */
package com.lorvotra.careers.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vidéo d'un live archivé : titre, texte et image (base64).
 */
public class LiveVideo implements Serializable {

	private static final long serialVersionUID = -2873160981432154017L;

	private String title;
	private String text;
	private String image;

	public LiveVideo() {
	}

	public LiveVideo(JSONObject json) throws JSONException {
		// isNull is true for a missing key as well as for a JSON null, so either case leaves the
		// field null instead of throwing.
		title = json.isNull("title") ? null : json.getString("title");
		text = json.isNull("text") ? null : json.getString("text");
		image = json.isNull("image") ? null : json.getString("image");
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImage() {
		return image;
	}
}
