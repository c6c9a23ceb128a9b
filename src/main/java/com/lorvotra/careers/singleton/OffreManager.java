/*
 * Keeps one lazily created store of job offers fetched page by page from a remote service, plus a
 * persisted record of offers the user has already viewed. The search methods build a request from
 * the alert set through setAlertToDisplay or, when none is set, from the CritereSingleton
 * selections. They cancel any pending task and send the request through OdsManager with this
 * object as callback. onRequestSuccess and onRequestError then clear the pending task, advance the
 * page count on success, append the parsed offers and notify the last stored listener. Pages are
 * grouped in blocks of 25 pages of 20 offers, and moving between blocks empties the list and jumps
 * the page counter to the block's first page.
 */
package com.lorvotra.careers.singleton;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvotra.careers.bean.Alert;
import com.lorvotra.careers.bean.ODSCritere;
import com.lorvotra.careers.bean.Offre;
import com.lorvotra.careers.utils.GdfLog;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsErrorType;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.ods.RequestResult;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffreManager implements OdsListener {
    
    /**
     * Name of the app-private file holding the serialized seen-offers string.
     */
    private static final String SEEN_OFFERS_FILE_NAME = "seen_file_name";
    
    /**
     * A block holds 25 × 20 = 500 offers, the cap checked by canLoadMoreInCurrentPage and the
     * stride used by getRealPosition.
     */
    private static final int NB_OFFRE_PER_PAGE = 20;
    private static final int NB_PAGE_LIMIT = 25;
    
    /**
     * Entries beyond this count are dropped from the oldest end by addAlreadySeenOffers.
     */
    private static final int NB_MAX_SEEN_OFFERS = 100;
    
    private static OffreManager _instance = null;

    /**
     * Null means nothing has been loaded yet for the current block; addOffers then adopts the
     * caller's list object instead of copying it.
     */
    private List<Offre> listOffers;
    /**
     * Both totals come from the last successful response and keep their values across clearOffers.
     */
    private int nbOffers;
    private int nbPages;
    /**
     * Number of pages already received; each request asks for page currentPage + 1, since the
     * server pages start at 1.
     */
    private int currentPage = 0;
    private int currentBlock = 0;
    
    /**
     * Semicolon-separated "id/date" entries, newest first; null means the file has not been read
     * into memory yet.
     */
    private String alreadySeenOffers;
    
    private boolean isHomeButnClicked;
    
    /**
     * Non-null while a request is pending; the doNext methods send nothing while it is set.
     */
    private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentRequestTask;
    /**
     * Replaced by every doNext, doNextBlock and doPrevBlock call; doAllCritereRequest leaves it as
     * is, so its result goes to the listener from an earlier call.
     */
    private OffreManagerListener listener;
    
    /**
     * When set, every request uses this alert's filters instead of the CritereSingleton
     * selections.
     */
    private Alert alertToDisplay;
    
    public interface OffreManagerListener {
        void onOffreRequestError(boolean forConnectivity);
        void onOffreRequestLoaded();
    }
    
    private OffreManager() {
        
    }
    
    public static OffreManager getInstance() {
        if ( _instance == null ) _instance = new OffreManager();
        return _instance;
    }
    
    /**
     * The first call keeps the passed list itself, so later appends also change the list the first
     * caller passed in.
     */
    public void addOffers(List<Offre> offers) {
        if(listOffers == null) listOffers = offers;
        else listOffers.addAll(offers);
    }
    
    /**
     * Returns to block 0, page 0 and no alert, and stops any pending task so its result cannot
     * refill the list.
     */
    public void clearOffers() {
        setAlertToDisplay(null);
        listOffers = null;
        currentPage = 0;
        currentBlock = 0;
        if(currentRequestTask != null)
            currentRequestTask.cancel(true);
        currentRequestTask = null;
    }
    
    /**
     * Before any response nbPages is 0, so this is false until one page has arrived.
     */
    public boolean canLoadMore() {
        return currentPage < nbPages;
    }
    
    /**
     * True when nothing is loaded yet, or when the block holds fewer than 500 offers and pages
     * remain; with 500 offers loaded it is false even if the server has more, and the caller must
     * switch to the next block.
     */
    public boolean canLoadMoreInCurrentPage() {
        if(listOffers == null || (listOffers.size() < NB_PAGE_LIMIT * NB_OFFRE_PER_PAGE && canLoadMore()))
            return true;
        return false;
    }
    
    public void cancelRequest() {
        if(currentRequestTask != null)
            currentRequestTask.cancel(true);
        currentRequestTask = null;
    }
    
    /**
     * Ignored while a request is pending, so repeated scroll triggers do not send duplicate page
     * requests.
     */
    public void doNextKeywordsRequest(Context context, OffreManagerListener listener) {
        if(currentRequestTask == null) {
            this.listener = listener;
            doKeywordsRequest(context);
        }
    }
    
    /**
     * Jumps to the next block's first page: going from block 1 to block 2 sets currentPage to 50
     * and requests page 51 into an emptied list; any pending request is cancelled by
     * doKeywordsRequest.
     */
    public void doNextBlockKeywordsRequest(Context context, OffreManagerListener listener) {
        this.listener = listener;
        currentBlock ++;
        currentPage = NB_PAGE_LIMIT * currentBlock;
        listOffers = null;
        doKeywordsRequest(context);
    }
    /**
     * Precondition: currentBlock is at least 1, so the new first page is not negative; from block
     * 2 it returns to currentPage 25 and requests page 26.
     */
    public void doPrevBlockKeywordsRequest(Context context, OffreManagerListener listener) {
        this.listener = listener;
        currentBlock --;
        currentPage = NB_PAGE_LIMIT * currentBlock;
        listOffers = null;
        doKeywordsRequest(context);
    }
    
    /**
     * The keyword search sends the keywords and language either from the alert or from the current
     * selections, along with the page size and the 1-based page number.
     */
    private void doKeywordsRequest(Context context) {
        final OdsRequest request = new OdsRequest();
        Map<String, String> param = new HashMap<String, String>();
        request.setTarget("/gdf/getOffersByKeywords");
        if(alertToDisplay != null){
            param.put("keywords", alertToDisplay.getKeyword());
            param.put("langue", alertToDisplay.getIdLang());
        } else {
            param.put("keywords", CritereSingleton.getInstance().getKeywords());
            param.put("langue", CritereSingleton.getInstance().getSelectedLangueKeys());
        }
        param.put("nbOffersByPage", NB_OFFRE_PER_PAGE+"");
        param.put("page", (currentPage+1)+"");
        request.setMap(param);
        
        // The older task is cancelled before the field is overwritten, so only the newest request
        // stays tracked.
        if(currentRequestTask != null)
            currentRequestTask.cancel(true);

        currentRequestTask = OdsManager.getInstance().send(context, new OdsCall(this, request, 12));
    }
    
    /**
     * Same guard as doNextKeywordsRequest, used for the criteria search.
     */
    public void doNextCritereRequest(Context context, OffreManagerListener listener) {
        if(currentRequestTask == null) {
            this.listener = listener;
            doCritereRequest(context);
        }
    }
    
    /**
     * Same block jump as doNextBlockKeywordsRequest, for the criteria search.
     */
    public void doNextBlockCritereRequest(Context context, OffreManagerListener listener) {
        this.listener = listener;
        currentBlock ++;
        currentPage = NB_PAGE_LIMIT * currentBlock;
        listOffers = null;
        doCritereRequest(context);
    }
    public void doPrevBlockCritereRequest(Context context, OffreManagerListener listener) {
        this.listener = listener;
        currentBlock --;
        currentPage = NB_PAGE_LIMIT * currentBlock;
        listOffers = null;
        doCritereRequest(context);
    }
    /**
     * For an alert, null experience or formation ids leave those criteria unset, while the other
     * ids are passed as they are; the criteria go to the server as one JSON string.
     */
    private void doCritereRequest(Context context) {
        final OdsRequest request = new OdsRequest();
        Map<String, String> param = new HashMap<String, String>();
        request.setTarget("/gdf/getOffersByCriteres");
        ODSCritere odsCritere = new ODSCritere();
        if(alertToDisplay != null){
            odsCritere.setDomaine_activite(alertToDisplay.getDomaineIds());
            odsCritere.setType_contrat(alertToDisplay.getContratIds());
            if(alertToDisplay.getExperienceIds() != null){
                odsCritere.setExperience(alertToDisplay.getExperienceIds());
            }
            if(alertToDisplay.getFormationIds() != null){
                odsCritere.setNiveau_etude(alertToDisplay.getFormationIds());
            }
            odsCritere.setLocalisation(alertToDisplay.getZoneGeoIds());
            
            odsCritere.setLangue(alertToDisplay.getIdLang());
        } else {
            odsCritere.setDomaine_activite(CritereSingleton.getInstance().getSelectedDomaineKeys());
            odsCritere.setType_contrat(CritereSingleton.getInstance().getSelectedContratKeys());
            odsCritere.setExperience(CritereSingleton.getInstance().getSelectedExperienceKeys());
            odsCritere.setNiveau_etude(CritereSingleton.getInstance().getSelectedFormationKeys());
            odsCritere.setLocalisation(CritereSingleton.getInstance().getSelectedZoneGeoKeys());
        
            odsCritere.setLangue(CritereSingleton.getInstance().getSelectedLangueKeys());
        }
        param.put("criteres", odsCritere.getJsonString());
        param.put("nbOffersByPage", NB_OFFRE_PER_PAGE+"");
        param.put("page", (currentPage+1)+"");
        request.setMap(param);
        
        if(currentRequestTask != null)
            currentRequestTask.cancel(true);

        currentRequestTask = OdsManager.getInstance().send(context, new OdsCall(this, request, 12));
    }
    
    /**
     * Unfiltered search used when no alert is set: all criteria are null and the language follows
     * the device locale, "fr" giving FR, "nl" giving NL and any other, such as "de", giving EN. It
     * requests the page after currentPage, does not check for a pending task and does not change
     * the listener.
     */
    public void doAllCritereRequest(Context context) {
        final OdsRequest request = new OdsRequest();
        Map<String, String> param = new HashMap<String, String>();
        request.setTarget("/gdf/getOffersByCriteres");
        ODSCritere odsCritere = new ODSCritere();
        if(alertToDisplay != null){
            odsCritere.setDomaine_activite(alertToDisplay.getDomaineIds());
            odsCritere.setType_contrat(alertToDisplay.getContratIds());
            if(alertToDisplay.getExperienceIds() != null){
                odsCritere.setExperience(alertToDisplay.getExperienceIds());
            }
            if(alertToDisplay.getFormationIds() != null){
                odsCritere.setNiveau_etude(alertToDisplay.getFormationIds());
            }
            odsCritere.setLocalisation(alertToDisplay.getZoneGeoIds());
            
            odsCritere.setLangue(alertToDisplay.getIdLang());
        } else {
            odsCritere.setDomaine_activite(null);
            odsCritere.setType_contrat(null);
            odsCritere.setExperience(null);
            odsCritere.setNiveau_etude(null);
            odsCritere.setLocalisation(null);
            
            if(Locale.getDefault().getLanguage().equals("fr")) {
                odsCritere.setLangue("FR");
            } else if(Locale.getDefault().getLanguage().equals("nl")) {
                odsCritere.setLangue("NL");
            } else {
                odsCritere.setLangue("EN");
            }
        }
        
        param.put("criteres", odsCritere.getJsonString());
        param.put("nbOffersByPage", NB_OFFRE_PER_PAGE+"");
        param.put("page", (currentPage+1)+"");
        request.setMap(param);
        
        if(currentRequestTask != null)
            currentRequestTask.cancel(true);

        currentRequestTask = OdsManager.getInstance().send(context, new OdsCall(this, request, 12));
    }
    
    public int getListeSize() {
        return listOffers != null ? listOffers.size() : 0;
    }
    
    /**
     * Past block 0 the displayed list has one extra leading slot, so position 0 maps to index -1
     * and returns null, and position 5 returns offer 4.
     */
    public Offre getOffreAtIndex(int index){
    	if(currentBlock > 0)
    		index--;
        return listOffers != null && index >=0 && index< listOffers.size() ?  listOffers.get(index) : null;
    }
    
    /**
     * Out-of-range or negative indexes and an empty store all return null rather than throwing.
     */
    public Offre getOffreAtIndexWithoutButton(int index){
        return listOffers != null && index >=0 && index< listOffers.size() ?  listOffers.get(index) : null;
    }
    
    public int getNbOffers() {
        return nbOffers;
    }
    
    /**
     * Converts a position within the block to an absolute rank: block 2, position 7 gives 2 × 25 ×
     * 20 + 7 = 1007.
     */
    public int getRealPosition(int position) {
        return currentBlock * NB_PAGE_LIMIT * NB_OFFRE_PER_PAGE + position;
    }

    public int getCurrentBlock() {
        return currentBlock;
    }

    public void setCurrentBlock(int currentBlock) {
        this.currentBlock = currentBlock;
    }

    public Alert getAlertToDisplay() {
        return alertToDisplay;
    }

    public void setAlertToDisplay(Alert alertToDisplay) {
        this.alertToDisplay = alertToDisplay;
    }

    @Override
    public void onRequestError(OdsError error, OdsResponse response, int requestType) {
        GdfLog.d("onRequestError");
        currentRequestTask = null;
        this.listener.onOffreRequestError(error.getType() == OdsErrorType.ErrorType_CONNECTIVITY);
    }

    @Override
    public void onRequestSuccess(OdsResponse response, int requestType) {
        GdfLog.d("onRequestSuccess1");
        currentPage ++;
        currentRequestTask = null;
        if(response != null && response.getData() != null &&
                response.getData() instanceof JSONObject){
            JSONObject jsonRes = (JSONObject) response.getData();
            try {
                nbOffers = jsonRes.getInt("nbOffers");
                nbPages = jsonRes.getInt("nbPages");
                if(jsonRes.get("offers") instanceof JSONArray) {
                    JSONArray jsonList = (JSONArray)jsonRes.get("offers");
                    
                    List<Offre> listOffers = new ArrayList<Offre>();
                    for(int i = 0 ; i<jsonList.length() ; i++){
                        try {
                            Offre o = new Offre();
                            o.init((JSONObject)jsonList.get(i));
                            listOffers.add(o);
                        } catch (JSONException e) {
                        	GdfLog.e(e.getMessage());
                        }
                    }
                    addOffers(listOffers);
                }
            }catch (JSONException e) {
            	GdfLog.e(e.getMessage());
            }
            
        }
        
        listener.onOffreRequestLoaded();
    }
    
    /**
     * The new "id/date" entry is put in front without checking for duplicates, so an offer viewed
     * twice appears twice. At 101 entries the text after the last semicolon, which is the oldest
     * entry, is cut off. The result is then written to the file.
     */
    public boolean addAlreadySeenOffers(Context context, String offId, String pubDate) {
        if(alreadySeenOffers == null){
            alreadySeenOffers = getAlreadySeenOffers(context);
        }
        if(alreadySeenOffers != null && alreadySeenOffers.length() > 0) {
            alreadySeenOffers = offId+"/"+pubDate+";"+alreadySeenOffers;
        } else {
            alreadySeenOffers = offId+"/"+pubDate;
        }
        String[] splitted = alreadySeenOffers.split(";");
        if(splitted.length > NB_MAX_SEEN_OFFERS){
            int index = alreadySeenOffers.lastIndexOf(";");
            alreadySeenOffers = alreadySeenOffers.substring(0, index);
        }
        
        return saveAlreadySeenOffers(context, alreadySeenOffers);
    }
    
    public boolean isInAlreadySeenOffers(Context context, String offId, String pubDate) {
        if(alreadySeenOffers == null){
            alreadySeenOffers = getAlreadySeenOffers(context);
        }
        // Wrapping both sides in semicolons makes only whole entries match, so "12/d" does not
        // match inside "112/d".
        return (";"+alreadySeenOffers+";").contains(";"+offId+"/"+pubDate+";");
    }
    
    /**
     * Serializes the string into the private file, replacing its contents; returns false for null
     * or on any write error. The cache is updated in finally, so memory holds the new value even
     * when the write fails.
     */
    public boolean saveAlreadySeenOffers(Context context, String alreadySeenOffers) {
        boolean ret = false;
        if(alreadySeenOffers != null){
            ObjectOutputStream objectOut = null;
            try {
                FileOutputStream fout = context.openFileOutput(SEEN_OFFERS_FILE_NAME, Context.MODE_PRIVATE);
                objectOut = new ObjectOutputStream(fout);
                objectOut.writeObject(alreadySeenOffers);
                objectOut.flush();
                ret = true;
            } catch (Exception e) {
                GdfLog.e("[" + OffreManager.class.getSimpleName() + "] ERROR lors de l'enregistrement dans le fichier [" + SEEN_OFFERS_FILE_NAME + "]. erreur=[" + e.toString() + "]");
            }
            finally {
                if(objectOut != null) {
                    try { objectOut.close(); } catch(IOException e) {}
                }
                this.alreadySeenOffers = alreadySeenOffers;
            }
        }
        return ret;
    }
    
    /**
     * On any read failure, such as a missing file on first run, it returns "" and leaves the cache
     * null; the calling methods then store that "" themselves.
     */
    public String getAlreadySeenOffers(Context context) {
        if(this.alreadySeenOffers != null){
            return this.alreadySeenOffers;
        } else {
            ObjectInputStream objectIn = null;
            FileInputStream fin = null;
            String seenOffers = "";
            try {
                fin = context.openFileInput(SEEN_OFFERS_FILE_NAME);
                objectIn = new ObjectInputStream(fin);
                seenOffers = (String) objectIn.readObject();
                if(seenOffers == null) {
                    seenOffers = "";
                }
                // Only cached when the file was read successfully
                this.alreadySeenOffers = seenOffers;
            } catch (Exception e) {
                GdfLog.w("[" + OffreManager.class.getSimpleName() + "] ERROR lors de la lecture dans le fichier [" + SEEN_OFFERS_FILE_NAME + "]. erreur=[" + e.toString() + "]");
            }
            finally {
                // Closing the ObjectInputStream also closes the file stream under it; the file
                // stream is closed alone only when the object stream was never built.
                if(objectIn != null) {
                    try { objectIn.close(); } catch(IOException e) {}
                } else if(fin != null) {
                    try { fin.close(); } catch(IOException e) {}
                }
            }
                    
            return seenOffers;
        }
    }

    
    
    /**
     * Only stores this flag for other screens; nothing here reads it.
     */
    public boolean isHomeBtnClicked() {
        return isHomeButnClicked;
    }

    public void setHomeBtnClicked(boolean isHomeButnClicked) {
        this.isHomeButnClicked = isHomeButnClicked;
    }
    
    
}
