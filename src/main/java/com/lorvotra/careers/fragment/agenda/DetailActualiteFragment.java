/*
 * Shows one agenda event in detail and handles the actions offered on it. newInstance stores an
 * agenda id and event id as arguments; onCreateView binds the views, reads those ids, looks the
 * event up through AgendaManager and fills the screen with displayArticle. onClick then uses the
 * same stored event to add it to the device calendar, open its video or link, or share it by mail
 * or social networks. The sharing panel slides in and out with showSocial and hideSocial, and each
 * action is also logged as a Flurry event named after the event title.
 */
package com.lorvotra.careers.fragment.agenda;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.bean.EventsAgenda;
import com.lorvotra.careers.singleton.AgendaManager;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.RoundCornersBitmap;
import com.lorvotra.careers.utils.Utils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DetailActualiteFragment extends Fragment implements android.view.View.OnClickListener {

	/**
	 * Request code passed with the calendar view intent, so the result comes back to the host
	 * activity tagged with this value.
	 */
	public static int CALENDAR_ACTIVITY = 12345;
	TextView numberCurrentArticle,titreArticle,textArticle,textUrl,dateArticle,cancelSocialButton;
	LinearLayout layoutArticle,loadLayout,socialView,socialLayout,viadeoButton,twitterButton,linkedinButton,facebookButton,shareMailButton;
	RelativeLayout gotoYoutubeButton,socialButton,calendarButton;
	ImageView imgViewArticle;
	/**
	 * Identifiers read from the fragment arguments in onCreateView; idEvenement is also treated as
	 * a zero-based position for the "n / total" counter.
	 */
	int idAgenda,idEvenement;
	/**
	 * Event resolved once in onCreateView and reused by every click action, so onClick depends on
	 * onCreateView having run first.
	 */
	EventsAgenda event;

	/**
	 * Creates a new instance holding the agenda id and the event id as arguments
	 */
	public static DetailActualiteFragment newInstance(int agendaId, int eventId) {
		// Ids go into the argument bundle rather than fields so they are still there when the
		// system recreates the fragment.
		DetailActualiteFragment fragment = new DetailActualiteFragment();
		Bundle args = new Bundle();
		args.putInt("agenda_id", agendaId);
		args.putInt("event_id", eventId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		((MainActivity)getActivity()).setCurrentFragment(this);
		// All views below must be bound before displayArticle runs, because it writes to most of
		// them.
		final View v = inflater.inflate(R.layout.item_detail_actualite, container, false);

		cancelSocialButton = (TextView)v.findViewById(R.id.cancelSocialButton);
		textUrl = (TextView)v.findViewById(R.id.textUrl);
		dateArticle = (TextView)v.findViewById(R.id.dateArticle);
		titreArticle= (TextView)v.findViewById(R.id.titreArticle);
		numberCurrentArticle = (TextView)v.findViewById(R.id.numberCurrentArticle);
		imgViewArticle = (ImageView)v.findViewById(R.id.imgViewArticle);
		textArticle = (TextView)v.findViewById(R.id.textArticle);
		loadLayout = (LinearLayout)v.findViewById(R.id.loadLayout);
		layoutArticle = (LinearLayout)v.findViewById(R.id.layoutArticle);
		socialView = (LinearLayout)v.findViewById(R.id.socialView);
		socialLayout = (LinearLayout)v.findViewById(R.id.socialLayout);
		shareMailButton = (LinearLayout)v.findViewById(R.id.shareMailButton);
		facebookButton = (LinearLayout)v.findViewById(R.id.facebookButton);
		twitterButton = (LinearLayout)v.findViewById(R.id.twitterButton);
		linkedinButton = (LinearLayout)v.findViewById(R.id.linkedinButton);
		viadeoButton = (LinearLayout)v.findViewById(R.id.viadeoButton);
		gotoYoutubeButton = (RelativeLayout)v.findViewById(R.id.gotoYoutubeButton);
		socialButton = (RelativeLayout)v.findViewById(R.id.socialButton);
		calendarButton=(RelativeLayout)v.findViewById(R.id.calendarButton);
		Bundle bundle = getArguments();
		idAgenda = bundle.getInt("agenda_id");
		idEvenement = bundle.getInt("event_id");

		// The looked-up event is passed straight to displayArticle, which dereferences it with no
		// null check.
		event = AgendaManager.getInstance().getEventActiveById(idAgenda, idEvenement);

		displayArticle(event);

		// On écoute les clics sur le bouton vidéo et sur le lien
		gotoYoutubeButton.setOnClickListener(this);
		textUrl.setOnClickListener(this);
		// On écoute les clics sur le bouton de partage des réseaux sociaux
		socialButton.setOnClickListener(this);
		cancelSocialButton.setOnClickListener(this);
		socialLayout.setOnClickListener(this);
		shareMailButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		linkedinButton.setOnClickListener(this);
		viadeoButton.setOnClickListener(this);
		socialView.setOnClickListener(this);
		calendarButton.setOnClickListener(this);

		return v;
	}

	private void displayArticle(EventsAgenda eventAgenda) {
		// Counter text, e.g. idEvenement 0 in an agenda with 5 active events shows "1 / 5".
		numberCurrentArticle.setText((idEvenement+1)+" / "+AgendaManager.getInstance().getAgendaById(idAgenda).getEventsActive().size());

		// On affiche l'article de l'agenda
		layoutArticle.setVisibility(View.VISIBLE);
		// Hides the loading layout and shows the article, since the content is already in memory.
		loadLayout.setVisibility(View.GONE);
		titreArticle.setText(eventAgenda.getTitle());

		// The image is a Base64 string; if it is missing, empty or decodes to no bitmap, the
		// bundled default picture is used instead, and either way it is cropped and given rounded
		// corners.
		if(eventAgenda.getImage() != null && eventAgenda.getImage().length() != 0){
			byte [] encodeByte=Base64.decode(eventAgenda.getImage(),Base64.DEFAULT);
			Bitmap bitmap=BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
			if (bitmap == null) bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_defaut_actu);
			imgViewArticle.setImageDrawable(new RoundCornersBitmap(getResizedBitmap(bitmap), getActivity()));
		}
		else{
			imgViewArticle.setImageDrawable(new RoundCornersBitmap(getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_defaut_actu)), getActivity()));
		}

		textArticle.setText(eventAgenda.getText());

		// On écrit sur Flurry
		Map<String, String> params = new HashMap<String, String>();
		params.put("nom_evenement", eventAgenda.getTitle());
		// Logs a view of this event, keyed by its title.
		FlurryAgent.logEvent("/actualite/agenda",params);

		// On affiche le bouton vidéo seulement si l'URL de la vidéo est valide
		gotoYoutubeButton.setVisibility(isValidURL(eventAgenda.getVideo()) ? View.VISIBLE : View.INVISIBLE);

		dateArticle.setVisibility(View.VISIBLE);
		dateArticle.setText(eventAgenda.getStartDateFormat());

		// One date is shown when start and end format the same, otherwise "start - end".
		if(!eventAgenda.getStartDateFormat().equals(eventAgenda.getEndDateFormat())) {
			dateArticle.setText(eventAgenda.getStartDateFormat()+" - "+eventAgenda.getEndDateFormat());
		}

		calendarButton.setVisibility(View.VISIBLE);

		// The link text is shown underlined only when present; otherwise the view is removed from
		// the layout so it takes no space.
		if ((eventAgenda.getTextLien() != null) && (eventAgenda.getTextLien().length() > 0)) {
			SpannableString content = new SpannableString(eventAgenda.getTextLien());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			textUrl.setText(content);
			textUrl.setVisibility(View.VISIBLE);
		} else {
			textUrl.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		// Views are matched by identity against the fields bound in onCreateView; a click on any
		// other view does nothing.
		if(v == calendarButton){
			// On écrit sur Flurry
			Map<String, String> params = new HashMap<String, String>();
			params.put("nom_evenement", event.getTitle());
			FlurryAgent.logEvent("/actualite/agenda/ajout_calendrier",params);


			Calendar beginTime = Calendar.getInstance();
			Calendar endTime = Calendar.getInstance();

			beginTime.setTime(event.getStartDate());
			endTime.setTime(event.getEndDate());

			// pas d'agenda sur le téléphone, ou pas le droit de le lire
			String calendarUriBase = getCalendarUriBase(getActivity());
			// A null base means neither calendar provider could be queried, so the user gets an
			// error message and nothing is inserted.
			if (calendarUriBase == null) {
				((MainActivity) getActivity()).showMessage(getResources().getString(R.string.erreur_calendrier));
				return;
			}
			Uri EVENTS_URI = Uri.parse(calendarUriBase + "events");
			ContentResolver cr = getActivity().getContentResolver();
			TimeZone timeZone = TimeZone.getDefault();

			/** Inserting an event in calendar. */
			ContentValues values = new ContentValues();
			// The event is always written into calendar id 1, as a timed (not all-day) event with
			// an alarm flag, in the device's default time zone.
			values.put(Events.CALENDAR_ID, 1);
			values.put(Events.TITLE, event.getTitle());
			values.put(Events.ALL_DAY, 0);
			// event starts at
			values.put(Events.DTSTART, beginTime.getTimeInMillis());
			// ends at
			values.put(Events.DTEND, endTime.getTimeInMillis());
			values.put(Events.HAS_ALARM, 1);
			// Setting the default timezone
			values.put(Events.EVENT_TIMEZONE, timeZone.getID());
			/** Inserting event. */
			Uri event = cr.insert(EVENTS_URI, values);
			// A null row URI means the insert failed; the error message is shown and the calendar
			// is not opened.
			if (event == null) {
				((MainActivity) getActivity()).showMessage(getResources().getString(R.string.erreur_calendrier));
				return;
			}

			/** Display event on calendar on specific time slot */
			Intent calIntent = new Intent(Intent.ACTION_VIEW);
			// The last path segment of the inserted row's URI is its id, used to build the view
			// URI for that same event.
			calIntent.setData(Uri.parse(calendarUriBase + "events/" + event.getLastPathSegment()));
			calIntent.putExtra("beginTime", beginTime.getTimeInMillis());
			calIntent.putExtra("endTime", endTime.getTimeInMillis());
			// Started from the activity, not the fragment, so the result arrives in the activity's
			// onActivityResult with CALENDAR_ACTIVITY.
			getActivity().startActivityForResult(calIntent, CALENDAR_ACTIVITY);

		} else if(v == gotoYoutubeButton){

			openUrl(event.getVideo());

		} else if (v == textUrl) {
			// On écrit sur Flurry
			Map<String, String> params = new HashMap<String, String>();
			params.put("nom_evenement", event.getTitle());
			FlurryAgent.logEvent("/actualite/agenda/lien",params);

			openUrl(event.getUrlLien());
		} else if(v == socialButton){
			showSocial();
		} else if (v == socialView || v == cancelSocialButton || v == socialLayout){
			hideSocial();
		} else if(v == shareMailButton){

			// On écrit sur Flurry
			Map<String, String> params = new HashMap<String, String>();
			params.put("nom_evenement", event.getTitle());
			FlurryAgent.logEvent("/actualite/agenda/share_email",params);

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/html");
			String subject = getActivity().getResources().getString(R.string.offre_mail_object)+" "+event.getTitle();
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			String content = getActivity().getResources().getString(R.string.mail_agenda_content);
			// The "#URL#" placeholder in the template becomes a link titled with the event, and
			// newlines become <br> so line breaks survive Html.fromHtml.
			content = content.replace("#URL#", "<a href=\""+event.getUrlLien()+"\">"+event.getTitle()+"</a>");
			content = content.replace("\n", "<br>");
			i.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(content));
			// A chooser lets the user pick the mail app; the panel is then slid away.
			startActivity(Intent.createChooser(i, getActivity().getResources().getString(R.string.envoi_mail)));

			hideSocial();
		}

		else if(v == facebookButton){

			// On écrit sur Flurry
			Map<String, String> params = new HashMap<String, String>();
			params.put("nom_evenement", event.getTitle());
			FlurryAgent.logEvent("/actualite/agenda/share_facebook",params);

			((MainActivity)getActivity()).shareFacebook(event.getUrl(), getActivity().getResources().getString(R.string.offre_mail_object)+" "+event.getTitle()
					, event.getUrl());
			hideSocial();
		}

		else if(v == twitterButton){

			// On écrit sur Flurry
			Map<String, String> params = new HashMap<String, String>();
			params.put("nom_evenement", event.getTitle());
			FlurryAgent.logEvent("/actualite/agenda/share_twitter",params);

			((MainActivity)getActivity()).shareTwitter(getActivity().getResources().getString(R.string.offre_mail_object)+" "+event.getTitle()
					+" "+event.getUrlLien());
			hideSocial();
		}

		else if(v == linkedinButton){

			// On écrit sur Flurry
			Map<String, String> params = new HashMap<String, String>();
			params.put("nom_evenement", event.getTitle());
			FlurryAgent.logEvent("/actualite/agenda/share_linkedin",params);

			((MainActivity)getActivity()).shareLinkedin(getActivity().getResources().getString(R.string.offre_mail_object)+" "+event.getTitle()
					+" "+event.getUrlLien());
			hideSocial();
		}

		else if(v == viadeoButton){

			// On écrit sur Flurry
			Map<String, String> params = new HashMap<String, String>();
			params.put("nom_evenement", event.getTitle());
			FlurryAgent.logEvent("/actualite/agenda/share_viadeo",params);

			((MainActivity)getActivity()).shareViadeo(
					event.getTitle(), getActivity().getResources().getString(R.string.offre_mail_object)+" "+event.getTitle(),
					event.getUrlLien());
			hideSocial();
		}
	}


	/**
	 * Any failure, such as no app able to handle the URI or a null url, is only logged, so a bad
	 * link never crashes the screen.
	 */
	private void openUrl(String url) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		} catch (Exception e) {
			GdfLog.e("openUrl : " + e.getMessage() + " url = " + url);
		}
	}

	private boolean isValidURL(String pUrl) {
		URL u = null;

		if (pUrl == null || pUrl.length() == 0) {
			return false;
		}

		try {
			u = new URL(pUrl);
		} catch (MalformedURLException e) {
			return false;
		}

		try {
			u.toURI();
		} catch (URISyntaxException e) {
			return false;
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	private String getCalendarUriBase(Activity act) {

		String calendarUriBase = null;
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		try {
			managedCursor = act.managedQuery(calendars, null, null, null, null);
		} catch (Exception e) {
			GdfLog.w("getCalendarUriBase : " + e.getMessage());
		}
		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
		} else {
			calendars = Uri.parse("content://com.android.calendar/calendars");
			try {
				managedCursor = act.managedQuery(calendars, null, null, null,
						null);
			} catch (Exception e) {
				GdfLog.w("getCalendarUriBase : " + e.getMessage());
			}
			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
			}

		}

		return calendarUriBase;
	}

	/**
	 * Makes the panel container visible, then slides the panel up from one screen height below to
	 * its place over 500 ms.
	 */
	public void showSocial(){
		socialView.setVisibility(View.VISIBLE);
		final TranslateAnimation anim = new TranslateAnimation(0, 0, Utils.getHeight(getActivity()), 0);
		anim.setDuration(500);
		socialLayout.startAnimation(anim);
	}

	/**
	 * The container stays visible while the panel slides down one screen height, and is set to
	 * GONE only when the animation ends, so the slide can be seen.
	 */
	public void hideSocial(){
		socialView.setVisibility(View.VISIBLE);
		final TranslateAnimation anim = new TranslateAnimation(0, 0, 0, Utils.getHeight(getActivity()));
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				socialView.setVisibility(View.GONE);
			}
		});
		socialLayout.startAnimation(anim);
	}

	/**
	 * Crops a horizontal band from the vertical centre at a fixed aspect ratio, 815/1405 on phones
	 * and 505/1381 on tablets. E.g. a 1000x700 bitmap on a phone gives height 1000*815/1405 = 580
	 * and a top offset of (700-580)/2 = 60.
	 */
	public Bitmap getResizedBitmap(Bitmap bm) {
		int height = bm.getWidth()*815/1405;
		if(MainActivity.isTabletDevice(getActivity())){
			height = bm.getWidth()*505/1381;
		}
		// Caps the band at the bitmap's own height, so a short image is kept whole and the offset
		// is never negative.
		height = Math.min(height, bm.getHeight());
		return Bitmap.createBitmap(bm, 0, (bm.getHeight()-height)/2, bm.getWidth(), height);
	}

}
