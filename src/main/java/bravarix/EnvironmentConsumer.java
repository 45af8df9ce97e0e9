package bravarix;

import java.util.Map;

/**
 * Edits the environment a subprocess is started with.
 */
public interface EnvironmentConsumer
{
	/**
	 * Receives the map to change in place before the subprocess starts.
	 */
	void consume(Map<String, String> environment);
}
