package bravarix;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes raw (UTF-8) git paths and hands out one shared TreePath per distinct path.
 */
class PathPool {
	private final Map<String, TreePath> paths = new HashMap<>();

	TreePath intern(byte[] raw, int length) {
		// Only the first length bytes are decoded; equal paths give the same TreePath instance.
		return paths.computeIfAbsent(new String(raw, 0, length, StandardCharsets.UTF_8), TreePath::fromPath);
	}
}
