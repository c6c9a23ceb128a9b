/*
 * Shows the detail screen for one news article, which comes either from ArticleManager by list
 * index or from the server by id through an ODS request. onCreateView reads the arguments set by
 * one of the two factories. With an index it renders at once through displayArticle. With an id it
 * shows the loading layout and calls doRequest; the request callbacks then render the article or
 * an error message into that same loading layout. onClick handles the video, link and share
 * actions, and the share panel slides in and out through showSocial and hideSocial. The pending
 * request task is kept so it can be cancelled before a new request and in onDestroy.
 */
package com.lorvotra.careers.fragment.actu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.bean.Article;
import com.lorvotra.careers.singleton.ArticleManager;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.RoundCornersBitmap;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsErrorType;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.ods.RequestResult;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailActualiteFragment extends Fragment implements View.OnClickListener, OdsListener {
	
	
	/**
	 * Holds the title, image, text, video button and link; it is hidden whenever loadLayout is
	 * shown.
	 */
	LinearLayout layoutArticle;
	RelativeLayout gotoYoutubeButton;
	TextView cancelSocialButton;
	TextView titreArticle;
	TextView numberCurrentArticle;
	ImageView imgViewArticle;
	TextView textArticle;
	TextView textUrl;
	/**
	 * Position of the article in ArticleManager; it is also used to build the "n / total" counter.
	 */
	int idArticle;
	/**
	 * Stays at -1 when the article comes from the list, otherwise holds the id passed to the
	 * server request.
	 */
	int idDetailActu;
	/**
	 * In the by-id path this stays null until onRequestSuccess builds it, and every onClick branch
	 * that uses the article reads it.
	 */
	Article article;
	/**
	 * The in-flight server call, kept so it can be cancelled when a new request starts or the
	 * fragment is destroyed.
	 */
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentRequestTask;
	
	/**
	 * Full-screen layer behind the sliding share panel (socialLayout); tapping either one closes
	 * the panel.
	 */
	LinearLayout socialView;
	LinearLayout socialLayout;
	LinearLayout shareMailButton;
	LinearLayout facebookButton;
	LinearLayout twitterButton;
	LinearLayout linkedinButton;
	LinearLayout viadeoButton;
	
	LinearLayout loadLayout;
	ProgressBar loadProgress;
	TextView loadText;
	
    RelativeLayout socialButton;
    
    /**
     * Stores the list index under ArticleManager.ARTICLE_ID, so the article is read locally and no
     * network call is made.
     */
    public static DetailActualiteFragment newInstance(int position) {
    	DetailActualiteFragment f = new DetailActualiteFragment();

        // Supply position input as an argument.
        Bundle args = new Bundle();
        args.putInt(ArticleManager.ARTICLE_ID, position);
        f.setArguments(args);

        return f;
    }
    
    /**
     * Stores the id under "idDetailActu", which makes onCreateView fetch the article from the
     * server instead.
     */
    public static DetailActualiteFragment newInstanceByIdActuality(int idActuality) {
    	DetailActualiteFragment f = new DetailActualiteFragment();

        // Supply the actuality id as an argument.
        Bundle args = new Bundle();
        args.putInt("idDetailActu", idActuality);
        f.setArguments(args);

        return f;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	
    	((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.gdf_actualites_alaune).toString());
    	((MainActivity)getActivity()).setCurrentFragment(this);
    	View v = inflater.inflate(R.layout.item_detail_actualite, container, false);
    	
    	cancelSocialButton = (TextView) v.findViewById(R.id.cancelSocialButton);
    	textUrl = (TextView) v.findViewById(R.id.textUrl);
    	titreArticle = (TextView) v.findViewById(R.id.titreArticle);
    	numberCurrentArticle = (TextView) v.findViewById(R.id.numberCurrentArticle);
    	imgViewArticle = (ImageView) v.findViewById(R.id.imgViewArticle);
    	textArticle = (TextView) v.findViewById(R.id.textArticle);
    	
    	loadLayout = (LinearLayout) v.findViewById(R.id.loadLayout);
    	layoutArticle = (LinearLayout) v.findViewById(R.id.layoutArticle);

    	socialView = (LinearLayout) v.findViewById(R.id.socialView);
    	socialLayout = (LinearLayout) v.findViewById(R.id.socialLayout);
    	shareMailButton = (LinearLayout) v.findViewById(R.id.shareMailButton);
    	facebookButton = (LinearLayout) v.findViewById(R.id.facebookButton);
    	twitterButton = (LinearLayout) v.findViewById(R.id.twitterButton);
    	linkedinButton = (LinearLayout) v.findViewById(R.id.linkedinButton);
    	viadeoButton = (LinearLayout) v.findViewById(R.id.viadeoButton);
    	
    	gotoYoutubeButton = (RelativeLayout) v.findViewById(R.id.gotoYoutubeButton);
    	
    	socialButton = (RelativeLayout) v.findViewById(R.id.socialButton);
    	
    	loadText = (TextView) v.findViewById(R.id.loadText);
    	loadProgress = (ProgressBar) v.findViewById(R.id.loadProgress);
    	
		Bundle args = getArguments();
		// Reset on every view creation, so that displayArticle shows the list counter unless the
		// id branch below overwrites it.
		idDetailActu = -1;
		// The index key is checked first, so it wins if both keys are present.
		if (args!=null && args.containsKey(ArticleManager.ARTICLE_ID)) {
			idArticle = args.getInt(ArticleManager.ARTICLE_ID);
			article = ArticleManager.getInstance().getArticleById(idArticle);
			displayArticle(article);
		} else if (args !=null && args.containsKey("idDetailActu")) {
			idDetailActu = args.getInt("idDetailActu");
			
			// Shows only the loading layout until one of the request callbacks fills the screen.
			layoutArticle.setVisibility(View.GONE);
			loadLayout.setVisibility(View.VISIBLE);
			imgViewArticle.setImageBitmap(null);
			
			doRequest(idDetailActu, getActivity());
		}
		gotoYoutubeButton.setOnClickListener(this);
    	textUrl.setOnClickListener(this);
    	
    	socialButton.setOnClickListener(this);
    	cancelSocialButton.setOnClickListener(this);
    	socialLayout.setOnClickListener(this);
    	shareMailButton.setOnClickListener(this);
    	facebookButton.setOnClickListener(this);
    	twitterButton.setOnClickListener(this);
    	linkedinButton.setOnClickListener(this);
    	viadeoButton.setOnClickListener(this);
    	socialView.setOnClickListener(this);
        return v;
	}

	private void displayArticle(Article article) {
		if (idDetailActu == -1) {
			// The stored index is zero-based, so with idArticle 0 and 12 articles in total the
			// counter reads "1 / 12".
			numberCurrentArticle.setText((idArticle+1)+" / "+ArticleManager.getInstance().getTotalCount());
		} else {
			numberCurrentArticle.setText("1 / 1");
		}
		// A loader article is a placeholder with nothing to show yet, so the spinner appears and
		// any old image is cleared.
		if (article.isLoader()) {
			layoutArticle.setVisibility(View.GONE);
			loadLayout.setVisibility(View.VISIBLE);
			loadText.setText(getActivity().getResources().getString(R.string.loading));
			loadProgress.setVisibility(View.VISIBLE);
			
			imgViewArticle.setImageBitmap(null);
		} else {
			layoutArticle.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.GONE);
			
			titreArticle.setText(article.getTitle());
			
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("nom_actu", article.getTitle());
			FlurryAgent.logEvent("/actualite/a_la_une", maps);
			
			// The image arrives as Base64 text and is decoded to bytes, then to a Bitmap.
			if (article.getImage()!=null && article.getImage().length()!=0) {
				byte[] decodedString = Base64.decode(article.getImage(), Base64.DEFAULT);
		    	Bitmap bmpimg = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		    	// decodeByteArray returns null for bytes it cannot read as an image, so the
		    	// default picture is used instead.
		    	if (bmpimg == null) bmpimg = BitmapFactory.decodeResource(getResources(), R.drawable.img_defaut_actu);
		    	imgViewArticle.setImageDrawable(new RoundCornersBitmap(getResizedBitmap(bmpimg), getActivity()));
			} else {
				imgViewArticle.setImageDrawable(new RoundCornersBitmap(getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_defaut_actu)), getActivity()));
			}
			
			textArticle.setText(article.getText());
	    	// INVISIBLE, unlike GONE, keeps the button's space in the layout when there is no
	    	// usable video URL.
	    	if (isValidURL(article.getVideo())) {
	    		gotoYoutubeButton.setVisibility(View.VISIBLE);
	    	} else {
	    		gotoYoutubeButton.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	// The link label is underlined over its whole length so it reads as a link; with no
	    	// label the view is removed from the layout.
	    	if (article.getTextLien()!=null && article.getTextLien().length()>0) {
	    		SpannableString content = new SpannableString(article.getTextLien());
	    		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
	        	textUrl.setText(content);
	        	textUrl.setVisibility(View.VISIBLE);
	        } else {
	        	textUrl.setText("");
	        	textUrl.setVisibility(View.GONE);
	        }
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in onCreateView.
		if (v == gotoYoutubeButton) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("nom_actu", article.getTitle());
			FlurryAgent.logEvent("/actualite/a_la_une/btn_voir_video", maps);
			openUrl(article.getVideo());
		} else if (v == textUrl) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("nom_actu", article.getTitle());
			FlurryAgent.logEvent("/actualite/a_la_une/lien", maps);
			openUrl(article.getUrlLien());
		} else if (v == socialButton) {
			showSocial();
		} else if (v == socialView || v == cancelSocialButton || v == socialLayout) { 
			hideSocial();
		} else if (v == shareMailButton) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("nom_actu", article.getTitle());
			FlurryAgent.logEvent("/actualite/a_la_une/share_email", maps);
			
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/html");
			
			String object = getActivity().getResources().getString(R.string.offre_mail_object)+" "+article.getTitle();
			i.putExtra(android.content.Intent.EXTRA_SUBJECT,object);
			
			 // "#URL#" is replaced by an anchor that links urlLien with the title. Newlines become
			 // <br> before Html.fromHtml, because HTML parsing would otherwise drop the line
			 // breaks.
			 String content= getActivity().getResources().getString(R.string.mail_actualite_content);
			 i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(content.replace("#URL#", 
					 "<a href=\""+article.getUrlLien()+"\">"+article.getTitle()+"</a>").replace("\n", "<br>")));
			 startActivity(Intent.createChooser(i, getActivity().getResources().getString(R.string.envoi_mail)));
			 hideSocial();
		} else if (v == facebookButton) {
			// Each share branch logs its own Flurry event, passes MainActivity a subject built
			// from a string resource plus the title, and then closes the panel.
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("nom_actu", article.getTitle());
			FlurryAgent.logEvent("/actualite/a_la_une/share_facebook", maps);
			
			((MainActivity) getActivity()).shareFacebook(article.getUrl(), getActivity().getResources().getString(R.string.offre_mail_object)+" "+article.getTitle(), article.getUrl());
			hideSocial();
		} else if (v == twitterButton) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("nom_actu", article.getTitle());
			FlurryAgent.logEvent("/actualite/a_la_une/share_twitter", maps);
			
			((MainActivity) getActivity()).shareTwitter(getActivity().getResources().getString(R.string.offre_mail_object)+" "+article.getTitle()+" "+article.getUrlLien());
			hideSocial();
		} else if (v == linkedinButton) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("nom_actu", article.getTitle());
			FlurryAgent.logEvent("/actualite/a_la_une/share_linkedin", maps);
			
			((MainActivity) getActivity()).shareLinkedin(getActivity().getResources().getString(R.string.offre_mail_object)+" "+article.getTitle()+" "+article.getUrlLien());
			hideSocial();
		} else if (v == viadeoButton) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("nom_actu", article.getTitle());
			FlurryAgent.logEvent("/actualite/a_la_une/share_viadeo", maps);
			
			((MainActivity) getActivity()).shareViadeo(article.getTitle(), getActivity().getResources().getString(R.string.offre_mail_object)+" "+article.getTitle(), article.getUrlLien());
			hideSocial();
		}
	}
	
	/**
	 * Any exception from parsing the URL or starting the activity is logged and swallowed, so a
	 * bad URL leaves the screen unchanged.
	 */
	private void openUrl(String inurl){
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(inurl));
			this.startActivity(browserIntent);
		}catch(Exception e) {
			e.printStackTrace();
			GdfLog.e("openUrl : "+e.getMessage()+" url = "+inurl);
		}
	}
	
	/**
	 * Returns true only when the string is non-empty, parses as a java.net.URL, and converts to a
	 * URI. For example, "not a url" has no protocol, so it throws MalformedURLException and the
	 * method returns false.
	 */
	private boolean isValidURL(String pUrl) {
		boolean lValid = false;
		
		if (pUrl != null && pUrl.length() != 0) {
			try {
				URL lUrl = new URL(pUrl);

				URI lUri = lUrl.toURI();

				if(lUri != null) {
					lValid = true;
				}

			} catch (MalformedURLException e) {
				return lValid;
			} catch (URISyntaxException e) {
				return lValid;
			}
		}

		return lValid;
	}
	
	/**
	 * The panel starts one screen height below its place and slides up to its layout position over
	 * 500 ms.
	 */
	public void showSocial() {
    	socialView.setVisibility(View.VISIBLE);

    	TranslateAnimation anim = new TranslateAnimation(
    		     0, // fromXDelta
    		     0f, // toXDelta
    		     Utils.getHeight(getActivity()), // fromYDelta
    		     0f); // toYDelta
    	anim.setDuration(500);

        socialLayout.startAnimation(anim);
    }
    
    public void hideSocial() {
    	// The layer stays VISIBLE while the panel slides down one screen height, and is set to
    	// GONE only in onAnimationEnd, so the slide can be seen.
    	socialView.setVisibility(View.VISIBLE);
	    	
	    	TranslateAnimation anim = new TranslateAnimation(
	    		0, // fromXDelta
	    		0f, // toXDelta
	    		0f, // fromYDelta
	    		Utils.getHeight(getActivity())); // toYDelta
	    	anim.setDuration(500);
	
	    	anim.setAnimationListener(new Animation.AnimationListener() {

	    	    public void onAnimationStart(Animation animation) { }
	    	    public void onAnimationRepeat(Animation animation) { }
	    	    public void onAnimationEnd(Animation animation) {
	    	    	socialView.setVisibility(View.GONE);
	    	    }
	    	});
	
	        socialLayout.startAnimation(anim);
    }

	/**
	 * Asks "/gdf/getArticleById" for the article with this id and picks the image definition from
	 * the screen width. Tablets get "SD" below 1024 and phones get "SD" below 640, so a 720-wide
	 * phone asks for "HD".
	 */
	private void doRequest(int id, Context context) {
		OdsRequest request = new OdsRequest();
		Map<String, String> param = new HashMap<String, String>();
		request.setTarget("/gdf/getArticleById");
		
		param.put("id", id+"");
		if (MainActivity.isTabletDevice(context)) {
			if (Utils.getWidth(context) < 1024) {
				param.put("definition", "SD");
			} else {
				param.put("definition", "HD");
			}
		} else {
			if (Utils.getWidth(context) < 640) {
				param.put("definition", "SD");
			} else {
				param.put("definition", "HD");
			}
		}
		request.setMap(param);
		// Cancels any earlier call so that only the latest request can deliver a result.
		if (currentRequestTask != null) {
			currentRequestTask.cancel(true);
		}
		currentRequestTask = OdsManager.getInstance().send(getActivity(),
				new OdsCall[]{new OdsCall(DetailActualiteFragment.this, request, 12)});
	}
	
	private void displayNoActuality() {
    	displayMessagesErreur(getActivity().getResources().getString(R.string.erreur_pushnotif_no_actuality));
    }
	
    /**
     * Reuses the loading layout as an error panel: the spinner is hidden and the message takes the
     * place of the loading text.
     */
    private void displayMessagesErreur(String message) {
    	layoutArticle.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		imgViewArticle.setImageBitmap(null);
		loadText.setText(message);
		loadProgress.setVisibility(View.GONE);
    }
    
	/**
	 * Renders only when the response data is a JSONObject. Missing data, another type, or an
	 * exception from Article.init all lead to the "no actuality" message.
	 */
	@Override
	public void onRequestSuccess(OdsResponse result, int flag) {
		if (result != null && result.getData()!=null && result.getData() instanceof JSONObject) {
			try {
				article = new Article();
				article.init((JSONObject) result.getData());
				displayArticle(article);
			} catch (Exception e) {
				displayNoActuality();
				GdfLog.e(e.getMessage());
			}
		} else {
			displayNoActuality();
		}
	}
	
	@Override
	public void onRequestError(final OdsError error, OdsResponse result,
			int flag) {
		// The screen update is posted to the UI thread. A network error shows the network message;
		// any other error type shows the "no actuality" message.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message;
				if (error.getType() == OdsErrorType.ErrorType_NETWORK) {
					message = getResources().getString(R.string.error_reseau);
				} else {
					message = getResources().getString(R.string.erreur_pushnotif_no_actuality);
				}
				displayMessagesErreur(message);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (currentRequestTask != null) {
			currentRequestTask.cancel(true);
		}
	}
	
	/**
	 * Crops a horizontal band from the vertical centre, with height width*815/1405 on phones or
	 * width*505/1381 on tablets, capped at the bitmap height. A 1405x1000 phone image gives a
	 * height of 815 and a top of (1000-815)/2 = 92.
	 */
	public Bitmap getResizedBitmap(Bitmap bm) {
        // The multiplication happens before the division, so integer truncation occurs only once.
        int newHeight = 815*bm.getWidth()/1405;
        
        if (MainActivity.isTabletDevice(getActivity()))
        	newHeight = bm.getWidth()*505/1381;
        newHeight = Math.min(newHeight, bm.getHeight());
        
        return Bitmap.createBitmap(bm, 0,(bm.getHeight()-newHeight)/2, bm.getWidth(), newHeight);
    }

}
