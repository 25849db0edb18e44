package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs the ffmpeg binary that TOTAL_MainActivity unpacks, waits for it, and so writes the output
 * file it is given. Each call blocks, so callers run it off the UI thread.
 */
public class FfmpegConverter {
	public static final String FFMPEG = "/data/data/honey.comb.totalvideoconverter/ffmpeg";

	/**
	 * Runs ffmpeg with the given arguments, overwriting the output, and returns its exit code (-1
	 * when it could not be run).
	 */
	public static int run(String... args) {
		ArrayList<String> command = new ArrayList<>(Arrays.asList(FFMPEG, "-y", "-v", "error"));
		command.addAll(Arrays.asList(args));
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes());
			int code = process.waitFor();
			if (code != 0) {
				Log.e("FfmpegConverter", command + " exited " + code + ": " + output);
			}
			return code;
		} catch (IOException | InterruptedException e) {
			Log.e("FfmpegConverter", "cannot run " + command, e);
			return -1;
		}
	}

	/**
	 * Crops to the box given as fractions of the frame's width and height. The size is rounded
	 * down to even numbers, which the H.264 encoder needs.
	 */
	public static void cropVideo(String in, float offsetX, float offsetY, float ratioX, float ratioY, String out) {
		run("-i", in, "-vf", "crop=trunc(iw*" + ratioX + "/2)*2:trunc(ih*" + ratioY + "/2)*2:trunc(iw*"
				+ offsetX + "):trunc(ih*" + offsetY + ")", "-c:a", "copy", out);
	}

	/** The video's picture with the given audio as its sound, as long as the shorter of the two. */
	public static void mixAudio(String video, String audio, String out) {
		run("-i", video, "-i", audio, "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-shortest", out);
	}

	/** Applies a video filter that retimes the picture (setpts), so the sound is left out. */
	public static void applyVideoFilter(String in, String filter, String out) {
		run("-i", in, "-filter:v", filter, "-an", out);
	}

	public static void removeAudio(String in, String out) {
		run("-i", in, "-c:v", "copy", "-an", out);
	}

	public static void extractAudio(String in, String out) {
		run("-i", in, "-vn", "-c:a", "aac", out);
	}

	public static void convertToGif(String in, String out) {
		run("-i", in, out);
	}

	/** One image every given number of seconds, numbered through the %d in out. */
	public static void extractImageSeries(String in, String seconds, String out) {
		run("-i", in, "-vf", "fps=1/" + seconds, out);
	}

	/** Keeps the range from startTime to endTime, in seconds. */
	public static void process(String in, long startTime, long endTime, String out) {
		run("-ss", String.valueOf(startTime), "-i", in, "-t", String.valueOf(endTime - startTime), out);
	}

	public static void resizeVideo(String in, int width, int height, String out) {
		run("-i", in, "-vf", "scale=" + width + ":" + height, "-c:a", "copy", out);
	}

	/** Rotates clockwise by 90, 180 or 270 degrees. */
	public static void rotateVideo(String in, int degrees, String out) {
		String filter = degrees == 90 ? "transpose=1" : degrees == 180 ? "hflip,vflip" : "transpose=2";
		run("-i", in, "-vf", filter, "-c:a", "copy", out);
	}
}
