package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A default key binding: an {@link Accelerator} made from SWT modifier bits and a key code, such as
 * {@code KeyStroke.of(SWT.CTRL, ' ')}.
 */
public final class KeyStroke extends Accelerator
{
	private KeyStroke(int modifiers, int keyCode)
	{
		super(modifiers, keyCode);
	}

	@NotNull
	public static KeyStroke of(int modifiers, int keyCode)
	{
		return new KeyStroke(modifiers, keyCode);
	}
}
