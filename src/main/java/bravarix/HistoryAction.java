package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The "History" menu of the window: back and forward through the positions the view model showed.
 */
final class HistoryAction {
	private final NavigationHistory history;

	HistoryAction(@NotNull NavigationHistory history, @NotNull ActionListener actions) {
		this.history = history;
	}

	@NotNull
	List<Action> getActions() {
		// Back comes before forward in the menu.
		return List.of(history.getBackAction(), history.getForwardAction());
	}
}
