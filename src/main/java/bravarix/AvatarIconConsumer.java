package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the avatar icon a binding asked for, on the GUI thread.
 */
public interface AvatarIconConsumer {
	void consume(@NotNull AvatarIcon icon);
}
