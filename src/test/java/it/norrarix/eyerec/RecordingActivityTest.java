/*
 * Robolectric checks of RecordingActivity for one phase, VISION1A, of an analysis whose name
 * contains a slash. They cover the instructions it shows, a capture through
 * MediaStore.ACTION_VIDEO_CAPTURE into a FileProvider Uri, review with ACTION_VIEW, and the result
 * it finishes with on Save or Discard. record sets up storage and a capture app and plays the
 * camera's part, so the other tests start from a captured video.
 */
package it.norrarix.eyerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

	/** FileProvider keeps its roots for the whole run, so every test uses the same storage. */
	private static final Path STORAGE = Paths.get("target", "storage").toAbsolutePath();

	private File video;

	private Uri videoUri;

	private RecordingActivity start(Uri data) {
		Intent intent = new Intent().setData(data).putExtra(RecordingActivity.PARAM_PHASE, "VISION1A")
				.putExtra(RecordingActivity.PARAM_NAME, "Anna/B");
		return Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
	}

	/** Presses Rec with a camera app present; the camera writes the video and answers OK. */
	private RecordingActivity record() throws Exception {
		// Both storage roots point at STORAGE, so the capture file lands under target and can be
		// checked on disk.
		ShadowEnvironment.setExternalStorageDirectory(STORAGE);
		ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = camera.activityInfo.name = "camera";
		// Registers an app for the capture intent so the Rec press has somewhere to go.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
		RecordingActivity activity = start(null);
		activity.findViewById(R.id.buttonRec).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		videoUri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("it.norrarix.eyerec.fileprovider", videoUri.getAuthority());
		// The file name ends with the sanitized name and the phase between double underscores; the
		// slash has become '_'.
		assertTrue(videoUri.getPath().endsWith("__Anna_B__VISION1A.mp4"));
		video = new File(STORAGE.toFile(), "Movies/EyeRec/" + videoUri.getLastPathSegment());
		// No real camera runs, so the test creates the file the capture would have written, under
		// Movies/EyeRec in STORAGE.
		video.createNewFile();
		// The OK comes back with no intent, so the activity must already know its output Uri.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		return activity;
	}

	private void assertResult(RecordingActivity activity, int resultCode, Uri data) {
		assertTrue(activity.isFinishing());
		assertEquals(resultCode, shadowOf(activity).getResultCode());
		assertEquals(data, shadowOf(activity).getResultIntent().getData());
		// The phase comes back on every result, cancel included, which lets ShowAnalisysActivity
		// pick the row to update.
		assertEquals("VISION1A", shadowOf(activity).getResultIntent().getStringExtra(RecordingActivity.PARAM_PHASE));
	}

	@Test
	public void showsThePhaseInstructionsAndPicture() {
		RecordingActivity activity = start(null);
		WebView web = activity.findViewById(R.id.webInstructions);
		// The instructions are loaded as HTML data whose heading is the phase name.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>VISION1A</h1>"));
		ImageView image = activity.findViewById(R.id.webVideo);
		assertEquals(R.drawable.instructions_vision1a, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recordReviewAndSave() throws Exception {
		RecordingActivity activity = record();
		assertFalse(activity.findViewById(R.id.buttonRec).isEnabled());
		assertTrue(activity.findViewById(R.id.buttonReview).isEnabled());
		activity.findViewById(R.id.buttonReview).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Review opens the very Uri that was passed as EXTRA_OUTPUT.
		assertEquals(videoUri, view.getData());

		activity.findViewById(R.id.buttonSave).performClick();
		assertResult(activity, Activity.RESULT_OK, videoUri);
	}

	@Test
	public void discardDeletesAFreshCaptureWithoutAsking() throws Exception {
		RecordingActivity activity = record();
		// A video captured in this same screen is deleted at once, with no dialog.
		activity.findViewById(R.id.buttonDiscard).performClick();
		assertFalse(video.exists());
		assertResult(activity, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void discardAsksBeforeDeletingAKeptVideo() throws Exception {
		record();
		// Passing the Uri as data stands for a video already kept in the analysis, and discarding
		// that one asks first.
		RecordingActivity activity = start(videoUri);
		activity.findViewById(R.id.buttonDiscard).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
		assertEquals(activity.getString(R.string.title_deletion), title.getText().toString());
		// Nothing is deleted until the positive button is pressed.
		assertTrue(video.exists());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.exists());
		assertResult(activity, Activity.RESULT_CANCELED, null);
	}
}
