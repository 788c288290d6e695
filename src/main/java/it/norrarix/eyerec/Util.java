/*
 * Static helpers used across the activities: file-name handling for .eyerec descriptors, the terms
 * preference, a one-permission request and two media intents.
 */
package it.norrarix.eyerec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

class Util {

	/** Preference that TermsConditionsActivity sets when the terms are accepted. */
	static final String PREF_TERMS_ACCEPTED = "TERMS_ACCEPTED";

	/** "bob.eyerec" gives "bob": only the last extension is dropped. */
	static String getFileNameWoutExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// With no dot the name is returned whole; a name whose only dot is its first character,
		// such as .eyerec, gives an empty string.
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	/** Replaces each character that can't stand in a file name with '_'. */
	static String getLegalFileName(String name) {
		// Backslash, slash, colon, * ? " < > | and control characters 0x00 to 0x1f each become
		// '_', so x/y gives x_y; spaces and all other characters stay.
		return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
	}

	static boolean isTermsAndConditionsAccepted(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_TERMS_ACCEPTED, false);
	}

	static void requestSinglePermit(Activity activity, String permission, int requestCode) {
		// Asks only when not yet granted, so an already granted permission leads to no request and
		// no onRequestPermissionsResult callback.
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		}
	}

	static void addFileToGallery(Uri uri, Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}

	static void dispatchViewVideoIntent(Uri uri, Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		// Lets the chosen viewer read a content Uri, such as a FileProvider one, without holding
		// its own permission.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}
}
