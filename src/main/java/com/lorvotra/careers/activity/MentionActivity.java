/*
 * Shows the legal mentions page, a static layout on a cyan gradient background under the mention
 * title, and sets rubric 8 on resume.
 */
package com.lorvotra.careers.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotra.careers.R;

public class MentionActivity extends MainActivity {
    
    /**
     * Paramétrage de la vue
     */
    @Override
	protected void setupView() {
		super.setupView();
		
		setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_cyan));
		setPageTitle(getResources().getText(R.string.mention_titre).toString());
		
		View v = LayoutInflater.from(this).inflate(R.layout.activity_mention, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	content.addView(v);
    	
		init();
	}
    
    protected void init() {
   
    }

    @Override
    protected void onResume() {
    	// Set before super.onResume so the parent's resume logic sees rubric 8.
    	_currentRubric = 8;
        super.onResume();
    }
}
