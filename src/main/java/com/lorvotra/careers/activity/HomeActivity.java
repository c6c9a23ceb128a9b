/*
 * Drives the home screen, which shows a blurred random background that fades in together with the
 * content, plus a count of open offers fetched from the ODS service. Each onResume puts an
 * unblurred placeholder image behind the content, blurs a copy on a worker thread and starts a
 * one-second timer, and whichever of those two finishes last calls doFadeInAnimation. The same
 * onResume sends the offer-count request. Its success or error callback feeds displayOffers,
 * falling back to the count kept in SharedPreferences. setupView also shows at most one startup
 * popup, either the push opt-in or the update notice.
 */
package com.lorvotra.careers.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.ODSCritere;
import com.lorvotra.careers.singleton.AlertManager;
import com.lorvotra.careers.singleton.BGManager;
import com.lorvotra.careers.singleton.PopupMajManager;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.pushnotifs.TeldatecPushNotifManager;
import com.teldatec.utils.FontManager;
import com.teldatec.utils.widget.TextViewTypeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends MainActivity  implements OdsListener {
	protected TextView titreText;
	protected TextView sstitreText;
	protected TextViewTypeface offreText;
	protected TextViewTypeface nbOffreText;
	protected TextViewTypeface searchText;
	protected ImageView nbOfferCircle;

	/**
	 * Extra ImageView inserted at index 0 of mainView that shows the unblurred image while the
	 * blurred background is hidden; onStop removes it and prepareAnimation replaces it.
	 */
	protected ImageView backtmp;

	protected Bitmap backBitmap;
	/**
	 * Written by the blur worker thread and read on the UI thread by the timer task; null means
	 * the blur has not finished yet, or that onStop released it.
	 */
	protected Bitmap backBitmapBlur;

	protected TextViewTypeface todayText;
	
	/**
	 * One animation instance shared by homeLayout and background, so both views fade in with the
	 * same timing and listener.
	 */
	protected Animation animationFadeIn = new AlphaAnimation(0.0f,1.0f);
	

	private Boolean isAnimationRunning = false;
	
	protected LinearLayout homeLayout;
	protected LinearLayout searchLayout;
	
	protected ProgressBar loadProgress;
	
	private Timer startTimer;
	private TimerTask startTimerTask;
	/**
	 * Stays true until the one-second timer fires on the UI thread; while it is true, the blur
	 * callback leaves starting the fade to the timer.
	 */
	private boolean waitForAnimation = true;
	
	/**
	 * Saved into and restored from the instance state Bundle under the key "animationDone".
	 */
	private boolean animationDone = false;
	
	/**
	 * True when the launching Intent asked for the update popup; setupView shows that popup only
	 * if the opt-in popup is not pending.
	 */
	private boolean displayMAjPop = false;

	/**
	 * On restore instance de l'activité
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both flags are read before super.onCreate, so any override the parent invokes during
		// creation already sees them.
		if (savedInstanceState != null) {
			this.animationDone  = savedInstanceState.getBoolean("animationDone");
			
		}
		
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			displayMAjPop = this.getIntent().getExtras().getBoolean("displayMAJPop", false);
			// Removing the extra means a later onCreate with the same Intent reads the default
			// false instead of showing the popup again.
			this.getIntent().removeExtra("displayMAJPop");

		}
		
    	super.onCreate(savedInstanceState);
    	
    
    }
	
	
	/**
	 * On save instance pour le fragment courant
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored after super so this key is added to the Bundle the parent has already filled.
		outState.putBoolean("animationDone", this.animationDone);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/home");
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		
		// The menu button gets this screen's own drawable, which replaces whatever the parent set
		// in super.setupView.
		menuDrawableID = R.drawable.menu_principal;
		Utils.setBackgroundDrawable(menuButton,
				getResources().getDrawable(menuDrawableID));
		
		View v = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	content.addView(v);
    	
    	homeLayout =  (LinearLayout) findViewById(R.id.homeLayout);
    	searchLayout =  (LinearLayout) findViewById(R.id.searchLayout);
    	searchLayout.setOnClickListener(this);
    	
    	loadProgress =  (ProgressBar) findViewById(R.id.loadProgress);
    	
    	this.prepareText();
    	
    	// -1 shows the "-" placeholder and hides the progress bar until onResume's request
    	// answers.
    	this.displayOffers(-1);
    	
    	if (AlertManager.displayPopOptin) {
    		// The static flag is cleared before the dialog is built, so the opt-in question
    		// appears once even if setupView runs again.
    		AlertManager.displayPopOptin = false;
    		//mettre le popup
         new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(R.string.pop_optin)
            .setNegativeButton(R.string.non, null)
            .setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                	AlertManager.setOptin(HomeActivity.this, true);
                	// Registration with ODS only happens when a non-empty push token is already
                	// known; otherwise only the opt-in preference is stored.
                	String token = TeldatecPushNotifManager.getInstance().getRegistrationId(HomeActivity.this);                
                	if (token != null && token.length() > 0) {
                		AlertManager.registerODS(HomeActivity.this, token);                
                	}
                }
             })
            .show();
    	} else if (this.displayMAjPop ) {
    		//afficher le pop de MAJ si besoin
    		PopupMajManager.displayPopup(this);
    	}
    	
	}
	
	/**
	 * On Resume de l'activité
	 */
	@Override
	protected void onResume() {
		// Set before super.onResume so the parent's resume logic can read this screen's rubric.
		_currentRubric = 1;
    	super.onResume();
    	// Rebuilds the placeholder, blur and timer on every resume, because onStop has released
    	// the bitmaps and removed the placeholder.
    	prepareAnimation();  
    	animationDone = true;
    	getTotalOffersByLanguage();
    	
    	//Chargement du fond
    	BGManager.getInstance().getListOfBackground(this);
	}
	
	/**
	 * On Stop de l'activité
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling the timer keeps a pending fade task from running after the screen has
		// stopped.
		if ( startTimer != null) {
			startTimer.cancel();
		}
		// Dropping the ImageView and field references to both bitmaps lets them be reclaimed while
		// the screen is not visible.
		background.setImageBitmap(null);
		backBitmap = null;
		backBitmapBlur = null;
		if (backtmp != null) {
			 mainView.removeView(backtmp);
			 backtmp = null;
		}
		
	}
	
	/**
	 * Préparation des text
	 */
	private void prepareText() {
		 // Screen width in pixels; on phones each text is fitted to a fraction of it. For example,
		 // with width 1080 the French title gets 723 px and the other languages 432 px.
		 int width = Utils.getWidth(this);
		 
		 titreText = (TextView) findViewById(R.id.titreText);
		 titreText.setTypeface(FontManager.TYPEFACE.getTypeface(this, "CLANOT-NEWS.OTF"));
		 sstitreText = (TextView) findViewById(R.id.sstitreText);
		 sstitreText.setTypeface(FontManager.TYPEFACE.getTypeface(this, "CLANOT-NEWS.OTF"));	
		 
		 nbOfferCircle = (ImageView) findViewById(R.id.nbOfferCircle); 
		 todayText = (TextViewTypeface) findViewById(R.id.todayText);
		 nbOffreText = (TextViewTypeface) findViewById(R.id.nbOffreText); 
		 nbOffreText.setOnClickListener(this);
		 offreText = (TextViewTypeface) findViewById(R.id.offreText); 
		 searchText = (TextViewTypeface) findViewById(R.id.searchText); 
		 
		 
		 // The default locale's language code, uppercased, decides between the wider French
		 // fractions and the narrower ones.
		 boolean isFrench = Locale.getDefault().getLanguage().toUpperCase().equals("FR");
		 // Tablets keep the sizes from the layout; only phones are refitted.
		 if ( !MainActivity.isTabletDevice(this)) {
			 if (isFrench) {
				 Utils.fitTextSizeWithWidth(titreText, (int)(width*0.67));
			 } else { 
				 Utils.fitTextSizeWithWidth(titreText, (int)(width*0.40));
			 }
			 Utils.fitTextSizeWithWidth(sstitreText, (int)(width*0.67));

			 Utils.fitTextSizeWithWidth(nbOffreText, (int)(width*0.13));
			 nbOffreText.setText("");
			 
			 if (isFrench) {
				 Utils.fitTextSizeWithWidth(todayText, (int)(width*0.67));
			 } else {
				 Utils.fitTextSizeWithWidth(todayText, (int)(width*0.40));
			 }
			 // The count circle is square at 22% of the width, for example 237 px for a 1080 px
			 // screen.
			 nbOfferCircle.getLayoutParams().height = (int)(width*0.22);
			 nbOfferCircle.getLayoutParams().width = (int)(width*0.22);
			 
			 if (isFrench) {
				 Utils.fitTextSizeWithWidth(offreText, (int)(width*0.37));
			 } else {
				 Utils.fitTextSizeWithWidth(offreText, (int)(width*0.30));
			 }
			 
			 if (isFrench) {
				 Utils.fitTextSizeWithWidth(searchText, (int)(width*0.50));
			 } else {
				 Utils.fitTextSizeWithWidth(searchText, (int)(width*0.35));
			 }
		}
	}
	
	/**
	 * Prépare l'animation de la page
	 */
	private void prepareAnimation() {
		
	
		// The old placeholder is removed first so repeated resumes do not stack ImageViews in
		// mainView.
		if (backtmp != null) {
			mainView.removeView(backtmp);
		}
		backtmp = new ImageView(this);
		backtmp.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		backBitmap = BGManager.getInstance().getRandomImage(this);
		backtmp.setImageBitmap(backBitmap);
		
		// Index 0 puts the placeholder below every other child, with the same layout parameters as
		// background, so it fills the same area.
		mainView.addView( backtmp, 0, this.background.getLayoutParams() );
		
		waitForAnimation = true;
		// background and homeLayout stay invisible until doFadeInAnimation shows them.
		background.setVisibility(android.view.View.INVISIBLE);
		homeLayout.setVisibility(android.view.View.INVISIBLE);
		new Thread(new Runnable() {
			public void run() {
				backBitmapBlur = Utils.fastblur(backBitmap, 5 );
				runOnUiThread(new Runnable() {
					public void run() {
						// This runs on the UI thread, like the timer's runnable, so the two checks
						// cannot interleave. If the blur takes 1500 ms, the timer has already
						// cleared waitForAnimation and this callback starts the fade; if it takes
						// 300 ms, the flag is still true and the timer starts it.
						if ( !waitForAnimation ) {
							doFadeInAnimation();
						}
					}
				});
			}
		}).start();
		
		if (startTimer != null) {
			startTimer.cancel();
		}
		startTimer  = new Timer();
		startTimerTask = new TimerTask() {
			public void run() {
				// comme le thread de flou, on décide sur le thread principal
				runOnUiThread(new Runnable() {
					public void run() {
						waitForAnimation = false;
						// A blur that is not ready yet leaves the timer alive, and the blur
						// callback above will see waitForAnimation false and fade in.
						if (backBitmapBlur != null) {
							startTimer.cancel();
							startTimer =  null;
							doFadeInAnimation();
						}
					}
				});
				
			};
		};
		// Single run after 1000 ms, the minimum time the unblurred placeholder stays on screen.
		startTimer.schedule(startTimerTask, 1000L);
	}
	
	/**
	 * Initialisation de la page sans animation
	 */
	public void initWithNoAnimation() {
		
		// Looks the layout up again so this method also works when setupView's lookup has not been
		// made.
		this.homeLayout =  (LinearLayout) findViewById(R.id.homeLayout);
		
		// Image loading and blurring stay off the UI thread; only the final setImageBitmap is
		// posted back to it.
		new Thread(new Runnable() {
			public void run() {
				backBitmap = BGManager.getInstance().getRandomImage(HomeActivity.this);
				backBitmapBlur = Utils.fastblur(backBitmap, 5 );
				runOnUiThread(new Runnable() {
					public void run() {
						background.setImageBitmap(backBitmapBlur);
						
					}
				});
			}
		}).start();

		
	}
	
	/**
	 * Stop Animation on Home page
	 */
	public void cancelAnimation() {
		background.clearAnimation();
		homeLayout.clearAnimation();
	}
	
	/**
	 * Animation de fondu sur la page d'accueil
	 */
	public void doFadeInAnimation() {
    	homeLayout.setVisibility(android.view.View.VISIBLE);
    	this.isAnimationRunning = true;
    	// fillAfter keeps both views at full alpha once the 1000 ms fade ends, instead of snapping
    	// back.
    	animationFadeIn.setDuration(1000);
		animationFadeIn.setFillAfter(true);
		
		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
			 
			public void onAnimationStart(Animation animation) {
			}
	 
			public void onAnimationRepeat(Animation animation) {
			}
	 
			public void onAnimationEnd(Animation animation) {
				// Once the blurred background is fully opaque the placeholder is no longer
				// visible, so its bitmap is released.
				backtmp.setImageDrawable(null);
			}
	 
		});
		
		// The blurred bitmap must be set before the views are made visible, otherwise the fade
		// would show an empty background.
		background.setImageBitmap(backBitmapBlur);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	
    	background.setVisibility(android.view.View.VISIBLE);
    	
    	
    	homeLayout.startAnimation(animationFadeIn); 
    	background.startAnimation(animationFadeIn); 
	}
	
	
	/**
	 * Gestion des clics
	 */
	@Override
	public void onClick(View v) {
		// Tapping either the search area or the offer count opens the offers; the parent still
		// handles the click afterwards.
		if ( v == searchLayout || v == nbOffreText) {
			FlurryAgent.logEvent("/home/dernieres_offres/btn_voir_dernieres_offres");
			this.onOffreClick( true);
		}
		super.onClick(v);		
	}
	
	
	/**
	 * Récupératio du nombre d'offre total
	 */
	private void getTotalOffers() {
		OdsRequest request = new OdsRequest();
    	request.setTarget("/gdf/getTotalOffers");
    	
    	OdsManager.getInstance().send(this, new OdsCall[]{new OdsCall(this, request, 12)});
    }
	
	
	private void getTotalOffersByLanguage() {
		
		OdsRequest request = new OdsRequest();
    	List<String> internalRequest = new ArrayList<String>();
    	request.setTarget("/gdf/getNbOffers");
    	ODSCritere odsCritere = new ODSCritere();
    	
    	// getDisplayLanguage names the language in the default locale's own language, so a French
    	// device gives "français" and a Dutch one gives "Nederlands"; every other language falls
    	// back to EN.
    	if ( Locale.getDefault().getDisplayLanguage().matches("français")) {
    		odsCritere.setLangue("FR");
    	} else if (  Locale.getDefault().getDisplayLanguage().matches("Nederlands")) {
    		odsCritere.setLangue("NL");
    	} else {
    		odsCritere.setLangue("EN");
    	}
    	
    	// The criteria JSON is wrapped in an object with id 0 and sent as the only entry of the
    	// request list.
    	String req =  "{\"id\":0,\"criteres\":" + odsCritere.getJsonString() + "}";
    	internalRequest.add(req);
    	request.setList(internalRequest);
    	
    	// Request code 12 is passed back to the callbacks, which do not check it.
    	OdsManager.getInstance().send(this, new OdsCall[]{new OdsCall(this, request, 12)});
    	
    }
	
	/**
	 * Sauvegarde le nombre d'offre total
	 */
	private void saveNbTotalOffers(int nbOffers) {
		 SharedPreferences sharedPref = this.getSharedPreferences(
		      		this.getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
		      SharedPreferences.Editor editor = sharedPref.edit();
		      editor.putInt(getString(R.string.saved_totel_offers), nbOffers );
		      // commit writes synchronously, so the value is on disk before a later
		      // getNbTotalOffers reads it.
		      editor.commit();
	}
	
	/**
	 * Récupération du nombre d'offre total sauvegardé
	 */
	private int getNbTotalOffers() {
		 SharedPreferences sharedPref = this.getSharedPreferences(
		      		this.getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
		 
		 // Returns -1 when no count has ever been saved, which displayOffers shows as "-".
		 return sharedPref.getInt(getString(R.string.saved_totel_offers), -1);
	}
	
	/**
	 * Affiche le nombre d'offre disponible
	 */
	private void displayOffers(int nbOffers) {
		// Posted to the UI thread so the ODS callbacks can call this whatever thread they run on;
		// both branches refit the text to 15% of the width, for example 162 px at width 1080.
		if (nbOffers != -1) {
			final String text = ""+nbOffers;
			this.runOnUiThread(new Runnable() {
	 			@Override 
	 			public void run() {
	 				int width = Utils.getWidth(HomeActivity.this);
	 				nbOffreText.setText(text);
					 loadProgress.setVisibility(View.INVISIBLE);
					 Utils.fitTextSizeWithWidth(nbOffreText, (int)(width*0.15));
	 			} 
	 		});
		} else {
			this.runOnUiThread(new Runnable() {
	 			@Override 
	 			public void run() {
	 				int width = Utils.getWidth(HomeActivity.this);
	 				nbOffreText.setText("-");
					 loadProgress.setVisibility(View.INVISIBLE);
					 Utils.fitTextSizeWithWidth(nbOffreText, (int)(width*0.15));
	 			} 
	 		});
			
		}
	}
	
	////////////////////////////////////// WEBSERVICES CALLBACK ///////////////////////////////
	 	 /**
	  * onSuccess du webservice ODS
	  */
	@Override
	public void onRequestSuccess(OdsResponse odsResponse, int requestCode) {
		// Only a JSONArray response is handled; any other response leaves the current display
		// unchanged.
		if (odsResponse != null && odsResponse.getData() != null && odsResponse.getData() instanceof JSONArray) {
			final JSONArray jsonArrayRes = (JSONArray)odsResponse.getData();
							
							 int nbOffre = -1;
							 try {
								 // The count is read from the first object's "count" field. An
								 // empty array or a missing field throws JSONException, which is
								 // logged and leaves nbOffre at -1.
								 nbOffre = ((JSONObject) jsonArrayRes.get(0)).getInt("count");
							 } catch (JSONException e) {
								 GdfLog.e(e.getMessage());
							 }
							 
							 // A fetched count is saved for later failures; a missing one is
							 // replaced by the last saved value, which may itself be -1.
							 if ( nbOffre != -1 ) {
								 //on a récupéré le nombre d'offre , on enregistre cette valeure
								 saveNbTotalOffers(nbOffre);								
							 } else { 
								 //pas de nombre d'offre dans la reponse, on recupere la valeure sauvegardée
								 nbOffre = getNbTotalOffers();
							 }
							
							displayOffers(nbOffre);		
					
		}
		
	}
	
	/**
	 * onError du webservice ODS
	 */
	@Override
	public void onRequestError(OdsError odsError, OdsResponse odsResponse, int requestCode) {
		//PB on récupère la valeure sauvegardée
		int nbOffre = getNbTotalOffers();
		// On failure the last saved count is shown, or "-" when none was ever saved.
		displayOffers(nbOffre);
		
	}
 
	
   

}
