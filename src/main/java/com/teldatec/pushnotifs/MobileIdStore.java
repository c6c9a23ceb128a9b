/*
 * Keeps one device identifier in a private file named teldatec_id under the app's internal files
 * directory. getOrCreateId reads the first line of that file and creates and writes a random id
 * when nothing is found, while saveId overwrites it with a value from the caller. Both go through
 * readStoredId and writeStoredId, which print I/O errors instead of throwing, so a failed read
 * looks like a missing id.
 */
package com.teldatec.pushnotifs;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

class MobileIdStore {

	public static String getOrCreateId(Context context) {

		String id = readStoredId(context);

		if (id == null) {
			
			// A random UUID string with G appended, 37 characters in all; if the write below
			// fails, this id is still returned but the next call creates a different one.
			id = UUID.randomUUID().toString() + "G";
			writeStoredId(id, context);
		}

		return id;
	}

	static void saveId(String id, Context context) {

		if (id == null) {
			// PushLog.warn throws if TeldatecConfig has not loaded its properties, so the config
			// must be loaded before this method runs, as TeldatecPushNotifManager.init does.
			PushLog.warn("you cannot set a null id");
			return;
		}

		String oldId = readStoredId(context);

		if (oldId != null && !oldId.equals(id)) {
			PushLog.warn("Replacing id : " + oldId + " with : " + id);
		}

		writeStoredId(id, context);
	}

	private static String readStoredId(Context context) {

		BufferedReader reader = null;
		String line = null;

		InputStream inputStream = null;

		try {

			String path = context.getFilesDir().getAbsolutePath();

			File file = new File(path, "teldatec_id");

			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
			if (inputStream != null) {

				reader = new BufferedReader(new InputStreamReader(inputStream));
				// Only the first line is read; an empty file yields null, which getOrCreateId
				// treats as no id.
				line = reader.readLine();
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {

			}

		}

		return line;
	}

	private static void writeStoredId(String id, Context context) {

		FileOutputStream out = null;
		try {
			out = context.openFileOutput("teldatec_id", context.MODE_PRIVATE);
			out.write(id.getBytes());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					;
				}
				
			}

		}
	}
}
