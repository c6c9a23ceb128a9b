/*
 * Shows one job offer in detail and lets the user forward it by email, add or remove it from
 * favourites, open its note, and share it via email, Facebook, Twitter, LinkedIn or Viadeo. The
 * offer comes from one of three sources: an index into OffreManager's list, a serialized Offre in
 * the arguments, or a server request by id when the "idOffre" argument is non-empty. onCreate
 * picks the source and onCreateView binds the views. Then displayOffre fills them, either at once
 * or after getOffreById's listener gets a response. The social panel is slid in and out by
 * showSocial and hideSocial.
 */
package com.lorvotra.careers.fragment.offre;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.bean.Offre;
import com.lorvotra.careers.singleton.FavorisManager;
import com.lorvotra.careers.singleton.InitParamsManager;
import com.lorvotra.careers.singleton.OffreManager;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsErrorType;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.ods.RequestResult;
import com.teldatec.utils.widget.TextViewTypeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OffreDetailPageFragment extends Fragment implements View.OnClickListener {

	private TextViewTypeface infosText;
	private TextViewTypeface pageText;
	private RelativeLayout rlBulle;
	private TextViewTypeface referenceText;
	private TextViewTypeface societeText;
	private TextViewTypeface domaineText;
	private TextViewTypeface contratText;
	private TextViewTypeface profilText;
	private TextViewTypeface localisationText;
	private TextViewTypeface horaireText;
	private TextViewTypeface formationText;
	private TextViewTypeface descPosteTitreText;
	private TextViewTypeface descPosteText;
	private TextViewTypeface descCandidatTitreText;
	private TextViewTypeface descCandidatText;
	private TextViewTypeface descSocieteText;
	private LinearLayout fwButton;
	private LinearLayout addFavorisButton;
	private ImageView addFavorisPicto;
	private LinearLayout addNoteButton;
	private ImageView addNotePicto;
	
	private LinearLayout shareButton;
	private LinearLayout resultLayout;
	private LinearLayout loadLayout;
	private TextView errorText;
	private TextView loadText;
	private ProgressBar loadProgress;
	/**
	 * Offer shown; null until resolved in onCreate or filled by the getOffreById callback. Every
	 * click branch dereferences it.
	 */
	private Offre currentOffre;
	/**
	 * Cached favourite state, set in displayOffre and updated from the result of each add/remove
	 * call, so the favourites button toggles without querying FavorisManager again.
	 */
	private boolean isInFavoris;
	/**
	 * Index passed to OffreManager, or -1 when the fragment is not backed by the manager's list.
	 * In that case the offer comes from arguments or from the server and no page counter is shown.
	 */
	private int position;
	private String idOffre;
	/**
	 * Kept so onDestroy can cancel a pending getOffreById request.
	 */
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentTask;

	private LinearLayout socialView;
	private LinearLayout socialLayout;
	private TextView cancelSocialButton;
	private LinearLayout shareMailButton;
	private LinearLayout facebookButton;
	private LinearLayout twitterButton;
	private LinearLayout linkedinButton;
	private LinearLayout viadeoButton;

	/**
	 * Only sets "position", so a pager-built fragment always reads its offer from OffreManager.
	 * The -1 and id-based modes need arguments set by other callers.
	 */
	public static OffreDetailPageFragment newInstance(int position) {
		OffreDetailPageFragment f = new OffreDetailPageFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-empty idOffre takes priority. currentOffre is left null here and loaded later by
		// getOffreById from onCreateView. Otherwise position 3, for example, takes the offer at
		// index 3 from OffreManager, while -1 reads the serialized "currentOffre" argument.
		if (getArguments() != null) {
			position = getArguments().getInt("position");
			idOffre = getArguments().getString("idOffre");
			if (idOffre == null || idOffre.length() <= 0) {
				if (position != -1) {
					currentOffre = OffreManager.getInstance()
							.getOffreAtIndexWithoutButton(position);
				} else {
					currentOffre = (Offre) getArguments().getSerializable(
							"currentOffre");
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Standalone mode: the fragment registers itself with MainActivity. It only changes the
		// page title when the offer is loaded by id.
		if (position == -1) {
			if (idOffre != null && idOffre.length() > 0) {
				((MainActivity) getActivity()).setPageTitle(getResources()
						.getText(R.string.offre_detail_titre).toString());
			}
			((MainActivity) getActivity()).setCurrentFragment(this);
		}
		View v = inflater.inflate(R.layout.fragment_offre_detail_page,
				container, false);
		infosText = (TextViewTypeface) v.findViewById(R.id.infosText);
		pageText = (TextViewTypeface) v.findViewById(R.id.pageText);
		rlBulle = (RelativeLayout) v.findViewById(R.id.rlBulle);

		societeText = (TextViewTypeface) v.findViewById(R.id.societeText);
		domaineText = (TextViewTypeface) v.findViewById(R.id.domaineText);

		contratText = (TextViewTypeface) v.findViewById(R.id.contratText);
		profilText = (TextViewTypeface) v.findViewById(R.id.profilText);
		localisationText = (TextViewTypeface) v
				.findViewById(R.id.localisationText);
		horaireText = (TextViewTypeface) v.findViewById(R.id.horaireText);
		formationText = (TextViewTypeface) v.findViewById(R.id.formationText);
		referenceText = (TextViewTypeface) v.findViewById(R.id.referenceText);
		descPosteTitreText = (TextViewTypeface) v
				.findViewById(R.id.descPosteTitreText);
		descPosteText = (TextViewTypeface) v.findViewById(R.id.descPosteText);
		descCandidatTitreText = (TextViewTypeface) v
				.findViewById(R.id.descCandidatTitreText);
		descCandidatText = (TextViewTypeface) v
				.findViewById(R.id.descCandidatText);
		descSocieteText = (TextViewTypeface) v.findViewById(R.id.descSocieteText);
		
		fwButton = (LinearLayout) v.findViewById(R.id.fwButton);
		// Each clickable view gets this fragment as its listener; onClick tells them apart by
		// comparing the view reference with these fields.
		fwButton.setOnClickListener(this);
		addFavorisButton = (LinearLayout) v.findViewById(R.id.addFavorisButton);
		addFavorisButton.setOnClickListener(this);
		addFavorisPicto = (ImageView) v.findViewById(R.id.addFavorisPicto);
		addNoteButton = (LinearLayout) v.findViewById(R.id.addNoteButton);
		addNoteButton.setOnClickListener(this);
		addNotePicto = (ImageView) v.findViewById(R.id.addNotePicto);
		resultLayout = (LinearLayout) v.findViewById(R.id.resultLayout);
		loadLayout = (LinearLayout) v.findViewById(R.id.loadLayout);
		errorText = (TextView) v.findViewById(R.id.errorText);
		loadText = (TextView) v.findViewById(R.id.loadText);
		loadProgress = (ProgressBar) v.findViewById(R.id.loadProgress);

		shareButton = (LinearLayout) v.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(this);
		
		socialView = (LinearLayout) v.findViewById(R.id.socialView);
		// The full-screen social backdrop is clickable so that a tap outside the panel closes it
		// (see onClick).
		socialView.setOnClickListener(this);
		socialLayout = (LinearLayout) v.findViewById(R.id.socialLayout);
		cancelSocialButton = (TextView) v.findViewById(R.id.cancelSocialButton);
		cancelSocialButton.setOnClickListener(this);
		shareMailButton = (LinearLayout) v.findViewById(R.id.shareMailButton);
		shareMailButton.setOnClickListener(this);
		facebookButton = (LinearLayout) v.findViewById(R.id.facebookButton);
		facebookButton.setOnClickListener(this);
		twitterButton = (LinearLayout) v.findViewById(R.id.twitterButton);
		twitterButton.setOnClickListener(this);
		linkedinButton = (LinearLayout) v.findViewById(R.id.linkedinButton);
		linkedinButton.setOnClickListener(this);
		viadeoButton = (LinearLayout) v.findViewById(R.id.viadeoButton);
		viadeoButton.setOnClickListener(this);

		// With no offer yet, the loading state is shown. The request is only sent when an id
		// exists; otherwise the loader simply stays visible.
		if (currentOffre != null) {
			displayOffre();
		} else {
			loadLayout.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.VISIBLE);
			loadText.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			if (idOffre != null && idOffre.length() > 0) {
				getOffreById();
			}
		}

		return v;
	}

	@Override
	public void onDestroy() {
		// On arrete la requete si elle est en cours
		if (currentTask != null)
			currentTask.cancel(true);
		super.onDestroy();
	}

	/**
	 * Fills every view from currentOffre and sets the favourite and note button states. Must run
	 * on the UI thread after the views are bound in onCreateView.
	 */
	private void displayOffre() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ref_taleo", currentOffre.getReference());
		// The offer reference is sent to Flurry as the "ref_taleo" parameter of the page-view
		// event.
		FlurryAgent.logEvent("/offres/description_poste", params);

		loadLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);

		infosText.setText(currentOffre.getTitre());
		// Title text is sized to two thirds of the screen width; on a 1080 px wide screen that is
		// 720 px.
		Utils.fitMultilineTextSizeWithWidth(infosText,
				Utils.getWidth(getActivity()) * 2 / 3, 3);
		if (position == -1) {
			pageText.setText("");
		} else {
			// Counter shows the real position plus one over the total, e.g. a real position of 4
			// among 20 offers gives "5/20". It is sized to a sixth of the screen width.
			pageText.setText((OffreManager.getInstance().getRealPosition(
					position) + 1)
					+ "/" + OffreManager.getInstance().getNbOffers());
			Utils.fitTextSizeWithWidth(pageText,
					Utils.getWidth(getActivity()) / 6);
		}

		societeText.setText(getResources().getString(R.string.menu_gdf) + " "
				+ currentOffre.getSociete());
		referenceText.setText(currentOffre.getReference());
		// Each optional field below follows the same rule: a null or empty value hides its view
		// instead of showing a blank line.
		if (currentOffre.getDomaineActivite() != null
				&& currentOffre.getDomaineActivite().length() > 0) {
			domaineText.setText(currentOffre.getDomaineActivite());
		} else {
			domaineText.setVisibility(View.GONE);
		}

		if (currentOffre.getTypeContrat() != null
				&& currentOffre.getTypeContrat().length() > 0) {
			contratText.setText(currentOffre.getTypeContrat());
		} else {
			contratText.setVisibility(View.GONE);
		}

		if (currentOffre.getExperience() != null
				&& currentOffre.getExperience().length() > 0) {
			profilText.setText(currentOffre.getExperience());
		} else {
			profilText.setVisibility(View.GONE);
		}

		if (currentOffre.getLocalisation() != null
				&& currentOffre.getLocalisation().length() > 0) {
			localisationText.setText(currentOffre.getLocalisation());
		} else {
			localisationText.setVisibility(View.GONE);
		}

		if (currentOffre.getHoraire() != null
				&& currentOffre.getHoraire().length() > 0) {
			horaireText.setText(currentOffre.getHoraire());
		} else {
			horaireText.setVisibility(View.GONE);
		}

		if (currentOffre.getNiveauEtude() != null
				&& currentOffre.getNiveauEtude().length() > 0) {
			formationText.setText(currentOffre.getNiveauEtude());
		} else {
			formationText.setVisibility(View.GONE);
		}
		if (currentOffre.getDescriptionSociete() != null
				&& currentOffre.getDescriptionSociete().length() > 0) {
			descSocieteText.setText(currentOffre.getDescriptionSociete());
		} else {
			descSocieteText.setVisibility(View.GONE);
		}

		if (currentOffre.getDescription() != null
				&& currentOffre.getDescription().length() > 0) {
			descPosteText.setText(currentOffre.getDescription());
		} else {
			descPosteText.setVisibility(View.GONE);
		}
		// The shared heading is hidden only when both the job and the company description are
		// hidden; if either has text, it stays visible.
		if (descPosteText.getVisibility() == View.GONE
				&& descSocieteText.getVisibility() == View.GONE) {
			descPosteTitreText.setVisibility(View.GONE);
		}

		// The candidate heading and text are hidden together, as the heading has no use without
		// text.
		if (currentOffre.getDescriptionCandidat() != null
				&& currentOffre.getDescriptionCandidat().length() > 0) {
			descCandidatText.setText(currentOffre.getDescriptionCandidat());
		} else {
			descCandidatTitreText.setVisibility(View.GONE);
			descCandidatText.setVisibility(View.GONE);
		}
		

		isInFavoris = FavorisManager.getInstance().isOfferInFavoris(
				getActivity(), currentOffre);
		// The bubble shows only for offers not yet in favourites. The note button switches to its
		// "see" state only when the stored favourite has a note.
		if (isInFavoris) {
			showDelFavoriButton();
			rlBulle.setVisibility(View.GONE);
			if (FavorisManager.getInstance()
					.getOfferInFavoris(getActivity(), currentOffre).getHasNote()) {
				showSeeNoteButton();
			}
		} else {
			rlBulle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == fwButton) {
			FlurryAgent.logEvent("/offres/description_poste/trsfrt_email");
			// Forwarding builds a text/html email whose subject is the resource text followed by
			// the offer title. The body template has its #URL# token replaced by the offer URL, or
			// removed when the URL is null.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/html");
			intent.putExtra(
					Intent.EXTRA_SUBJECT,
					getActivity().getResources().getString(
							R.string.offre_mail_object)
							+ " " + currentOffre.getTitre());
			String content = getActivity().getResources().getString(
					R.string.offre_mail_content);
			if (currentOffre.getUrl() != null) {
				content = content.replace("#URL#", currentOffre.getUrl());
			} else {
				content = content.replace("#URL#", "");
			}

			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(
					intent,
					getActivity().getResources().getString(
							R.string.envoi_mail)));
		} else if (v == addFavorisButton) {
			if (isInFavoris) {
				// removeFavoris returns whether the removal succeeded, hence the negation. On
				// success the note flag is cleared and both buttons go back to their "add" state,
				// since a removed favourite keeps no note. On failure the state stays as it was.
				isInFavoris = !FavorisManager.getInstance().removeFavoris(
						getActivity(), currentOffre);
				if (!isInFavoris) {
					currentOffre.setHasNote(false);
					showAddNoteButton();
					showAddFavoriButton();
					((MainActivity) getActivity())
							.showMessage(getActivity().getResources()
									.getString(R.string.offre_favoris_del));
				} else {
					((MainActivity) getActivity())
							.showMessage(getActivity().getResources()
									.getString(R.string.offre_favoris_del_error));

				}
			} else {
				FlurryAgent.logEvent("/offres/description_poste/ajout_favoris");
				// addFavoris returns whether the offer was added, so its result becomes the new
				// favourite state directly.
				isInFavoris = FavorisManager.getInstance().addFavoris(
						getActivity(), currentOffre);
				if (isInFavoris) {
					showDelFavoriButton();
					((MainActivity) getActivity())
					.showMessage(getActivity().getResources()
							.getString(R.string.offre_favoris_add));
				} else {
					((MainActivity) getActivity())
					.showMessage(getActivity().getResources()
							.getString(R.string.offre_favoris_add_error));
				}
			}
		} else if (v == addNoteButton) {
			FlurryAgent.logEvent("/offres/note");
			OffreNoteFragment f = new OffreNoteFragment();
			Bundle args = new Bundle();
			// The arguments match what onCreate here reads. For position -1 the offer travels
			// serialized, because there is no list index to look it up.
			args.putInt("position", position);
			if(position == -1){
				args.putSerializable("currentOffre", currentOffre);
			}
			f.setArguments(args);
			((MainActivity) getActivity()).pushFragment(f);
		} else if (v == shareButton) {
			showSocial();
		} else if (v == socialView || v == cancelSocialButton) {
			hideSocial();
		}else if (v == shareMailButton) {
			FlurryAgent.logEvent("/offres/description_poste/partage_email");
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/html");
			// The shared subject template has #OFFRE# replaced by the offer title. The body uses
			// the same #URL# substitution as the forward action, and the panel closes after the
			// chooser starts.
			String obj =  getActivity().getResources().getString(
					R.string.offre_mail_share_object);
			obj = obj.replace("#OFFRE#", currentOffre.getTitre());
			intent.putExtra(
					Intent.EXTRA_SUBJECT,
					obj);
			String content = getActivity().getResources().getString(
					R.string.offre_mail_content);
			if (currentOffre.getUrl() != null) {
				content = content.replace("#URL#", currentOffre.getUrl());
			} else {
				content = content.replace("#URL#", "");
			}

			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(
					intent,
					getActivity().getResources().getString(
							R.string.envoi_mail)));
			hideSocial();
		}else if (v == facebookButton) {
			FlurryAgent.logEvent("/offres/description_poste/partage_facebook");
			String content = getActivity().getResources().getString(
					R.string.offre_mail_share_fb);
			// The description lists title, company, contract type and location, one per line,
			// skipping null fields. For example, title "Engineer" and company "Acme" alone give
			// "Engineer\nAcme\n". Empty strings are not skipped here, unlike in displayOffre.
			String desc = "";
			if(currentOffre.getTitre() != null){
				desc += currentOffre.getTitre() +"\n";
			}
			if(currentOffre.getSociete() != null){
				desc += currentOffre.getSociete() +"\n";
			}
			if(currentOffre.getTypeContrat() != null){
				desc += currentOffre.getTypeContrat() +"\n";
			}
			if(currentOffre.getLocalisation() != null){
				desc += currentOffre.getLocalisation() +"\n";
			}
			content = content.replace("#OFFRE#", desc);
			((MainActivity) getActivity()).shareFacebook(content,
					currentOffre.getTitre(), currentOffre.getUrl(), InitParamsManager.getInstance().getInitParams(getActivity()).getUrlShareImg());
			hideSocial();
		}else if (v == twitterButton) {
			FlurryAgent.logEvent("/offres/description_poste/partage_twitter");
			((MainActivity) getActivity()).shareTwitter(currentOffre.getTitre()+(currentOffre.getUrl() != null ? " "+currentOffre.getUrl() : ""));
			hideSocial();
		}else if (v == linkedinButton) {
			FlurryAgent.logEvent("/offres/description_poste/partage_linkedin");
			// Same template and line-per-field description as Facebook, but with the URL added as
			// a last line, since shareLinkedin receives only this text.
			String content = getActivity().getResources().getString(
					R.string.offre_mail_share_fb);
			String desc = "";
			if(currentOffre.getTitre() != null){
				desc += currentOffre.getTitre() +"\n";
			}
			if(currentOffre.getSociete() != null){
				desc += currentOffre.getSociete() +"\n";
			}
			if(currentOffre.getTypeContrat() != null){
				desc += currentOffre.getTypeContrat() +"\n";
			}
			if(currentOffre.getLocalisation() != null){
				desc += currentOffre.getLocalisation() +"\n";
			}
			if(currentOffre.getUrl() != null){
				desc += currentOffre.getUrl() +"\n";
			}
			content = content.replace("#OFFRE#", desc);
			((MainActivity) getActivity()).shareLinkedin(content);
			hideSocial();
		}else if (v == viadeoButton) {
			FlurryAgent.logEvent("/offres/description_poste/partage_viadeo");
			String content = getActivity().getResources().getString(
					R.string.offre_mail_share_fb);
			// Fields are joined with spaces instead of newlines to build a single-line text.
			String desc = "";
			if(currentOffre.getTitre() != null){
				desc += currentOffre.getTitre() +" ";
			}
			if(currentOffre.getSociete() != null){
				desc += currentOffre.getSociete() +" ";
			}
			if(currentOffre.getTypeContrat() != null){
				desc += currentOffre.getTypeContrat() +" ";
			}
			if(currentOffre.getLocalisation() != null){
				desc += currentOffre.getLocalisation() +" ";
			}
			content = content.replace("#OFFRE#", desc);
			// Text longer than 140 characters is cut to its first 139 characters, e.g. a
			// 200-character text becomes 139 characters. Text of exactly 140 characters is left as
			// is.
			if(content.length() > 140){
				content = content.substring(0, 139);
			}
			((MainActivity) getActivity()).shareViadeo(currentOffre.getTitre(), content, currentOffre.getUrl());
			hideSocial();
		}
	}
	
	/**
	 * Makes the backdrop visible, then slides the panel up from one screen height below to its
	 * place over 500 ms.
	 */
	public void showSocial(){
		socialView.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0, 0,Utils.getHeight(getActivity()), 0);
	    anim.setDuration(500);
	    socialLayout.startAnimation(anim);
	}
	
	/**
	 * Slides the panel down by one screen height over 500 ms. The backdrop is hidden only when the
	 * animation ends, so the panel stays visible while it moves.
	 */
	public void hideSocial(){
		socialView.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0, 0,0, Utils.getHeight(getActivity()));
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
	 * The "in favourites" look: white button background and the "on" icon. showAddFavoriButton is
	 * its opposite.
	 */
	private void showDelFavoriButton() {
		Utils.setBackgroundDrawable(addFavorisButton, getActivity()
				.getResources().getDrawable(R.drawable.btn_offre_white));
		Utils.setBackgroundDrawable(addFavorisPicto, getActivity()
				.getResources().getDrawable(R.drawable.offres_icon_bt_fav_on));
	}

	private void showAddFavoriButton() {
		Utils.setBackgroundDrawable(addFavorisButton, getActivity()
				.getResources()
				.getDrawable(R.drawable.offre_btn_whiteonblue_pressed));
		Utils.setBackgroundDrawable(addFavorisPicto, getActivity()
				.getResources().getDrawable(R.drawable.offres_icon_bt_fav_off));
	}

	/**
	 * The "has note" look for the note button, using the same white background as the favourite
	 * "on" state.
	 */
	private void showSeeNoteButton() {
		Utils.setBackgroundDrawable(addNoteButton, getActivity().getResources()
				.getDrawable(R.drawable.btn_offre_white));
		Utils.setBackgroundDrawable(addNotePicto, getActivity().getResources()
				.getDrawable(R.drawable.offres_icon_bt_fiche_on));
	}

	private void showAddNoteButton() {
		Utils.setBackgroundDrawable(addNoteButton, getActivity().getResources()
				.getDrawable(R.drawable.offre_btn_whiteonblue_pressed));
		Utils.setBackgroundDrawable(addNotePicto, getActivity().getResources()
				.getDrawable(R.drawable.offres_icon_bt_fiche_off));
	}

	/**
	 * Requests the offer from the server by id under request flag 1. Its response callbacks
	 * marshal all view work onto the UI thread via runOnUiThread. The returned task is kept in
	 * currentTask so the request can be cancelled.
	 */
	private void getOffreById() {
		if (idOffre != null) {
			OdsRequest request = new OdsRequest();
			request.setTarget("/gdf/getOfferById");
			Map<String, String> param = new HashMap<String, String>();
			param.put("id", idOffre);
			request.setMap(param);
			OdsListener currListener = new OdsListener() {

				@Override
				public void onRequestSuccess(OdsResponse response, int flag) {
					// A response without data counts as an internal error, the same as a
					// non-connectivity failure. The error text replaces the spinner, while
					// resultLayout stays hidden.
					if (response != null && response.getData() != null) {
						currentOffre = new Offre();
						// The JSON payload is parsed into a new Offre before displayOffre reads
						// it. This assignment also makes the offer available to the click
						// handlers.
						currentOffre.init((JSONObject) response.getData());
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								displayOffre();
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadProgress.setVisibility(View.GONE);
								loadText.setVisibility(View.GONE);
								errorText.setText(getResources().getString(
										R.string.error_intern));
								errorText.setVisibility(View.VISIBLE);
							}
						});
					}
				}

				@Override
				public void onRequestError(OdsError error,
						OdsResponse response, int flag) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadProgress.setVisibility(View.GONE);
							loadText.setVisibility(View.GONE);
							// Connectivity failures get the network error message. Any other error
							// type falls back to the internal error message.
							if (error.getType() == OdsErrorType.ErrorType_CONNECTIVITY) {
								errorText.setText(getResources().getString(
										R.string.error_reseau));
							} else {
								errorText.setText(getResources().getString(
										R.string.error_intern));
							}
							errorText.setVisibility(View.VISIBLE);
						}
					});
				}

			};
			// A single call is sent for this request, so the listener runs once for it.
			currentTask = OdsManager.getInstance().send(
					getActivity(),
					new OdsCall[] { new OdsCall(currListener, request, 1) });
		}
	}
}
