package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A history mode of the toolbar: switches the view model's view to the mode. It follows the model: selected while its
 * mode is the view, and disabled, with the model's reason as tooltip, while the mode can't be shown.
 */
final class HistoryActionDelegate extends Action {
	/**
	 * Indexed by HistoryMode ordinal, so the order must match the enum's, and a new mode needs a
	 * text here.
	 */
	private static final String[] TEXTS = {"Log", "Diff", "Blame", "Blame+Origins", "Origins"};

	private final HistoryMode mode;
	private final ViewModel model;

	HistoryActionDelegate(@NotNull HistoryMode mode, @NotNull ViewModel model, @NotNull Credentials credentials,
			@NotNull TaskRunner executor) {
		this.mode = mode;
		this.model = model;
		setText(TEXTS[mode.ordinal()]);
		// Enabled exactly while the model gives no reason; checked again on each model change.
		model.getListeners().subscribe(topics -> setEnabled(getToolTip() == null), "model-changed");
		setEnabled(getToolTip() == null);
	}

	public boolean isSelected() {
		return model.getView() == mode;
	}

	/** Why the mode can't be shown now, or null. */
	@Nullable
	public String getToolTip() {
		SelectionResult reason = model.getOriginsUnavailableReason(mode);
		// The reason's first element is the text shown.
		return reason != null ? (String)reason.getFirst() : null;
	}

	@Override
	protected void execute() {
		model.setView(mode);
	}
}
