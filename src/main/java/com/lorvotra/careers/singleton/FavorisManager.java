package com.lorvotra.careers.singleton;

import android.content.Context;

import com.lorvotra.careers.bean.Offre;
import com.lorvotra.careers.utils.GdfLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton : utilisé pour la gestion les favoris de l'utilisateur.
 * Cette classe permet de conserver les favoris en mémoire et au besoin de maintenir un lecture rapide
 */
public class FavorisManager {
	
	/** Nombre maximum d'offres qu'il est possible de garder en favoris */
	public static final int NB_MAX_FAVORIS = 50;
	
	/** Nom du fichier utiliser pour la conservation des offres favoris */
	private static final String FAVORI_FILE_NAME = "favo_file_name";
	
	/**
	 * Null until first loaded from the file; after that every method works on this same list.
	 */
	private List<Offre> favorisList;
	
	/** Instance du singleton */
	private static FavorisManager _instance = null;

	/**
	 * Constructeur interne pour le singleton
	 */
	private FavorisManager(){
		
	}
	
	/**
	 * Permet de récupérer l'instance du singleton et de la créer si nécessaire.
	 * 
	 * @return singleton
	 */
	static public FavorisManager getInstance() {
		if (_instance == null)
			_instance = new FavorisManager();
		return _instance;
	}
	
	/**
	 * Indique si une offre est déjà présente dans les favoris.
	 * 
	 * @param context
	 * 			le context de l'application
	 * @param o
	 * 			l'offre à tester
	 * @return true si l'offre est déjà présente dans la liste des favoris, false sinon
	 */
	public boolean isOfferInFavoris(Context context, Offre o){
		if(favorisList == null){
			favorisList = getAllFavoris(context);
		}
		return favorisList.contains(o);
	}
	
	/**
	 * Retourne l'offre présente dans les favoris associée à l'offre passée en paramètre
	 * 
	 * @param context
	 * 			le context de l'application
	 * @param o
	 * 			l'offre à rechercher
	 * @return l'offre de la liste des favoris qui correspond à l'offre demandée, <em>null</em> sinon
	 */
	public Offre getOfferInFavoris(Context context, Offre o){
		if(isOfferInFavoris(context,o)){
			// contains and indexOf rely on Offre.equals; the returned object is the stored
			// instance, which can carry the date set when it was added.
			int indexOffre = favorisList.indexOf(o);
			if(indexOffre != -1){
				return favorisList.get(indexOffre);
			}
		}
		return null;
	}
	
	/**
	 * Ajoute une offre dans les favoris de l'utilisateur.
	 * 
	 * @param context
	 * 			le context de l'application
	 * @param o
	 * 			l'offre à ajouter
	 * @return true si l'offre a été ajoutée, <em>false</em> sinon
	 */
	public boolean addFavoris(Context context, Offre o){
		if(favorisList == null){
			favorisList = getAllFavoris(context);
		}
		
		// Stamps the offer itself with the current time in milliseconds before storing it.
		o.setDateOffset(new Date().getTime());
		// The newest favourite goes to index 0. There is no duplicate check here: an offer already
		// present is added a second time.
		favorisList.add(0, o);
		
		// One entry is removed from the end, the earliest added, so a list at NB_MAX_FAVORIS stays
		// at that size after an add.
		if(favorisList.size() > NB_MAX_FAVORIS) {
			favorisList.remove(favorisList.size()-1);
		}
		return saveAllFavoris(context, favorisList);
	}
	
	/**
	 * Retire un favoris de l'utilisateur.
	 * 
	 * @param context
	 * 			le context de l'application
	 * @param o
	 * 			l'offre à retirer
	 * @return true si l'offre a été rétirée, <em>false</em> sinon
	 */
	public boolean removeFavoris(Context context, Offre o){
		if(favorisList == null){
			favorisList = getAllFavoris(context);
		}
		
		// Nothing is written when the offer is absent.
		if(favorisList.remove(o)){
			return saveAllFavoris(context, favorisList);
		}
		else{
			return false;
		}
	}
	
	/**
	 * Permet de persister les favoris de l'utilisateur dans un fichier
	 * 
	 * @param 	context 
	 * 			le context de l'application
	 * @return	true si les favoris ont été sauvées, <em>false</em> sinon
	 */
	public boolean saveAllFavoris(Context context){
		return saveAllFavoris(context, favorisList);
	}
	
	/**
	 * Permet de persister les favoris de l'utilisateur dans un fichier
	 * 
	 * @param context
	 * 			le context de l'application
	 * @param favorisList
	 * 			la liste d'offres à sauvegarder 
	 * @return true si les favoris ont été sauvées, <em>false</em> sinon
	 */
	public boolean saveAllFavoris(Context context, List<Offre> favorisList){
		boolean result = false;
		// A null list writes nothing, returns false and leaves the in-memory list untouched.
		if(favorisList != null){
			ObjectOutputStream oos = null;
			try {
				// MODE_PRIVATE replaces the whole file on every save. The list and every Offre
				// must be serializable, or writeObject throws and false is returned.
				FileOutputStream fos = context.openFileOutput(FAVORI_FILE_NAME, Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(favorisList);
				oos.flush();
				result = true;
			} catch (Exception e) {
				GdfLog.e("[FavorisManager] ERROR lors de l'enregistrement dans le fichier ["+FAVORI_FILE_NAME+"]. erreur=["+e.toString()+"]");
			} finally {
				// La liste en mémoire est mise à jour même si l'écriture a échoué
				this.favorisList = favorisList;
				if(oos != null){
					try {
						oos.close();
					} catch (IOException e) {
						// DO nothing
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Permet de récupérer la liste des offres favoris. Utilise la liste en mémoire.
	 * 
	 * @param context
	 * 			le context de l'application
	 * @return la liste des favoris
	 */
	public List<Offre> getAllFavoris(Context context){
		// Returns the in-memory list itself, not a copy.
		List<Offre> result = null;
		if(favorisList != null){
			// Si l'instance de correspondant singleton existe alors 
			// nous retournons l'instance existante plutot que de recréer
			// une nouvelle instance
			result = favorisList;
		}	
		else{
			ObjectInputStream ois = null;
			FileInputStream fis = null;
			try {
				fis = context.openFileInput(FAVORI_FILE_NAME);
				ois = new ObjectInputStream(fis);
				favorisList = (List<Offre>) ois.readObject();
				if(favorisList == null || favorisList.isEmpty()){
					favorisList = new ArrayList<Offre>();
				}
				result = favorisList;
				
			}catch(Exception e){
				GdfLog.w("[FavorisManager] ERROR lors de la lecture dans le fichier ["+FAVORI_FILE_NAME+"]. erreur=["+e.toString()+"]");
				// On a failed read, such as no file yet, an empty list is returned. This method
				// leaves the field unset, so the next call tries the file again; addFavoris,
				// removeFavoris and isOfferInFavoris store the returned list themselves.
				result = new ArrayList<Offre>();
			}finally{
				// Closing ois also closes fis; fis is closed on its own only when the
				// ObjectInputStream could not be built.
				if(ois != null){
					try {
						ois.close();
					} catch (IOException e) {
						//DO nothing
					}
				} else if(fis != null){
					try {
						fis.close();
					} catch (IOException e) {
						//DO nothing
					}
				}
			}
		}
		return result;
	}
	
}
