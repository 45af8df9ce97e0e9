package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

	/** The key stroke stored under the key, null when there is none. */
	@Nullable
	public static KeyStroke load(@NotNull String key, @NotNull SettingsStoreBase.Store store)
	{
		final Object text = store.get(key);
		// The stored value is read through toString. No value, or text that doesn't parse, gives
		// null.
		final Accelerator accelerator = text != null ? Accelerator.parse(text.toString()) : null;
		return accelerator != null ? of(accelerator.getModifiers(), accelerator.getKeyCode()) : null;
	}

	public static void save(@NotNull String key, @NotNull KeyStroke keyStroke, @NotNull SettingsStoreBase.Store store)
	{
		// Stored as text, which load reads back through Accelerator.parse.
		store.put(key, keyStroke.getText());
	}
}
