package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The GIFs and images the app saved under external storage.
 */
public class StorageUtils {

	/**
	 * The GIFs over 1 KB in the folder, in the order TOTAL_MyGifCreationActivity.loadGifs lists
	 * them (the folder listing reversed), since its rows are looked up here by position.
	 */
	public static ArrayList<String> getGifPaths(String folder) {
		ArrayList<String> paths = new ArrayList<>();
		File[] files = new File(Environment.getExternalStorageDirectory(), "/" + folder).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().contains(".gif") && file.length() > 1024) {
					paths.add(file.getPath());
				}
			}
			Collections.reverse(paths);
		}
		return paths;
	}

	/**
	 * The .jpg files in the folder's image folder, where MediaUtils.saveBitmap and the image
	 * series write, sorted by path.
	 */
	public static ArrayList<String> getImagePaths(String folder) {
		return FileUtils.listFiles(folder + "/" + MediaUtils.imageFolder, ".jpg");
	}
}
