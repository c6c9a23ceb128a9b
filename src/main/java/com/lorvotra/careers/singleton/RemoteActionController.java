package com.lorvotra.careers.singleton;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvotra.careers.activity.ActualiteActivity;
import com.lorvotra.careers.activity.GDFActivity;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.bean.Interstitiel;
import com.lorvotra.careers.bean.NotificationPush;
import com.lorvotra.careers.utils.GdfLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Static-only helper; the private constructor stops instances from being created.
 */
public class RemoteActionController {
	
	/**
	 * Public type values matched in execute; the private PAGE_ constants below are matched the
	 * same way against the extracted type.
	 */
	public static final String TYPE_NONE = "launch";
	public static final String TYPE_WEBVIEW = "webview";
	public static final String TYPE_STORE = "store";
	
	private static final String PAGE_OFFRE = "offre";
	private static final String PAGE_OFFRE_DETAIL = "offre_detail";
	
	private static final String PAGE_ALERTES = "alertes";
	private static final String PAGE_ALERTES_RESULTATS = "alerte_result";
	
	private static final String PAGE_ACTUALITES = "actualites";
	private static final String PAGE_ACTUALITES_UNE_LISTE = "une";
	private static final String PAGE_ACTUALITES_UNE_DETAIL = "une_detail";
	private static final String PAGE_ACTUALITES_AGENDA_LISTE = "agenda";
	private static final String PAGE_ACTUALITES_AGENDA_LISTE_MOIS = "agenda_month";
	private static final String PAGE_ACTUALITES_AGENDA_DETAIL = "agenda_detail";
	private static final String PAGE_ACTUALITES_EMAG = "emag";
	private static final String PAGE_ACTUALITES_SUIVEZ_NOUS = "follow_us";
	
	private static final String PAGE_GDF_SUEZ = "suez";
	private static final String PAGE_GDF_SUEZ_NOS_ACTIVITES = "activites";
	private static final String PAGE_GDF_SUEZ_NOUS_REJOINDRE = "join";
	private static final String PAGE_GDF_SUEZ_NOS_VALEURS = "values";
	private static final String PAGE_GDF_SUEZ_PORTRAITS = "portraits";
	private static final String PAGE_GDF_SUEZ_RECRUTEMENT = "recrutement";
	private static final String PAGE_GDF_SUEZ_CONSEILS = "conseils";
	private static final String PAGE_GDF_SUEZ_CHECK_LIST = "checklist";
	private static final String PAGE_GDF_SUEZ_LIVE = "live";
			
	/**
	 * Prefix that selects in-app routing; its length is also where the type substring begins.
	 */
	private static final String GDF_SCHEME_URL = "gdfc://";
	
	private RemoteActionController()
	{
		
	}
	
	/**
	 * Reads the static MainActivity.currentContext, so while that is null or not a MainActivity
	 * the call does nothing.
	 */
	public static void executeInterstitiel(Interstitiel inter)
	{
		execute(inter.getURL(), MainActivity.currentContext);
	}
	
	public static void executePushNotification(NotificationPush notif, Context context)
	{
		execute(notif.getUrl(), context);
	}
	
