/*
 * Robolectric checks of HomeActivity from the outside. Without accepted terms it starts
 * TermsConditionsActivity and then either requests storage or finishes. With them it lists the
 * .eyerec files in the files folder and opens one on tap. Its add button asks for a name before
 * starting ShowAnalisysActivity in CREATE mode.
 */
package it.norrarix.eyerec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** With the terms accepted and storage granted, home starts nothing by itself. */
	private HomeActivity startAccepted() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Util.PREF_TERMS_ACCEPTED, true).commit();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private void answerTerms(int button, boolean accepted) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The terms flag is not set here, so home's first act is to start TermsConditionsActivity.
		Intent terms = shadowOf(home).getNextStartedActivity();
		assertEquals(TermsConditionsActivity.class.getName(), terms.getComponent().getClassName());
		Activity termsActivity = Robolectric.buildActivity(TermsConditionsActivity.class, terms).setup().get();
		termsActivity.findViewById(button).performClick();
		assertTrue(termsActivity.isFinishing());
		// Home gets RESULT_CANCELED for both buttons, so the branch it takes can only come from
		// the preference the terms screen wrote.
		shadowOf(home).receiveResult(terms, Activity.RESULT_CANCELED, null);
		if (accepted) {
			assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					shadowOf(home).getLastRequestedPermission().requestedPermissions);
		} else {
			assertTrue(home.isFinishing());
		}
	}

	@Test
	public void termsAcceptedRequestsStoragePermission() {
		answerTerms(R.id.buttonAccept, true);
	}

	@Test
	public void termsDeclinedClosesHome() {
		answerTerms(R.id.buttonDecline, false);
	}

	@Test
	public void listShowsNewestNameFirstAndOpensTappedRow() throws Exception {
		File folder = RuntimeEnvironment.getApplication().getFilesDir();
		// notes.txt lacks the extension and must not become a row, hence a count of 3.
		for (String name : new String[]{"anna.eyerec", "carlo.eyerec", "bruno.eyerec", "notes.txt"}) {
			new File(folder, name).createNewFile();
		}
		ListView list = startAccepted().findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		// Row 0 is carlo and row 1 bruno: the names in reverse alphabetical order rather than
		// creation order, with .eyerec removed.
		assertEquals("carlo", list.getAdapter().getItem(0).toString());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(ShowAnalisysActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("OPEN", intent.getStringExtra("MODE"));
		assertEquals("bruno", intent.getStringExtra("NAME"));
	}

	private void enterName(HomeActivity home, String name) {
		home.findViewById(R.id.fab).performClick();
		// Idling the main looper lets the dialog show and, after the click, lets the posted work
		// run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The EditText is taken as the first child of the dialog's custom panel.
		ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
		((EditText) custom.getChildAt(0)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newAnalysisAsksForANameAndCreatesIt() {
		HomeActivity home = startAccepted();
		// An empty name must start nothing.
		enterName(home, "");
		assertNull(shadowOf(home).getNextStartedActivity());

		enterName(home, "Mario Rossi");
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowAnalisysActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("CREATE", intent.getStringExtra("MODE"));
		assertEquals("Mario Rossi", intent.getStringExtra("NAME"));
	}
}
