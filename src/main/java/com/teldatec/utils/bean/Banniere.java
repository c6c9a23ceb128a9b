/*
 * Holds one banner's type, page number, image bytes and link URL, all filled from a JSON object by
 * init. The image arrives as Base64 text and is decoded once, then exposed as raw bytes or passed
 * to FileManager to get a Drawable. The class is Serializable.
 */
package com.teldatec.utils.bean;

import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.teldatec.utils.FileManager;

import java.io.Serializable;

import net.minidev.json.JSONObject;

public class Banniere implements Serializable {

    private static final long serialVersionUID = -3157732247839832581L;

    private int type, page;
    private byte[] img;
    private String url;

    public Banniere(JSONObject data) {

        init(data);

    }

    /**
     * Initializing bean
     */

    public void init(JSONObject data) {
        try {
            // A missing key or a value that is not an Integer gives -1, so {"type":"3"} (a string)
            // yields -1.
            this.type = (data.containsKey("type") && data.get("type") instanceof Integer) ? (Integer) data.get("type") : -1;
            this.page = (data.containsKey("page") && data.get("page") instanceof Integer) ? (Integer) data.get("page") : -1;
            // Base64.decode throws on malformed text; the catch below then leaves url unassigned,
            // so it stays null on first construction.
            this.img = (data.containsKey("img") && data.get("img") instanceof String) ? Base64.decode((String) data.get("img"), Base64.DEFAULT) : null;
            this.url = data.containsKey("url") && data.get("url") instanceof String ? (String) data.get("url") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Drawable getImageDrawable() {

        // img may be null when the JSON had no usable "img" string.
        return FileManager.byteToDrawable(img);

    }

    public byte[] getImage() {
        return img;
    }

    public void setImage(byte[] image) {
        this.img = image;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

}