	private static void execute(String url, Context context)
	{
		GdfLog.i("RemoteActionController execute " + url);
		
		// Null or non-MainActivity contexts and null or empty URLs are ignored silently, because
		// every branch below needs a MainActivity to navigate or start activities.
		if(context == null || (context instanceof MainActivity) == false || url == null || url.length() <= 0)
			return;
		
		MainActivity act = (MainActivity) context;
		
		if(url.startsWith(GDF_SCHEME_URL))
		{

			String type = null;
			int end = url.indexOf("?");
			if(end < 0)
			{
				type = url.substring(GDF_SCHEME_URL.length());
			}
			else
				type = url.substring(GDF_SCHEME_URL.length(), end);
			
			GdfLog.i("RemoteActionController type " + type);
			
			// A type not matched by any branch below falls through all of them, and the method
			// ends without acting.
			if(type != null)
			{
				
				// A new map is built on each call and filled with the keys the target screen
				// reads: url, idOffre, idAlerte, rubric, idDetailActu, idMois or idAgenda.
				Map<String, Serializable> param = new HashMap<String, Serializable>();
				
				if(type.equals(TYPE_NONE))
				{
					//Rien ne se produit on ne fait que lancer l'appli
					return;
				}
				else if(type.equals(TYPE_WEBVIEW))
				{
					if(end > -1)
					{
						// The value starts after the '?' plus the length of 'url=' and runs to the
						// end of the string; only the key's length is used, not its text, and any
						// later parameters stay inside the value.
						String wvUrl = url.substring(end+1+"url=".length());
						param.put("url", wvUrl);
						act.goToActivityWithParam(9, param, true);
					}
					return;
				}
				else if(type.equals(TYPE_STORE))
				{
					if(end > -1)
					{
						String idApp = url.substring(end+1+"appid=".length());
	
						try
						{
						    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + idApp)));
						}
						catch (android.content.ActivityNotFoundException anfe)
						{
						    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + idApp)));
						}
					}
					return;
				}
				else if(type.equals(PAGE_OFFRE))
				{
					act.goToActivity(2, true);
					return;
				}
				else if(type.equals(PAGE_OFFRE_DETAIL))
				{
					// Detail types pass an id when the URL has a query; without one they fall back
					// to the plain screen with no parameters.
					if(end > -1)
					{
						String idOffre = url.substring(end+1+"id=".length());
						param.put("idOffre", idOffre);
						act.goToActivityWithParam(2, param, true);
					}
					else
						act.goToActivity(2, true);
					return;
				}
				else if(type.equals(PAGE_GDF_SUEZ_LIVE))
				{
					act.goToActivity(11, true);
					return;
				}
				else if(type.equals(PAGE_ALERTES))
				{
					act.goToActivity(6, true);
					return;
				}
				else if(type.equals(PAGE_ALERTES_RESULTATS))
				{
					if(end > -1)
					{
						String idAlerte = url.substring(end+1+"id=".length());
						param.put("idAlerte", idAlerte);
						GdfLog.i("RemoteActionController idAlerte " + idAlerte);
						act.goToActivityWithParam(6, param, true);
					}
					else
						act.goToActivity(6, true);
					return;
				}
				else if(type.equals(PAGE_ACTUALITES))
				{
					act.goToActivity(5, true);
					return;
				}
				else if(type.equals(PAGE_ACTUALITES_UNE_LISTE))
				{
					// The rubric value chooses which list activity 5 shows; the detail variants
					// below add an id key alongside it.
					param.put("rubric", ActualiteActivity.RUBRIC_A_LA_UNE);
					act.goToActivityWithParam(5, param, true);
					return;
				}
				else if(type.equals(PAGE_ACTUALITES_UNE_DETAIL))
				{
					if(end > -1)
					{
						String idUne = url.substring(end+1+"id=".length());
						param.put("rubric", ActualiteActivity.RUBRIC_A_LA_UNE);
						param.put("idDetailActu", idUne);
						act.goToActivityWithParam(5, param, true);
					}
					else
						act.goToActivity(5, true);
					return;
				}
				else if(type.equals(PAGE_ACTUALITES_AGENDA_LISTE))
				{
					param.put("rubric", ActualiteActivity.RUBRIC_AGENDA);
					act.goToActivityWithParam(5, param, true);
					return;
				}
				else if(type.equals(PAGE_ACTUALITES_AGENDA_LISTE_MOIS))
				{
					if(end > -1)
					{
						// The text after 'id=' is stored under idMois as an unparsed string.
						String date = url.substring(end+1+"id=".length());
						param.put("rubric", ActualiteActivity.RUBRIC_AGENDA);
						param.put("idMois", date);
						act.goToActivityWithParam(5, param, true);
					}
					else
						act.goToActivity(5, true);
					return;
				}
				else if(type.equals(PAGE_ACTUALITES_AGENDA_DETAIL))
				{
					if(end > -1)
					{
						String idAgenda = url.substring(end+1+"id=".length());
						param.put("rubric", ActualiteActivity.RUBRIC_AGENDA);
						param.put("idAgenda", idAgenda);
						act.goToActivityWithParam(5, param, true);
					}
					else
						act.goToActivity(5, true);
					return;
				}
				else if(type.equals(PAGE_ACTUALITES_EMAG))
				{
					param.put("rubric", ActualiteActivity.RUBRIC_EMAG);
					act.goToActivityWithParam(5, param, true);
					return;
				}
				else if(type.equals(PAGE_ACTUALITES_SUIVEZ_NOUS))
				{
					param.put("rubric", ActualiteActivity.RUBRIC_FOLLOW_US);
					act.goToActivityWithParam(5, param, true);
					return;
				}
				else if(type.equals(PAGE_GDF_SUEZ))
				{
					act.goToActivity(7, true);
					return;
				}
				else if(type.equals(PAGE_GDF_SUEZ_NOS_ACTIVITES))
				{
					// Each suez sub-page opens activity 7 with a different GDFActivity rubric
					// constant.
					param.put("rubric", GDFActivity.RUBRIC_ACTIVITIES);
					act.goToActivityWithParam(7, param, true);
					return;
				}
				else if(type.equals(PAGE_GDF_SUEZ_NOUS_REJOINDRE))
				{
					param.put("rubric", GDFActivity.RUBRIC_JOIN);
					act.goToActivityWithParam(7, param, true);
					return;
				}
				else if(type.equals(PAGE_GDF_SUEZ_NOS_VALEURS))
				{
					param.put("rubric", GDFActivity.RUBRIC_VALUES);
					act.goToActivityWithParam(7, param, true);
					return;
				}
				else if(type.equals(PAGE_GDF_SUEZ_PORTRAITS))
				{
					param.put("rubric", GDFActivity.RUBRIC_PORTRAITS);
					act.goToActivityWithParam(7, param, true);
					return;
				}
				else if(type.equals(PAGE_GDF_SUEZ_RECRUTEMENT))
				{
					param.put("rubric", GDFActivity.RUBRIC_RECRUTEMENT);
					act.goToActivityWithParam(7, param, true);
					return;
				}
				else if(type.equals(PAGE_GDF_SUEZ_CONSEILS))
				{
					param.put("rubric", GDFActivity.RUBRIC_CONSEILS);
					act.goToActivityWithParam(7, param, true);
					return;
				}
				else if(type.equals(PAGE_GDF_SUEZ_CHECK_LIST))
				{
					param.put("rubric", GDFActivity.RUBRIC_CHECK_LIST);
					act.goToActivityWithParam(7, param, true);
					return;
				}
			}
		}
		else
		{
			try
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    act.startActivity(browserIntent);
			}
			catch(ActivityNotFoundException e)
			{
				GdfLog.e("Push notif bad url : " + url);
			}
			
			return;
		}
	}

}
