package unnamed;

/**
 * One row of the device's video list.
 */
public class VideoItem {
	public String path, title, duration, size;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The row shows the title. */
	public String getName() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
