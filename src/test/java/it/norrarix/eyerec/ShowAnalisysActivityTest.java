/*
 * Robolectric checks of ShowAnalisysActivity: CREATE writes the descriptor under a sanitized name,
 * and a tapped row starts RecordingActivity for that phase. The results it gets back are saved and
 * then read again by a second instance in OPEN mode.
 */
package it.norrarix.eyerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShowAnalisysActivityTest {

	private ShowAnalisysActivity start(String mode) {
		// The slash in the name checks that the file name is sanitized while the title and extras
		// keep the name as given.
		Intent intent = new Intent().putExtra("MODE", mode).putExtra("NAME", "Anna/B");
		return Robolectric.buildActivity(ShowAnalisysActivity.class, intent).setup().get();
	}

	private Intent tap(ShowAnalisysActivity activity, int row) {
		((ListView) activity.findViewById(R.id.listPhases)).performItemClick(null, row, row);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Builds the intent RecordingActivity returns: the video as data and the phase name as an
	 * extra.
	 */
	private Intent result(String phase, Uri video) {
		return new Intent().setData(video).putExtra(RecordingActivity.PARAM_PHASE, phase);
	}

	@Test
	public void createWritesTheFileAndATappedPhaseStartsRecording() {
		ShowAnalisysActivity activity = start("CREATE");
		assertEquals("Anna/B", activity.getTitle());
		assertTrue(new File(activity.getFilesDir(), "Anna_B.eyerec").exists());

		Intent intent = tap(activity, 0);
		assertEquals(RecordingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("VISION1A", intent.getStringExtra(RecordingActivity.PARAM_PHASE));
		assertEquals("Anna/B", intent.getStringExtra(RecordingActivity.PARAM_NAME));
		// A phase with no video yet is started with no data.
		assertNull(intent.getData());
	}

	@Test
	public void resultsAreKeptInTheFileAndOpenedAgain() {
		ShowAnalisysActivity activity = start("CREATE");
		Uri kept = Uri.parse("content://it.norrarix.eyerec.fileprovider/eyerec_videos/a.mp4");
		Uri discarded = Uri.parse("content://it.norrarix.eyerec.fileprovider/eyerec_videos/b.mp4");
		shadowOf(activity).receiveResult(tap(activity, 1), Activity.RESULT_OK, result("VISION1B", kept));
		shadowOf(activity).receiveResult(tap(activity, 2), Activity.RESULT_OK, result("VISION1C", discarded));
		// A later cancel that names the phase removes the video stored just before.
		shadowOf(activity).receiveResult(tap(activity, 2), Activity.RESULT_CANCELED, result("VISION1C", null));
		// Back returns no intent, and the phase keeps its video.
		shadowOf(activity).receiveResult(tap(activity, 1), Activity.RESULT_CANCELED, null);
		ListView list = activity.findViewById(R.id.listPhases);
		assertEquals("VISION1B: recorded", list.getAdapter().getItem(1));
		assertEquals("VISION1C: no video", list.getAdapter().getItem(2));

		// A second instance in OPEN mode reads the same file, so its rows keep what the first one
		// saved.
		ShowAnalisysActivity reopened = start("OPEN");
		assertEquals("Anna/B", reopened.getTitle());
		assertEquals(kept, tap(reopened, 1).getData());
		assertNull(tap(reopened, 2).getData());
	}
}
