package bravarix;

import java.util.Objects;

/**
 * Tracks the origins of a {@link ViewModel} while it is in origins mode and switches it
 * to a blame mode when the origins change or an origins view exists.
 */
class OriginsTracker {

	private BlamePosition previous;

	public OriginsTracker() {
	}

	/**
	 * Updates the mode of the model to reflect changes in {@link ViewModel#getBlamePosition()}.
	 * @param model the model to modify
	 */
	public void updateOrigins(ViewModel model) {
		if (model.getView() != HistoryMode.origins) {
			return;
		}
		BlamePosition o = model.getBlamePosition();
		// The first call only records the origins, so an initial value never counts as a change.
		boolean modified = previous != null && !Objects.equals(previous, o);
		previous = o;
		// The non-short-circuit or evaluates getOriginsUnavailableReason every time, even when modified is already
		// true.
		if (modified | model.getOriginsUnavailableReason(HistoryMode.origins) != null) {
			// Reversed models go to plain blame, others to blameOrigin.
			model.setView(model.isIgnoreWhitespace() ? HistoryMode.blame : HistoryMode.blameOrigin);
		}
	}
}
