package com.lorvotra.careers.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Singleton holding the properties of the current mode; init must run before any getter, or the
 * getters throw GdfConfigNotInitialized.
 */
public class GdfConfig {
	
	/** Nom du fichier de configuration */
	static final String NAME_CONFIG_PROPERTIES_FILE = "configTeldatec.properties";
	
	/** Clé pour le niveau minimum de log du fichier de configuration properties */
	static final String MIN_LOG_LEVEL = "min_log_level";
	
	/** Clé pour l'activation des logs */
	static final String LOG_ACTIVATON = "log_activation";
	
	/** Clé pour la propriété MODE */
	static final String PROP_MODE = "mode";
	
	/** Clé Flurry */
	public static final String FLURRY = "flurry";
	
	private Properties properties;
	
	private static GdfConfig instance;
	
	/**
	 * Retourne l'instance de cette classe
	 * @return l'instance unique
	 */
	public static GdfConfig getInstance() {
		// Not synchronized; the first caller creates the instance.
		if (instance == null) {
			instance = new GdfConfig();
		}
		
		return instance;
	}
	
	/**
	 * Initialisation de la classe
	 * @param ctx contexte de l'application
	 */
	public void init(Context ctx) {
		
		// Calling init again reloads the file and replaces all properties.
		loadProperties(ctx);
	}
	
	/**
	 * Recherche d'une prop bool
	 * @param prop prop a récuperer
	 * @return valeur de prop
	 * @throws GdfConfigNotInitialized lance l'exception si pas init
	 */
	public Boolean getPropBool(String prop)  throws GdfConfigNotInitialized {
		if (properties == null) {
			throw new GdfConfigNotInitialized("Erreur lors de la récupération de " + prop);
		}
		
		// True only for the exact strings "1" or "true" (case-sensitive); a missing key or any
		// other value gives false.
		return !properties.getProperty(prop, "").equals("1") && !properties.getProperty(prop, "").equals("true") ? false : true;
	}
	
	/**
	 * Recherche d'une prop String
	 * @param prop prop a récuperer
	 * @return valeur de prop
	 * @throws GdfConfigNotInitialized lance l'exception si pas init
	 */
	public String getPropString(String prop) throws GdfConfigNotInitialized {
		if (properties == null) {
			throw new GdfConfigNotInitialized("Erreur lors de la récupération de " + prop);
		}
		
		return properties.getProperty(prop, "");
	}
	
	/**
	 * Recherche d'une prop Int
	 * @param prop prop a récuperer
	 * @return valeur de prop
	 * @throws GdfConfigNotInitialized lance l'exception si pas init
	 */
	public Integer getPropInt(String prop) throws GdfConfigNotInitialized {
		if (properties == null) {
			throw new GdfConfigNotInitialized("Erreur lors de la récupération de " + prop);
		}
		
		// A missing key gives 0; a non-numeric value throws NumberFormatException.
		return Integer.valueOf(properties.getProperty(prop, "0"));
	}
	
	/**
	 *	Recherche d'une prop Double
	 * @param prop prop a récuperer
	 * @return valeur de prop
	 * @throws GdfConfigNotInitialized lance l'exception si pas init
	 */
	public Double getPropFloat(String prop) throws GdfConfigNotInitialized {
		if (properties == null) {
			throw new GdfConfigNotInitialized("Erreur lors de la récupération de " + prop);
		}
		
		return Double.valueOf(properties.getProperty(prop, "0"));
	}
	
	/**
	 * Retourne les propriétés de l'application
	 * @param ctx context de l'application
	 * @return Properties object
	 */
	static Properties getProp(Context ctx) {
		// The context is ignored; returns null until init has run.
		return getInstance().properties;
	}
	
	/**
	 * Gestion du fichier properties
	 * @param context contexte de l'application
	 */
	void loadProperties(Context context) {
		InputStream propFile = null;
		try {

		    Properties prop = new Properties();
		    // Assigned before the file is opened, so if the asset is missing the getters return
		    // their defaults instead of throwing.
		    this.properties = new Properties();
		    propFile = context.getAssets().open(NAME_CONFIG_PROPERTIES_FILE);
	        prop.load(propFile);
	        
	        /*
	         * La propriété mode contient l'identifiant qui nous indique
	         * comment on doit traiter les autres propriete
	         */
	        String mode = prop.getProperty(PROP_MODE, "prod");
	         
	        // Properties iteration order is unspecified, so if "all-x" and "<mode>-x" both exist,
	        // which value wins is not fixed.
	        for(Object obj : prop.keySet())
	        {
	        	String keyWithMode = obj.toString();
	            String value = prop.getProperty(keyWithMode, "");
	            String keyMode = "";
	            String key = "";
	            // Only the text between the first and second '-' becomes the key, e.g. "prod-a-b"
	            // gives key "a". A key with no '-' gives an empty key, so "mode" itself is only
	            // stored, as "", when the mode is the literal "mode".
	            String[] tab = keyWithMode.split("-");
	            if (tab.length > 0) {
	            	keyMode = tab[0];
	            }
	            
	            if (tab.length > 1) {
	            	key = tab[1];
	            }
	            
	            // Keeps entries prefixed with the current mode or "all"; everything else is
	            // dropped.
	            if (!keyMode.equals(mode) && !keyMode.equals("all")) {
	            	continue;
	            }
	            
	            this.properties.setProperty(key, value);
	        }
	        
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (propFile != null) {
				try {
					propFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
