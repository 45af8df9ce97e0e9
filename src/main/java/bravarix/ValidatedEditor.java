package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * An input field whose content a {@link Validator} checks each time it changes.
 */
public interface ValidatedEditor
{
	/**
	 * The listener runs after every change so the validator can check again.
	 */
	void addModifyListener(@NotNull Runnable listener);
}
