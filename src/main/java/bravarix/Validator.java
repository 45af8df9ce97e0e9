package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the input of an editor of a dialog.
 */
public interface Validator
{
	/** @throws ValidationException with the message to show when the input is not valid */
	void validate(@NotNull ValidatedEditor editor) throws ValidationException;
}
