/*
 * Base for event handlers that keeps its event source and accepts every event unless overridden.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractEventHandler {
	
	private final Object source;
	
	public abstract void handle(final @NotNull ActionEvent event);
	
	protected AbstractEventHandler(final Object source) {
		this.source = source;
	}
	
	public boolean accepts() {
		return true;
	}

}
