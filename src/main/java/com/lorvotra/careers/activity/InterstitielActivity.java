/*
 * Shows the interstitial returned by InterstitielManager, an optional image over its background
 * colour, and then opens HomeActivity after the interstitial's delay, or earlier when the user
 * taps the close button or the image. A tap on the image also runs the interstitial's remote
 * action when it has a non-empty URL. Every path to the home screen first cancels the timer, so
 * goToHome is not triggered a second time by it, and the update-popup flag from the launching
 * Intent is passed on to HomeActivity.
 */
package com.lorvotra.careers.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.Interstitiel;
import com.lorvotra.careers.singleton.InterstitielManager;
import com.lorvotra.careers.singleton.RemoteActionController;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitielActivity extends MainActivity {

	private ImageView image_view;
	private ImageView closeButton;
	private Interstitiel interstitel;
	
	private Timer startTimer;
	private TimerTask startTimerTask;
	
	private boolean displayMAjPop = false;

	/**
	 * On restore instance de l'activité
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			displayMAjPop = this.getIntent().getExtras().getBoolean("displayMAJPop", false);
			// Removing the extra keeps a recreated activity from forwarding the update popup a
			// second time.
			this.getIntent().removeExtra("displayMAJPop");
		}
    	super.onCreate(savedInstanceState);	    	
    }
	
	@Override
	protected void onStart() {
		super.onStart();		
		FlurryAgent.logEvent("/interstitiel");
	}
	
	/**
	 * On Paramétrage de la vue
	 */
	@Override
	protected void setupView() {
		super.setupView();
			
			View v = LayoutInflater.from(this).inflate(R.layout.activity_interstitiel, null);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    	content.addView(v);
	    	// The header is hidden so the interstitial uses the whole screen.
	    	headerView.setVisibility(android.view.View.GONE);
	    	
	    	image_view = (ImageView) findViewById(R.id.image_view);
	    	image_view.setOnClickListener(this);
	    	
	    	closeButton = (ImageView) findViewById(R.id.closeButton);
	    	closeButton.setOnClickListener(this);
	    	init();
	}
	
	
	/**
	 * Initialisation des données
	 */
	protected void init() {
		
		interstitel =  InterstitielManager.getInstance().getInterstitiel(this);
		
		// Color.parseColor throws IllegalArgumentException if the interstitial's colour string is
		// not a valid colour.
		int back =  Color.parseColor(interstitel.getBackColor());
		background.setBackgroundColor(back);
		
		// An empty image array leaves the ImageView empty and shows only the background colour.
		if ( interstitel.getImage().length > 0 ) {
			Bitmap bm = BitmapFactory.decodeByteArray(interstitel.getImage(), 0, interstitel.getImage().length);
			image_view.setImageBitmap(bm);
		}
		
		startTimer  = new Timer();
		startTimerTask = new TimerTask() {
			public void run() {
					// Runs on the Timer's own thread; cancelling ends that thread after this
					// single run.
					startTimer.cancel();
					goToHome();
			};
		};	
		// Timer.schedule takes milliseconds, so getDelay gives the display time in milliseconds.
		startTimer.schedule(startTimerTask, interstitel.getDelay());
		
	}
	
	/**
	 * On Resume de l'activité
	 */
	@Override
	protected void onResume() {
		_currentRubric = 10;
    	super.onResume();
	}
	
	/**
	 * On Destroy de l'activité : le minuteur ne mène plus à l'accueil
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		startTimer.cancel();
	}
	
	
	/**
	 * Gestion des clics
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if ( v == closeButton) {
			FlurryAgent.logEvent("/interstitiel/fermeture");
			startTimer.cancel();
			goToHome();
		} else if ( v == image_view ) {
			FlurryAgent.logEvent("/interstitiel/ouverture");
			startTimer.cancel();
			goToHome();	
			if ( interstitel.getURL() != null && interstitel.getURL().length() > 0) {
				// Home is started first, then the interstitial's URL action is executed.
				RemoteActionController.executeInterstitiel(interstitel);
			}	
		}
	}
	
	/**
	 * Retour à la page d'accueil
	 */
	private void goToHome() {
    	Intent i = new Intent(this, HomeActivity.class);
    	// Forwards the flag read in onCreate, so HomeActivity shows the update popup that was
    	// deferred while the interstitial was on screen.
    	if (displayMAjPop) {
    		i.putExtra("displayMAJPop", true);
    	}
    	startActivity(i);
    }


}
