/*
 * Shows the phases of one analysis and keeps their video Uris on disk. onCreate builds or parses
 * the EyeRecording, fixes its descriptorFile and fills the phase list. A tapped row starts
 * RecordingActivity with that phase's current Uri. onActivityResult stores or drops the returned
 * Uri, rewrites the whole JSON file through save and rebuilds the rows with updateUI. A phase
 * counts as recorded while it is a key in eyeRecording.files.
 */
package it.norrarix.eyerec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates (MODE CREATE) or opens (MODE OPEN) the analysis NAME, kept as JSON in
 * "<files folder>/<legal NAME>.eyerec", and records its phases through RecordingActivity.
 */
public class ShowAnalisysActivity extends AppCompatActivity {

	private static final String TAG = "ShowAnalisysActivity";

	private static final int REQUEST_RECORDING = 2100;

	/**
	 * Registered for the whole hierarchy because the Uri objects kept in files are instances of
	 * subclasses of the abstract Uri; each is written and read back as its string.
	 */
	private static final Gson GSON = new GsonBuilder()
			.registerTypeHierarchyAdapter(Uri.class, new UriAdapter()).create();

	EyeRecording eyeRecording;

	/**
	 * Every Phase but PHASE_NULL, in declaration order; a row's position is its index here.
	 */
	private final List<EyeRecording.Phase> phases = new ArrayList<>();

	private ListView listPhases;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_analisys);

		String name = getIntent().getStringExtra("NAME");
		// The file name uses the sanitized name while the title keeps it as given: a NAME of x/y
		// is stored in x_y.eyerec.
		File file = new File(getFilesDir(), Util.getLegalFileName(name) + ".eyerec");
		// Any MODE other than CREATE, including none, reads an existing file.
		if ("CREATE".equals(getIntent().getStringExtra("MODE"))) {
			eyeRecording = new EyeRecording(name);
			eyeRecording.descriptorFile = file;
			// a new analysis is written at once, so the home list shows it
			save();
		} else {
			try (Reader reader = new FileReader(file)) {
				eyeRecording = GSON.fromJson(reader, EyeRecording.class);
				// Set after parsing so save writes back to the file just read.
				eyeRecording.descriptorFile = file;
			} catch (IOException e) {
				Log.e(TAG, "onCreate: cannot read " + file, e);
				// Returning before the list is set up keeps updateUI from running with no
				// eyeRecording.
				finish();
				return;
			}
		}
		setTitle(eyeRecording.name);

		for (EyeRecording.Phase phase : EyeRecording.Phase.values()) {
			if (phase != EyeRecording.Phase.PHASE_NULL) {
				phases.add(phase);
			}
		}
		listPhases = findViewById(R.id.listPhases);
		listPhases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				startRecording(phases.get(i));
			}
		});
		updateUI();
	}

	private void startRecording(EyeRecording.Phase phase) {
		Intent intent = new Intent(this, RecordingActivity.class);
		intent.putExtra(RecordingActivity.PARAM_PHASE, phase.toString());
		intent.putExtra(RecordingActivity.PARAM_NAME, eyeRecording.name);
		intent.setData(eyeRecording.files.get(phase));
		startActivityForResult(intent, REQUEST_RECORDING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No returned intent (Back or Up) leaves the phase as it was.
		String phaseName = data == null ? null : data.getStringExtra(RecordingActivity.PARAM_PHASE);
		if (requestCode == REQUEST_RECORDING && phaseName != null) {
			// valueOf throws IllegalArgumentException for a string that names no Phase.
			EyeRecording.Phase phase = EyeRecording.Phase.valueOf(phaseName);
			if (resultCode == RESULT_OK) {
				eyeRecording.files.put(phase, data.getData());
			} else {
				// Any result but RESULT_OK that names a phase drops its video, so the row shows as
				// not recorded.
				eyeRecording.files.remove(phase);
			}
			save();
			updateUI();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void save() {
		// FileWriter truncates the descriptor and the whole object is written again; a failure is
		// only logged, so the change stays in memory only.
		try (Writer writer = new FileWriter(eyeRecording.descriptorFile)) {
			GSON.toJson(eyeRecording, writer);
		} catch (IOException e) {
			Log.e(TAG, "save: ", e);
		}
	}

	private void updateUI() {
		List<String> rows = new ArrayList<>();
		for (EyeRecording.Phase phase : phases) {
			rows.add(getString(eyeRecording.files.containsKey(phase)
					? R.string.phase_recorded : R.string.phase_not_recorded, phase));
		}
		listPhases.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	/** Keeps a Uri in the file as its string. */
	private static class UriAdapter extends TypeAdapter<Uri> {
		@Override
		public void write(JsonWriter out, Uri uri) throws IOException {
			out.value(uri.toString());
		}

		@Override
		public Uri read(JsonReader in) throws IOException {
			return Uri.parse(in.nextString());
		}
	}
}
