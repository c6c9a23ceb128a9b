/*
 * Holds application-wide settings as plain strings: store and sharing links, two e-mag links
 * suffixed FR and EN, an Android version value with two update messages, and one more link.
 * initDefaultValues fills the links with built-in values. The version and message fields stay null
 * until their setters are called.
 */
package com.lorvotra.careers.bean;

import java.io.Serializable;

/**
 * Classe bean contenant les paramètres d'initialisation de l'application
 * 
 */
public class InitParam implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -2248632880440648875L;

    private String urlAppStore;
    private String urlShareImg;
    private String urlPlayStore;

    private String eMagUrlFR;
    private String eMagUrlEN;

    private String newAndroidVersion;
    private String messageMAJEN;
    private String messageMAJFR;

    private String matchingEnergyUrl;

    /**
     * Overwrites the six link fields with hard-coded values and leaves the version and message
     * fields alone, so calling it after remote values were set replaces any links already stored.
     */
    public void initDefaultValues() {
        this.urlAppStore = "https://itunes.apple.com/fr";
        this.urlShareImg = "http://media.example/img/logo.png";
        // Going through the setter here has the same effect as the direct assignments around it.
        this.seteMagUrlFR("http://emag.example/he03/mobile_fr.html");
        this.seteMagUrlEN("http://emag.example/he03/mobile_en.html");
        this.urlPlayStore = "https://play.google.com/store/apps/details?id=com.lorvotra.careers";
        this.matchingEnergyUrl = "http://matching.example";
    }

    public String getUrlAppStore() {
        return urlAppStore;
    }

    public void setUrlAppStore(String urlAppStore) {
        this.urlAppStore = urlAppStore;
    }

    public String getUrlShareImg() {
        return urlShareImg;
    }

    public void setUrlShareImg(String urlShareImg) {
        this.urlShareImg = urlShareImg;
    }

    public String getUrlPlayStore() {
        return urlPlayStore;
    }

    public void setUrlPlayStore(String urlPlayStore) {
        this.urlPlayStore = urlPlayStore;
    }

    public String geteMagUrlFR() {
        return eMagUrlFR;
    }

    public void seteMagUrlFR(String eMagUrlFR) {
        this.eMagUrlFR = eMagUrlFR;
    }

    public String geteMagUrlEN() {
        return eMagUrlEN;
    }

    public void seteMagUrlEN(String eMagUrlEN) {
        this.eMagUrlEN = eMagUrlEN;
    }

    public String getNewAndroidVersion() {
        return newAndroidVersion;
    }

    public void setNewAndroidVersion(String newAndroidVersion) {
        this.newAndroidVersion = newAndroidVersion;
    }

    public String getMessageMAJEN() {
        return messageMAJEN;
    }

    public void setMessageMAJEN(String messageMAJEN) {
        this.messageMAJEN = messageMAJEN;
    }

    public String getMessageMAJFR() {
        return messageMAJFR;
    }

    public void setMessageMAJFR(String messageMAJFR) {
        this.messageMAJFR = messageMAJFR;
    }

    public String getMatchingEnergyUrl() {
        return matchingEnergyUrl;
    }

    public void setMatchingEnergyUrl(String matchingEnergyUrl) {
        this.matchingEnergyUrl = matchingEnergyUrl;
    }
}
