/*
 * Lists the saved analyses and launches the screens that create or reopen them. On creation it
 * reads every ".eyerec" file in the app's private files directory and shows the names in reverse
 * alphabetical order. Tapping a row, or entering a name through the floating button's dialog,
 * starts ShowAnalisysActivity with a MODE of "OPEN" or "CREATE" and a NAME extra. After the layout
 * is built, the terms screen must be accepted before storage permission is requested. If it is
 * declined, the activity finishes.
 */
package it.norrarix.eyerec;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class HomeActivity extends AppCompatActivity {
	FloatingActionButton fab = null;

	ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickNew(view);
			}
		});

		listView = findViewById(R.id.listView);

		// The list is filled here and refilled in onActivityResult after a new analysis returns.
		loadFiles();
	}

	private void loadFiles() {
		EyeRecFile[] files = getAllEyeRecFiles(getFilesDir());
		ArrayAdapter<EyeRecFile> arrayAdapter = new ArrayAdapter<EyeRecFile>(this,
				android.R.layout.simple_list_item_1, files);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (view instanceof TextView) {
					String name = ((TextView) view).getText().toString();
					openFile(name);
				}
			}
		});
	}

	private void openFile(String name) {
		Intent intent = new Intent(this, ShowAnalisysActivity.class);
		intent.putExtra("MODE", "OPEN");
		intent.putExtra("NAME", name);
		startActivityForResult(intent, REQUEST_CODE_OPEN);
	}

	/**
	 * String.matches must match the whole name, so "a.eyerec" passes while ".eyerec" (nothing
	 * before the dot) and "a.eyerec.bak" do not.
	 */
	private EyeRecFile[] getAllEyeRecFiles(File folder) {
		File[] files = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String s) {
				return s.matches(".+\\.eyerec");
			}
		});
		EyeRecFile[] eyeRecFiles = new EyeRecFile[files.length];
		for (int i = 0; i < files.length; i++) {
			eyeRecFiles[i] = new EyeRecFile(files[i]);
		}
		// Arguments are swapped to sort descending by display name, e.g. "zeta" comes before
		// "alpha".
		Arrays.sort(eyeRecFiles, new Comparator<EyeRecFile>() {
			@Override
			public int compare(EyeRecFile eyeRecFile1, EyeRecFile eyeRecFile2) {
				return eyeRecFile2.toString().compareTo(eyeRecFile1.toString());
			}
		});
		return eyeRecFiles;
	}

	/**
	 * Wraps a file so that ArrayAdapter, which shows toString(), displays the name without its
	 * extension.
	 */
	private static class EyeRecFile {
		File file;

		public EyeRecFile(File file) {
			this.file = file;
		}

		@Override
		public String toString() {
			return Util.getFileNameWoutExtension(file.getName());
		}
	}

	public void onClickNew(View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.title_input));
		alert.setMessage(getString(R.string.message_enter_analysis_name));

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = input.getText().toString();
				// An empty name closes the dialog without starting anything.
				if (name.length() == 0) return;

				Intent intent = new Intent(HomeActivity.this, ShowAnalisysActivity.class);
				intent.putExtra("MODE", "CREATE");
				intent.putExtra("NAME", name);
				startActivityForResult(intent, REQUEST_CODE_NEW);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * Request codes let onActivityResult tell apart which launched activity is returning.
	 */
	private static final int REQUEST_CODE_NEW = 1901;
	private static final int REQUEST_CODE_OPEN = 1902;
	private static final int REQUEST_CODE_TERMS_CONDITIONS = 1903;

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This runs on every creation, so the terms screen keeps reappearing until the terms are
		// accepted.
		if (Util.isTermsAndConditionsAccepted(this)) {
			Util.requestSinglePermit(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
		} else {
			Intent intent = new Intent(this, TermsConditionsActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TERMS_CONDITIONS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only a create request refreshes the list; invalidateViews redraws rows already on
			// screen.
			case REQUEST_CODE_NEW:
				loadFiles();
				listView.invalidateViews();
				break;
			case REQUEST_CODE_TERMS_CONDITIONS:
				// Acceptance is read again rather than taken from resultCode, and declining closes
				// the home screen.
				if (Util.isTermsAndConditionsAccepted(this)) {
					Util.requestSinglePermit(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
				} else {
					finish();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
