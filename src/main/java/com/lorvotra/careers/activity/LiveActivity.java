/*
 * Hosts a LiveFragment in the fragment_container of the generic activity layout, on an orange
 * gradient background and with no page title. The current fragment is stored in the saved state
 * through the FragmentManager and fetched back on restore, after which init places it into the
 * container again instead of creating a new LiveFragment.
 */
package com.lorvotra.careers.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotra.careers.R;
import com.lorvotra.careers.fragment.live.LiveFragment;

public class LiveActivity extends MainActivity {

   
    
    /**
	 * On save instance pour le fragment courant
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	// putFragment stores only a reference that the FragmentManager can resolve after
    	// recreation, not the fragment itself.
    	getSupportFragmentManager().putFragment(outState, "current", currentFragment);
    }
	/**
	 * On restore recupere le fragment courant
	 */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// After the restored fragment is fetched, init puts it back into the container.
    	currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "current");  
    	init();
    }
	
    @Override
	protected void setupView() {
		super.setupView();
		
		setBackgroundDrawable(getResources().getDrawable(	R.drawable.gradient_orange));
		//Pas de titre
		
		View v = LayoutInflater.from(this).inflate(R.layout.activity, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	content.addView(v);
    	
		init();
	}
    
    protected void init() {
    	 // Nothing is added if the inflated layout has no fragment_container; the case is only
    	 // logged.
    	 if (content.findViewById(R.id.fragment_container) != null) {
             // Crée et ajoute le fragment
             if ( currentFragment == null) {
            	 LiveFragment newFragment = new LiveFragment();
            	 FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                 transaction.replace(R.id.fragment_container, newFragment);
                 transaction.commit();
             } else {
            	 FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                 transaction.replace(R.id.fragment_container, currentFragment);
                 transaction.commit();
             }
         } else {
        	 Log.i("CareersApp","LIVE NULL");
         }
    }
  
    @Override
    protected void onResume() {
    	// Rubric 11 is set before super.onResume so the parent reads this screen's value.
    	_currentRubric = 11;
        super.onResume();
    }

    
}
