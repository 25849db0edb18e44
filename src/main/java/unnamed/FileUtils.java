package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The audio files the app saved, and display names of saved files.
 */
public class FileUtils {

	/**
	 * The .aac files in the given folder under external storage, sorted by path, so that lists
	 * built from two listings of the same folder index alike.
	 */
	public static ArrayList<String> listFiles(String folder) {
		return listFiles(folder, ".aac");
	}

	/** The files with the given extension in the folder, sorted by path. */
	public static ArrayList<String> listFiles(String folder, String extension) {
		ArrayList<String> paths = new ArrayList<>();
		File[] files = new File(MediaUtils.storageRoot + folder).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(extension)) {
					paths.add(file.getPath());
				}
			}
		}
		Collections.sort(paths);
		return paths;
	}

	/**
	 * The part of the path after the last prefix and before the extension, so
	 * ".../App/Image/Image-42.jpg" with "Image/" and ".jpg" gives "Image-42". Without the prefix
	 * the file name is used.
	 */
	public static String getDisplayName(String path, String prefix, String extension) {
		int index = path.lastIndexOf(prefix);
		int start = index < 0 ? path.lastIndexOf('/') + 1 : index + prefix.length();
		int end = path.endsWith(extension) ? path.length() - extension.length() : path.length();
		return path.substring(start, Math.max(start, end));
	}
}
