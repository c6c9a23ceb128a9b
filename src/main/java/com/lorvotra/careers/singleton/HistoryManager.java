/*
 * Keeps a capped, newest-first list of past job searches and stores it as one serialized Java
 * object in the app's private file storage. A single lazily created instance holds the list in
 * memory. getHistory loads the list from disk on first use and returns the cached list after that.
 * addSearch takes a snapshot of the current selections in CritereSingleton as a SearchHistory,
 * puts it at the front, trims the list and passes it to saveHistory. saveHistory rewrites the
 * whole file and replaces the cache.
 */
package com.lorvotra.careers.singleton;

import android.content.Context;

import com.lorvotra.careers.bean.SearchHistory;
import com.lorvotra.careers.utils.GdfLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
	private static final String HISTORY_FILE_NAME = "history_file_name";
	/**
	 * Upper bound on stored searches; addSearch drops the oldest entry once the list grows past
	 * it.
	 */
	public static final int NB_MAX_HISTORY = 20;

	private static HistoryManager _instance = null;

	/**
	 * Null until getHistory or saveHistory fills it; once it is set, reads come from memory and
	 * the file is not read again.
	 */
	private List<SearchHistory> historyList;

	private HistoryManager() {
	}

	public static HistoryManager getInstance() {
		if (_instance == null)
			_instance = new HistoryManager();
		return _instance;
	}

	/**
	 * Enregistre la recherche
	 */
	public void addSearch(boolean iskeywordSearch, Context context) {
		CritereSingleton critereInstance = CritereSingleton.getInstance();
		SearchHistory search = new SearchHistory();
		search.setKeyword(iskeywordSearch);
		search.setIdLang(critereInstance.getSelectedLangueKeys());
		search.setLangue(critereInstance.getSelectedLangueValues());
		// A keyword search stores only the keyword text, while a criteria search stores the
		// selected keys plus one display summary built below.
		if (iskeywordSearch) {
			search.setKeyword(critereInstance.getKeywords());
		} else {
			search.setDomaineList(critereInstance.getSelectedDomaineKeys());
			search.setDomaine(critereInstance.getSelectedDomaineValues());
			search.setContratList(critereInstance.getSelectedContratKeys());
			search.setCriteres(critereInstance.getSelectedContratValues());
			search.setExperienceList(critereInstance.getSelectedExperienceKeys());
			// Each non-empty group is appended to the summary after a " - " separator, so
			// contracts "A", experience "B" and zone "C" give "A - B - C"; a group with empty keys
			// adds nothing.
			if (search.getExperienceList().length() > 0) {
				if (search.getCriteres() != null && search.getCriteres().length() > 0) {
					search.setCriteres(search.getCriteres() + " - " + critereInstance.getSelectedExperienceValues());
				} else {
					search.setCriteres(critereInstance.getSelectedExperienceValues());
				}
			}
			search.setFormationList(critereInstance.getSelectedFormationKeys());
			if (search.getFormationList().length() > 0) {
				if (search.getCriteres() != null && search.getCriteres().length() > 0) {
					search.setCriteres(search.getCriteres() + " - " + critereInstance.getSelectedFormationValues());
				} else {
					search.setCriteres(critereInstance.getSelectedFormationValues());
				}
			}
			search.setZoneGeoList(critereInstance.getSelectedZoneGeoKeys());
			search.setZoneGeoRegionList(critereInstance.getSelectedZoneRegionKeys());
			search.setZoneGeoAutreList(critereInstance.getSelectedZoneAutreKeys());
			String location = critereInstance.getSelectedZoneGeoValues();
			if (location.length() > 0) {
				if (search.getCriteres() != null && search.getCriteres().length() > 0) {
					search.setCriteres(search.getCriteres() + " - " + location);
				} else {
					search.setCriteres(location);
				}
			}
		}

		if (historyList == null)
			historyList = getHistory(context);
		// The newest entry goes to index 0; with 20 entries stored, adding one makes 21 and the
		// entry at index 20, the oldest, is removed.
		historyList.add(0, search);
		if (historyList.size() > NB_MAX_HISTORY) {
			historyList.remove(historyList.size() - 1);
		}
		saveHistory(context, historyList);
	}

	/**
	 * Enregistre la liste des recherches
	 */
	public boolean saveHistory(Context context, List<SearchHistory> historyList) {
		if (historyList != null) {
			ObjectOutputStream out = null;
			try {
				FileOutputStream fout = context.openFileOutput(HISTORY_FILE_NAME, Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fout);
				out.writeObject(historyList);
				out.flush();
				return true;
			} catch (Exception e) {
				GdfLog.e("[HistoryManager] ERROR lors de l'enregistrement dans le fichier [" + HISTORY_FILE_NAME + "]. erreur=[" + e.toString() + "]");
			} finally {
				// This runs in finally, so the in-memory cache takes the given list even when
				// writing the file fails.
				this.historyList = historyList;
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// nothing to do
					}
				}
			}
		}
		// Reached on a null list or a failed write; false means the file was not updated.
		return false;
	}

	/**
	 * Recupere la liste des recherches enregistrées précédemment
	 */
	public List<SearchHistory> getHistory(Context context) {
		if (historyList != null) {
			return historyList;
		} else {
			ObjectInputStream oin = null;
			FileInputStream fin = null;
			try {
				fin = context.openFileInput(HISTORY_FILE_NAME);
				oin = new ObjectInputStream(fin);
				// A stored null is replaced by an empty list, so a successful read never hands
				// back null.
				historyList = (List<SearchHistory>) oin.readObject();
				if (historyList == null) {
					historyList = new ArrayList<SearchHistory>();
				}
				return historyList;
			} catch (Exception e) {
				GdfLog.w("[HistoryManager] ERROR lors de la lecture dans le fichier [" + HISTORY_FILE_NAME + "]. erreur=[" + e.toString() + "]");
			} finally {
				// Closing the object stream also closes the file stream it wraps, so the file
				// stream is closed directly only when the object stream was never built.
				if (oin != null) {
					try {
						oin.close();
					} catch (IOException e) {
						// nothing to do
					}
				} else if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						// nothing to do
					}
				}
			}
			// For a missing or unreadable file an empty list is returned without being cached
			// here.
			return new ArrayList<SearchHistory>();
		}
	}
}
