package bravarix;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Which of the files a panel lists: those the window's file filter accepts.
 */
final class ChangeFilter implements Predicate<String> {
	private final Predicate<String> fileFilter;
	private final ActionListener actions;

	ChangeFilter(@NotNull Predicate<String> fileFilter, @NotNull ActionListener actions) {
		this.fileFilter = fileFilter;
		this.actions = actions;
	}

	@Override
	public boolean test(String path) {
		return fileFilter.test(path);
	}
}
