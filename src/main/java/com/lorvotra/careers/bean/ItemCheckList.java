package com.lorvotra.careers.bean;

import java.io.Serializable;

/**
 * Classe bean d'un élément de la check list : son libellé et s'il est coché.
 */
public class ItemCheckList implements Serializable {

	private static final long serialVersionUID = 3518960247716359018L;

	/**
	 * Until set, libelle is null and selected is false.
	 */
	private String libelle;
	private boolean selected;

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
