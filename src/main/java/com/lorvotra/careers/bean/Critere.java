package com.lorvotra.careers.bean;

import java.io.Serializable;

/**
 * Valeur sélectionnable d'un critère de recherche d'offres (langue, type de
 * contrat, niveau de formation, expérience, domaine d'activité, zone
 * géographique, région française ou autre pays).
 * Les listes sont lues depuis les ressources res/xml par CritereSingleton.
 */
public class Critere implements Serializable, Cloneable {

	/**
	 * Kept fixed so that serialized criteria still deserialize after the class is rebuilt.
	 */
	private static final long serialVersionUID = 3817562094471835201L;

	/**
	 * Code envoyé au serveur (peut être vide, jamais null).
	 */
	private String key;

	/**
	 * Libellé affiché à l'utilisateur.
	 */
	private String value;

	/**
	 * Etat coché ou non de la valeur.
	 */
	private boolean selected;

	/**
	 * Constructeur : la valeur n'est pas sélectionnée.
	 * 
	 * @param key
	 *            code envoyé au serveur
	 * @param value
	 *            libellé affiché
	 */
	public Critere(String key, String value) {
		this.key = key;
		this.value = value;
		this.selected = false;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Change le libellé affiché, par exemple "France (Bretagne, Normandie)".
	 * 
	 * @param value
	 *            nouveau libellé
	 */
	public void setValue(String value) {
		// Only the label changes; the key sent to the server stays.
		this.value = value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Copie du critère : code, libellé et état de sélection.
	 */
	@Override
	public Critere clone() throws CloneNotSupportedException {
		// Shallow copy: the strings are shared, which holds as they are immutable, and the
		// selected flag is copied. Cloneable is implemented, so the exception is never thrown
		// here.
		return (Critere) super.clone();
	}
}
