/*
 * Stand-in for the job-experience module's screen (com.lanvera.careers.MenuActivity), an outside module's activity
 * that the live page opens and that can't be had here: a plain screen that names the module.
 */
package com.lanvera.careers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView label = new TextView(this);
		label.setText("Job experience");
		setContentView(label);
	}
}
