/*
 * Lets the user accept or decline the terms; only Accept writes PREF_TERMS_ACCEPTED, which
 * Util.isTermsAndConditionsAccepted reads.
 */
package it.norrarix.eyerec;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shows the terms. Accept records the acceptance and finishes; Decline and Back finish without it.
 */
public class TermsConditionsActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_conditions);
		findViewById(R.id.buttonAccept).setOnClickListener(this);
		findViewById(R.id.buttonDecline).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonAccept) {
			// apply saves in the background; the in-memory preferences change at once.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean(Util.PREF_TERMS_ACCEPTED, true).apply();
		}
		// No result is set on either path, so the caller gets RESULT_CANCELED both times and has
		// to check the preference instead.
		finish();
	}
}
