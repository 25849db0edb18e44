package honey.comb.totalvideoconverter.TOTAL_ui;

import honey.comb.totalvideoconverter.R;

import unnamed.FfmpegConverter;

/**
 * The resize screen with the choices 90°, 180° and 270° clockwise, whose tags hold the degrees.
 */
public class TOTAL_VideoRotationActivity extends TOTAL_VideoResizeActivity {
	{
		layoutId = R.layout.total_activity_rotate_video;
		outputPrefix = "/Rotate_";
	}

	@Override
	public void convert(String choice, String outputPath) {
		FfmpegConverter.rotateVideo(videoPath, Integer.parseInt(choice), outputPath);
	}
}
