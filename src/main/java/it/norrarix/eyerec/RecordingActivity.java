/*
 * Records one video for a single test phase, named by the PHASE and NAME extras, and returns it to
 * the caller. An existing video may arrive as the intent's data URI. The screen shows HTML
 * instructions for the phase in the device language, falling back to English, plus an optional
 * picture. The Rec button hands a FileProvider URI under the public Movies/EyeRec folder to the
 * camera app. videoUri and videoIsGood are shared by the click handlers: updateUI enables buttons
 * from videoUri. Save and Discard both end through return2caller, which reports the URI and phase.
 */
package it.norrarix.eyerec;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

public class RecordingActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = "RecordingActivity";

	private static final String INSTRUCTIONS_PICTURE_PREFIX = "instructions_";

	private static final String INSTRUCTIONS_VIDEO_PREFIX = "video_";

	private static final String INSTRUCTIONS_FILE_PATTERN = "instructions_%s_%s.html";

	private static final int REQUEST_VIDEO_CAPTURE = 2200;

	private static final int REQUEST_VIEW_VIDEO = 2201;

	static final String PARAM_PHASE = "PHASE";

	static final String PARAM_NAME = "NAME";

	EyeRecording.Phase phase;

	String subjectName;

	private Uri videoUri = null;

	private boolean videoIsGood = false;

	private Button buttonRec;
	private Button buttonReview;
	private Button buttonSave;
	private Button buttonDiscard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording);

		String phaseString = getIntent().getStringExtra(PARAM_PHASE);
		// valueOf throws if the extra is missing or is not exactly a Phase constant name.
		phase = EyeRecording.Phase.valueOf(phaseString);

		subjectName = getIntent().getStringExtra(PARAM_NAME);

		videoUri = getIntent().getData();
		// Only a video passed in by the caller counts as good, so discarding it asks for
		// confirmation first.
		videoIsGood = videoUri != null;

		ActionBar actionBar = getSupportActionBar();
		// Appends the phase to the existing title, e.g. "Title - VISION1A".
		actionBar.setTitle(actionBar.getTitle().toString() + " - " + phaseString);

		buttonRec = findViewById(R.id.buttonRec);
		buttonReview = findViewById(R.id.buttonReview);
		buttonSave = findViewById(R.id.buttonSave);
		buttonDiscard = findViewById(R.id.buttonDiscard);
		for (Button b : new Button[]{buttonRec, buttonReview, buttonSave, buttonDiscard}) {
			b.setOnClickListener(this);
		}

		String instructions = getInstructions(phase);
		WebView webInstructions = findViewById(R.id.webInstructions);
		webInstructions.loadDataWithBaseURL(null, instructions, "text/html", "UTF-8", null);

		// load a static image
		ImageView imageView = findViewById(R.id.webVideo);
		// For VISION1A this looks up the drawable "instructions_vision1a". getIdentifier returns 0
		// when none exists, and the image is then cleared.
		String id2find = INSTRUCTIONS_PICTURE_PREFIX + phaseString.toLowerCase();
		int drawableId = getResources().getIdentifier(id2find, "drawable", getPackageName());
		if (drawableId != 0) {
			imageView.setImageResource(drawableId);
		} else {
			imageView.setImageURI(null);
		}

		// enable/disable the buttons
		updateUI();
	}

	/**
	 * An empty result counts as missing. The lookup tries the device language, then English, then
	 * a fixed message.
	 */
	private String getInstructions(EyeRecording.Phase phase) {
		String instructions = CWebVideoView.readFromfile(
				getInstructionsFileName(phase, getResources().getConfiguration().locale), this);
		if (instructions.length() == 0) {
			instructions = CWebVideoView.readFromfile(
					getInstructionsFileName(phase, Locale.ENGLISH), this);
			if (instructions.length() == 0) {
				instructions = "No instructions found!";
			}
		}
		return instructions;
	}

	private String getInstructionsFileName(EyeRecording.Phase phase, Locale locale) {
		// An Italian locale and phase VISION2B give "instructions_it_vision2b.html".
		return String.format(INSTRUCTIONS_FILE_PATTERN, locale.getLanguage().toLowerCase(), phase.toString().toLowerCase());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonRec:
				dispatchTakeVideoIntent();
				break;
			case R.id.buttonReview:
				dispatchViewVideoIntent();
				break;
			case R.id.buttonSave:
				return2caller();
				break;
			case R.id.buttonDiscard:
				deleteCurrentVideo();
				break;
		}
	}

	/**
	 * The phase is always sent back so the caller knows which slot the result belongs to.
	 * RESULT_OK is set only when a video URI exists, and that video is also added to the gallery.
	 */
	public void return2caller() {
		Intent intent = new Intent();
		if (videoUri != null) {
			Util.addFileToGallery(videoUri, this);
			intent.setData(videoUri);
		}
		// pass the phase back to the caller
		intent.putExtra(PARAM_PHASE, phase.toString());
		setResult(videoUri == null ? RESULT_CANCELED : RESULT_OK, intent);
		finish();

	}

	/**
	 * With no video this just returns as cancelled. A fresh unconfirmed capture is deleted without
	 * asking. A video passed in by the caller needs a Yes first, and No leaves everything
	 * unchanged.
	 */
	private void deleteCurrentVideo() {
		if (videoUri == null) {
			return2caller();
		} else if (!videoIsGood) {
			// do not ask confirmation
			try {
				getContentResolver().delete(videoUri, null, null);
				Log.i(TAG, "deleteCurrentVideo: deleted: " + videoUri);
			} catch (Exception e) {
				Log.e(TAG, "deleteCurrentVideo: ", e);
			}
			videoUri = null;
			return2caller();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(getString(R.string.title_deletion));
			alert.setMessage(getString(R.string.message_are_you_sure));
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setCancelable(false);

			alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						getContentResolver().delete(videoUri, null, null);
						Log.i(TAG, "deleteCurrentVideo: deleted: " + videoUri);
					} catch (Exception e) {
						Log.e(TAG, "deleteCurrentVideo: ", e);
					}
					videoUri = null;
					return2caller();
				}
			});
			alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.show();
		}
	}

	private void dispatchViewVideoIntent() {
		Util.dispatchViewVideoIntent(videoUri, this, REQUEST_VIEW_VIDEO);
	}

	private File createVideoFile() throws IOException {
		// Produces names such as "yyyy-MM-dd--HH-mm__<legal subject name>__VISION1A.mp4", so one
		// subject's recordings sort by time.
		String fileName = MessageFormat.format("{0,date,yyyy-MM-dd--HH-mm}__{1}__{2}.mp4",
				new Date(), Util.getLegalFileName(subjectName), phase);
		// Public Movies storage relies on the WRITE_EXTERNAL_STORAGE permission that HomeActivity
		// requests.
		File storageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_MOVIES), "EyeRec");
		if (!storageDir.exists()) {
			if (!storageDir.mkdirs()) {
				Log.d(TAG, "failed to create directory");
				// Returns null when the folder cannot be created, and dispatchTakeVideoIntent then
				// does nothing.
				return null;
			}
		}
		return new File(storageDir, fileName);
	}

	private void dispatchTakeVideoIntent() {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// With no app able to capture video, the button press has no effect.
		if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the video should go
			File videoFile = null;
			try {
				videoFile = createVideoFile();
			} catch (IOException e) {
				Log.e(TAG, "dispatchTakeVideoIntent: ", e);
			}
			// Continue only if the File was successfully created
			if (videoFile != null) {
				// The authority string must equal the one declared for the FileProvider, or
				// getUriForFile throws.
				videoUri = FileProvider.getUriForFile(this,
							"it.norrarix.eyerec.fileprovider",
							videoFile);

				// A new capture replaces the URI and is marked unconfirmed, so Discard will delete
				// it without a prompt.
				videoIsGood = false;

				takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
				startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful capture refreshes the buttons. Rec is then disabled and Review and
		// Save are enabled.
		if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
			updateUI();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void updateUI() {
		// Rec is allowed only while no video is held, Review and Save only when one is, and
		// Discard always.
		buttonRec.setEnabled(videoUri == null);
		buttonReview.setEnabled(videoUri != null);
		buttonSave.setEnabled(videoUri != null);
		buttonDiscard.setEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow acts like Back. This finishes without setResult, so the caller receives
		// RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return false;
	}
}
