package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a stream to a file path, replacing what was there.
 */
public class StreamSaver {
	public final InputStream input;
	public final String path;

	public StreamSaver(InputStream input, String path) {
		this.input = input;
		this.path = path;
	}

	public void save() throws IOException {
		try (InputStream in = input; FileOutputStream out = new FileOutputStream(path)) {
			in.transferTo(out);
		}
	}
}
