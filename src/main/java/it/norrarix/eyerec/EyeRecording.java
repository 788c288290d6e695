package it.norrarix.eyerec;

import android.net.Uri;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Used as a serializable container of an eye recording.
 * The descriptor file is transient and is not serialized.
 *
 */
class EyeRecording {
	
	final int VERSION = 2;

	/**
	 * Constant names double as intent extras and, lowercased, as instruction file and drawable
	 * names, so renaming one breaks those lookups.
	 */
	enum Phase { PHASE_NULL, VISION1A, VISION1B, VISION1C, VISION1D, VISION2A, VISION2B, VISION2C,
		VISION2D, HEAD_SHAKING, VISION3B, VISION_OTHER };

	String name = "";

	Date dateTime;

	Map<Phase, Uri> files;

	transient File descriptorFile;

	public EyeRecording() {
		dateTime = new Date();
		files = new HashMap<>();
	}

	public EyeRecording(String name) {
		this.name = name;
		dateTime = new Date();
		files = new HashMap<>();
	}

}
