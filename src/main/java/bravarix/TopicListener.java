/*
 * Receives the complete topic set of a single publish call.
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface TopicListener {
	void event(@NotNull Set<String> topics);
}
