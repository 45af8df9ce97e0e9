package bravarix;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The words a change column shows for each kind of change; {@link #initialize} fills them in.
 */
public final class ChangeKindTexts {
	private final Map<ChangeKind, String> texts = new EnumMap<>(ChangeKind.class);

	public void initialize() {
		texts.put(ChangeKind.CHANGE, Messages.translate("Modified"));
		texts.put(ChangeKind.ADDITION, Messages.translate("Added"));
		texts.put(ChangeKind.DELETION, Messages.translate("Removed"));
	}

	@NotNull
	String getText(@NotNull ChangeKind kind) {
		return texts.getOrDefault(kind, kind.name());
	}
}
