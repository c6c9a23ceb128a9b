/*
 * Represents one job offer read from JSON. init copies each string field through a helper that
 * turns missing, JSON-null or unreadable keys into null, and getInfos joins societe, typeContrat
 * and localisation into a one-line summary. hasNote, note, comment and dateOffset are not read
 * from JSON and are filled only through their setters. Equality and hashing rest on reference
 * alone, so offers sharing a reference count as one in sets, maps and list lookups.
 */
package com.lorvotra.careers.bean;

import com.lorvotra.careers.utils.GdfLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Offre implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized offers readable across compatible class changes.
	 */
	private static final long serialVersionUID = 2424845228537689830L;
	private String reference;
	private String statutPoste;
	private String typeContrat;
	private String domaineActivite;
	private String titre;
	private String description;
	private String responsabilite;
	private String localisation;
	private String departement;
	private String ville;
	private String region;
	private String pays;
	/**
	 * hasNote, note and comment default to false, 0 and null because init never sets them.
	 */
	private boolean hasNote;
	private int note;
	private String comment;
	
	private String descriptionSociete;
	private String secteurEntreprise;
	private String societe;
	private String niveauEtude;
	private String descriptionCandidat;
	private String experience;
	private String horaire;
	/**
	 * Stays 0 until setDateOffset is called, since init does not read it.
	 */
	private long dateOffset;
	private String url;
	private String id;

	/**
	 * Overwrites every JSON-backed field on each call, so a key absent from a later JSON resets
	 * that field to null instead of keeping the earlier value. Fields not read from JSON are left
	 * untouched.
	 */
	public void init(JSONObject jObject) {
		departement = initStringFromJSON(jObject, "departement");
		description = initStringFromJSON(jObject, "description");
		descriptionCandidat = initStringFromJSON(jObject, "descriptionCandidat");
		descriptionSociete = initStringFromJSON(jObject, "descriptionSociete");
		domaineActivite = initStringFromJSON(jObject, "domaineActivite");
		experience = initStringFromJSON(jObject, "experience");
		horaire = initStringFromJSON(jObject, "horaire");
		id = initStringFromJSON(jObject, "id");
		localisation = initStringFromJSON(jObject, "localisation");
		niveauEtude = initStringFromJSON(jObject, "niveauEtude");
		pays = initStringFromJSON(jObject, "pays");
		reference = initStringFromJSON(jObject, "reference");
		region = initStringFromJSON(jObject, "region");
		responsabilite = initStringFromJSON(jObject, "responsabilite");
		secteurEntreprise = initStringFromJSON(jObject, "secteurEntreprise");
		societe = initStringFromJSON(jObject, "societe");
		statutPoste = initStringFromJSON(jObject, "statutPoste");
		titre = initStringFromJSON(jObject, "titre");
		typeContrat = initStringFromJSON(jObject, "typeContrat");
		url = initStringFromJSON(jObject, "url");
		ville = initStringFromJSON(jObject, "ville");
	}
	
	/**
	 * on va mettre une protection pour les valeurs facultatives du json
	 */
	private String initStringFromJSON(JSONObject jObject, String champ) {
		// Returns null for a missing key, an explicit JSON null or a JSONException, so absent
		// fields stay null rather than holding an empty string.
		try {
			if (jObject.has(champ) && !jObject.isNull(champ)) {
				return jObject.getString(champ);
			}
		} catch (JSONException e) {
			GdfLog.d("[Offre] initStringFromJSON fail : " + champ);
		}
		return null;
	}

	public String getInfos() {
		// Each part is appended only when it is non-null and non-empty, with a ", " separator when
		// something is already present. Example: societe "S", empty typeContrat and localisation
		// "L" give "S, L". With all three missing the result is an empty string, never null.
		StringBuffer infos = new StringBuffer();

		if (this.societe != null && this.societe.length() > 0) {
			if (infos.length() == 0) {
				infos = infos.append(societe);
			} else {
				infos = infos.append(", " + societe);
			}
		}

		if (this.typeContrat != null && this.typeContrat.length() > 0) {
			if (infos.length() == 0) {
				infos = infos.append(typeContrat);
			} else {
				infos = infos.append(", " + typeContrat);
			}
		}
		if (this.localisation != null && this.localisation.length() > 0) {
			if (infos.length() == 0) {
				infos = infos.append(localisation);
			} else {
				infos = infos.append(", " + localisation);
			}
		}
		return infos.toString();
	}

	public String getDepartement() {
		return departement;
	}

	public void setDepartement(String departement) {
		this.departement = departement;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescriptionCandidat() {
		return descriptionCandidat;
	}

	public void setDescriptionCandidat(String descriptionCandidat) {
		this.descriptionCandidat = descriptionCandidat;
	}

	public String getDescriptionSociete() {
		return descriptionSociete;
	}

	public void setDescriptionSociete(String descriptionSociete) {
		this.descriptionSociete = descriptionSociete;
	}

	public String getDomaineActivite() {
		return domaineActivite;
	}

	public void setDomaineActivite(String domaineActivite) {
		this.domaineActivite = domaineActivite;
	}
	
	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getHoraire() {
		return horaire;
	}

	public void setHoraire(String horaire) {
		this.horaire = horaire;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocalisation() {
		return localisation;
	}

	public void setLocalisation(String localisation) {
		this.localisation = localisation;
	}

	public String getNiveauEtude() {
		return niveauEtude;
	}

	public void setNiveauEtude(String niveauEtude) {
		this.niveauEtude = niveauEtude;
	}

	public String getPays() {
		return pays;
	}

	public void setPays(String pays) {
		this.pays = pays;
	}
	
	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
	
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getResponsabilite() {
		return responsabilite;
	}

	public void setResponsabilite(String responsabilite) {
		this.responsabilite = responsabilite;
	}

	public String getSecteurEntreprise() {
		return secteurEntreprise;
	}

	public void setSecteurEntreprise(String secteurEntreprise) {
		this.secteurEntreprise = secteurEntreprise;
	}

	public String getSociete() {
		return societe;
	}

	public void setSociete(String societe) {
		this.societe = societe;
	}

	public String getStatutPoste() {
		return statutPoste;
	}

	public void setStatutPoste(String statutPoste) {
		this.statutPoste = statutPoste;
	}

	/**
	 * @return the titre
	 */
	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getTypeContrat() {
		return typeContrat;
	}

	public void setTypeContrat(String typeContrat) {
		this.typeContrat = typeContrat;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getVille() {
		return ville;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

	public boolean getHasNote() {
		return hasNote;
	}

	public void setHasNote(boolean hasNote) {
		this.hasNote = hasNote;
	}

	public int getNote() {
		return note;
	}

	public void setNote(int note) {
		this.note = note;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public boolean equals(Object object){
		// Any Offre subclass also passes this type test.
		if(object == null || !(object instanceof Offre)){
			return false;
		}
		// Two offers are equal when their references match, including when both references are
		// null; every other field is ignored.
		return reference != null ? reference.equals(((Offre)object).getReference()) : ((Offre)object).getReference() == null;
	}

	@Override
	public int hashCode(){
		// Matches equals: equal references give equal hashes, and a null reference hashes to 0
		// like every other offer without a reference.
		return reference != null ? reference.hashCode() : 0;
	}

	public long getDateOffset() {
		return dateOffset;
	}

	public void setDateOffset(long dateOffset) {
		this.dateOffset = dateOffset;
	}
}
