/*
 * Contract for handlers that report acceptance and then handle an ActionEvent.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ActionHandler {
	
	boolean accepts();

	void handle(final @NotNull ActionEvent event);

}
