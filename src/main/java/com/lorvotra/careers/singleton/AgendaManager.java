/*
 * Fetches the agenda list from the /gdf/getAgenda service through OdsManager and keeps the parsed
 * Agenda objects in one shared in-memory list. init must supply the Context and listener before
 * doRequest runs, which builds language, device and screen-definition parameters and replaces any
 * pending request. The OdsListener callbacks parse the JSON reply, append the agendas to
 * listAgenda, and pass the listener either the new batch or an error flag. The getters then look
 * up agendas and events by list index.
 */
package com.lorvotra.careers.singleton;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.listener.ListAgendaListener;
import com.lorvotra.careers.bean.Agenda;
import com.lorvotra.careers.bean.EventsAgenda;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsErrorType;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.ods.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaManager implements OdsListener {
	public static final String AGENDA_ID = "agenda_id";
	public static final String EVENT_ID = "event_id";

	/**
	 * Created lazily on the first getInstance call; every caller shares this one instance and its
	 * list.
	 */
	private static AgendaManager _instance = null;
	private Context context;
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentRequestTask;
	
	List<Agenda> listAgenda;
	
	ListAgendaListener listener;
	
	public static AgendaManager getInstance() {
		if (_instance == null) {
			_instance = new AgendaManager();
		}
		return _instance;
	}
	
	public void init(Context context, ListAgendaListener listener){
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Cancels the in-flight request, if any, allowing interruption, and drops the reference.
	 */
	public void cancelReques() {
		if( currentRequestTask != null ){
        	currentRequestTask.cancel(true);
        }
        currentRequestTask = null;
    }
	public void clearList(){	
		currentRequestTask = null;
		// onRequestSuccess appends to the list, so calling this before a new doRequest keeps
		// earlier agendas from appearing twice.
		listAgenda = new ArrayList<Agenda>();
	}
	
	public Agenda getAgendaById( int idAgenda ){
		// An index past the end, or an empty or unset list, gives null instead of an exception.
		if( listAgenda == null || listAgenda.size() == 0 || idAgenda > listAgenda.size() -1)
			return null;
		return listAgenda.get( idAgenda );
	}
	public EventsAgenda getAgendaById( int idAgenda, int idEvent ){
		if( listAgenda == null || listAgenda.size() == 0 || idAgenda > listAgenda.size() -1)
			return null;
		
		return listAgenda.get( idAgenda ).getEvents().get(idEvent);
	}
	public EventsAgenda getEventActiveById( int idAgenda, int idEvent ){
		if( listAgenda == null || listAgenda.size() == 0 || idAgenda > listAgenda.size() -1)
			return null;
		
		return listAgenda.get( idAgenda ).getEventsActive().get(idEvent);
	}
	
	public void doRequest() {
		OdsRequest request = new OdsRequest();
		Map< String, String > param = new HashMap<String,String>();
		String target  = "";
		
		target = "/gdf/getAgenda";
		request.setTarget(target);
		
		// Any language other than French is sent as EN.
		param.put("langage", (Locale.getDefault().getLanguage().toUpperCase().equals("FR")? "FR" : "EN"));
		
		// Tablets send device 2 and get HD from 1024 pixels wide; phones send device 1 and get HD
		// from 640. For example, a phone 720 wide sends device 1 with HD.
		if(MainActivity.isTabletDevice(context)){
			param.put("device", "2");
			
			if( Utils.getWidth(context) < 1024)
				param.put("definition", "SD");
			else
				param.put("definition", "HD");
		}
		else{
			param.put("device", "1");
			
			if( Utils.getWidth(context) < 640)
				param.put("definition", "SD");
			else
				param.put("definition", "HD");
		}
		request.setMap(param);
		
		// Only one request runs at a time, and a newer call cancels the older one.
		if(currentRequestTask != null){
			currentRequestTask.cancel(true);
		}

		currentRequestTask = OdsManager.getInstance().send(context,  new OdsCall( this, request, 12 ));
		
	}

	@Override
	public void onRequestSuccess(OdsResponse response, int flag) {
		GdfLog.d("onRequestSuccess1");
		JSONArray jsonRes; 
		if(response != null && response.getData() != null && response.getData() instanceof JSONArray){
			jsonRes = (JSONArray) response.getData(); 
			
			List<Agenda> listA = new ArrayList<Agenda>();
			for(int i = 0 ; i < jsonRes.length() ; i ++){
				// An element that fails to parse is logged and skipped, and the rest of the array
				// is still read.
				try {
					Agenda agenda = new Agenda();
					agenda.init((JSONObject) jsonRes.get(i));
					
					// only keep agendas that have at least one event
					if(agenda.getEvents() != null && agenda.getEvents().size()> 0)
						listA.add(agenda);
					
				} catch (JSONException e) {
					GdfLog.e(e.getMessage());
				}
			}
			if(listAgenda == null)
				listAgenda = new ArrayList<Agenda>();
			
			listAgenda.addAll(listA);
			
			if(listener != null){
				// The listener gets only this batch, while listAgenda holds everything fetched
				// since the last clearList.
				listener.requestSuccess(listA);
			}
		} else if (listener != null) {
			// A reply whose data is not a JSON array is reported as a non-network error.
			listener.onArticleRequestError(false);
		}
		
		
	}

	@Override
	public void onRequestError(OdsError error, OdsResponse response, int flag) {
		GdfLog.d("onRequestError");
		currentRequestTask = null;
		listener.onArticleRequestError(error.getType() == OdsErrorType.ErrorType_NETWORK);
	}

}
