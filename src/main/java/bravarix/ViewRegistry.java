package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repository views of a window, in the order they were registered.
 */
public final class ViewRegistry {
	private final List<RepositoryView> views = new ArrayList<>();

	public static void register(@NotNull ViewListener listener, @NotNull ViewRegistry registry, @NotNull RepositoryView view,
			@NotNull Settings settings, @NotNull TaskRunner executor) {
		// Appends only, so the registry keeps call order and a view registered twice is listed
		// twice.
		registry.views.add(view);
	}
}
