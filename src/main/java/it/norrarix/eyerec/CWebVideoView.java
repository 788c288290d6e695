/*
 * Reads a whole text file from the APK assets into one string, line by line.
 */
package it.norrarix.eyerec;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class CWebVideoView {

	/**
	 * Reads the named file from the app's assets as UTF-8 text; "" when there is none or it can't
	 * be read.
	 */
	static String readFromfile(String fileName, Context context) {
		StringBuilder text = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets a '\n', the last one included; readLine has already dropped the
				// original line ending.
				text.append(line).append('\n');
			}
		} catch (IOException e) {
			return "";
		}
		return text.toString();
	}
}
