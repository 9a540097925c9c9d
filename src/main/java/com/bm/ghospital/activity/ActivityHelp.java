/*
 * Shows the help screen by inflating its static layout; there is no other logic or state.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bm.ghospital.R;

public class ActivityHelp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help);

	}
}
