/*
 * Static helpers for media files: they resolve a content URI to its stored file path, write
 * streamed files into the app's data directory and mark the ffmpeg file executable, format a
 * millisecond duration as clock text, and save a bitmap as a JPEG on external storage. Saved
 * images go under a path built from the shared static fields storageRoot and imageFolder plus the
 * app name, and the media scanner is then told about each new file.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import honey.comb.totalvideoconverter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class MediaUtils {
	public static float ratioX, ratioY, offsetX, offsetY;
	public static String storageRoot = Environment.getExternalStorageDirectory() + "/";
	public static String imageFolder = "Image";
	public MediaUtils() {
	}
	
	/**
	 * Runs the CursorLoader query on the calling thread and returns the DATA column of the first
	 * row, the file path MediaStore holds for the URI; the cursor is closed before returning.
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
	    Cursor cursor = loader.loadInBackground();
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    String path = cursor.getString(column_index);
	    cursor.close();
	    return path;
	}

	/**
	 * Each entry of sourcePaths is saved from inputStream under the app's data directory, and a
	 * failed save is only logged before the loop moves on. Once i passes the last index, chmod 755
	 * on ffmpeg runs once, even if a save failed.
	 */
	public static void extractFiles(String sourcePaths[], InputStream inputStream) {
		int i = 0;
		while (true) {
			if (i >= sourcePaths.length) {
				// make the extracted ffmpeg binary executable
				try {
					Process process;
							String[] chmodCommand = new String[3];
							chmodCommand[0] = "/system/bin/chmod";
							chmodCommand[1] = "755";
							chmodCommand[2] = "/data/data/honey.comb.totalvideoconverter/ffmpeg";
							ProcessBuilder processBuilder = new ProcessBuilder(chmodCommand);
							process = processBuilder.start();
							try {
								process.waitFor();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							process.destroy();
				} catch (IOException exception) {
			logError(exception);
				}
				return;
			}
			try {
				StreamSaver assetsSaver = new StreamSaver(inputStream, "/data/data/honey.comb.totalvideoconverter/" + sourcePaths[i]);
				assetsSaver.save();
			} catch (IOException exception) {
				logError(exception);
			}
			i++;
		}
	}
	public static void logError(IOException exception) {
		exception.printStackTrace();
	}
	/**
	 * Drops fractions of a second and pads minutes and seconds to two digits, while hours appear
	 * only when nonzero. For example, 3,725,000 ms gives 1 hour with 125,000 left, then 2 minutes
	 * with 5,000 left, then 5 seconds, so "1:02:05"; 65,000 ms gives "01:05".
	 */
	public static String formatDuration(long millis) {
		int hours = (int) (millis / 3600000);
		long afterHours = millis % 3600000;

		int minutes = (int) (afterHours / 60000);
		long afterMinutes = afterHours % 60000;

		int seconds = (int) (afterMinutes / 1000);
		String formatted = "";

		if (hours > 0) {
			formatted = hours + ":";
		}
		if (minutes < 10) {
			formatted = formatted + "0" + minutes;
		} else {
			formatted = formatted + minutes;
		}
		formatted = formatted + ":";
		if (seconds < 10) {
			formatted = formatted + "0" + seconds;
		} else {
			formatted = formatted + seconds;
		}

		return formatted;
	}
	public static String saveBitmap(Activity context, Bitmap mBitmap) {
		// The folder is storageRoot, then the app name, then imageFolder, and mkdirs creates any
		// missing parents.
		File dir = new File(storageRoot + context.getString(R.string.app_name) + "/" + MediaUtils.imageFolder);
		System.out.println("dir-" + dir);
		dir.mkdirs();
		Random rand = new Random();
		// Two random numbers are joined as text, the second shifted up by 2, so draws of 42 and 7
		// give "Image-429.jpg". Names can repeat, and a repeat deletes the older file below.
		String name = "Image-" + rand.nextInt(10000) + (rand.nextInt(10000) + 2) + ".jpg";
		File file = new File(dir, name);
		if (file.exists()) {
			file.delete();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing was saved, so there is no name to hand back and nothing to scan.
			return null;
		}
		// The scan lets MediaStore list the new JPEG, but the callback is empty, so the method
		// returns without waiting for it.
		MediaScannerConnection.scanFile(context,
				new String[] { file.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {

					}
				});
		// Returns only the file name, not the directory, or null when the image could not be
		// written.
		return name;
	}

}
