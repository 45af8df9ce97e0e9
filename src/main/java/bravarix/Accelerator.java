package bravarix;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A key with its modifiers, such as Ctrl+Shift+F4. Letters are upper-case key codes; those of key events are made so. Two accelerators are
 * equal when modifiers and key are, whatever their class, so a default {@link KeyStroke} equals the same key typed
 * into the accelerator field.
 */
public class Accelerator
{
	/**
	 * The order here sets the order in getText, as in "Ctrl+Alt+Shift+Cmd"; MODIFIER_NAMES[i]
	 * names MODIFIERS[i].
	 */
	private static final int[] MODIFIERS = {SWT.CTRL, SWT.ALT, SWT.SHIFT, SWT.COMMAND};
	private static final String[] MODIFIER_NAMES = {"Ctrl", "Alt", "Shift", "Cmd"};
	/**
	 * KEY_NAMES[i] names KEYS[i]; the two arrays must keep the same length and order.
	 */
	private static final int[] KEYS = {SWT.ESC, SWT.TAB, SWT.BS, SWT.CR, ' ', SWT.DEL, SWT.INSERT, SWT.HOME, SWT.END,
		SWT.PAGE_UP, SWT.PAGE_DOWN, SWT.ARROW_UP, SWT.ARROW_DOWN, SWT.ARROW_LEFT, SWT.ARROW_RIGHT, SWT.KEYPAD_MULTIPLY,
		SWT.KEYPAD_ADD, SWT.KEYPAD_SUBTRACT, SWT.KEYPAD_DIVIDE};
	private static final String[] KEY_NAMES = {"Esc", "Tab", "Backspace", "Enter", "Space", "Delete", "Insert", "Home", "End",
		"Page Up", "Page Down", "Up", "Down", "Left", "Right", "Num *", "Num +", "Num -", "Num /"};

	private final int modifiers;
	private final int keyCode;

	protected Accelerator(int modifiers, int keyCode)
	{
		// Only modifier bits are kept, so other state bits of an event, such as mouse buttons,
		// never affect equality.
		this.modifiers = modifiers & SWT.MODIFIER_MASK;
		this.keyCode = keyCode;
	}

	/** The accelerator of a key event, or null for a key that is only a modifier. */
	@Nullable
	public static Accelerator of(@NotNull Event event)
	{
		// A key code with a modifier bit is a modifier pressed alone; a zero code names no key.
		if ((event.keyCode & SWT.MODIFIER_MASK) != 0 || event.keyCode == 0) {
			return null;
		}
		// Lower-case letters become upper-case, so a typed "a" equals the "A" that parse gives.
		return new Accelerator(event.stateMask, event.keyCode >= 'a' && event.keyCode <= 'z' ? Character.toUpperCase(event.keyCode) : event.keyCode);
	}

	public int getModifiers()
	{
		return modifiers;
	}

	public int getKeyCode()
	{
		return keyCode;
	}

	public boolean matches(@NotNull Event event)
	{
		return equals(of(event));
	}

	/** The text shown to the user and stored in the accelerator file, such as "Ctrl+Shift+F4". */
	@NotNull
	public String getText()
	{
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < MODIFIERS.length; i++) {
			if ((modifiers & MODIFIERS[i]) != 0) {
				text.append(MODIFIER_NAMES[i]).append('+');
			}
		}
		for (int i = 0; i < KEYS.length; i++) {
			if (KEYS[i] == keyCode) {
				return text.append(KEY_NAMES[i]).toString();
			}
		}
		if (keyCode >= SWT.F1 && keyCode <= SWT.F20) {
			// F-keys are numbered from SWT.F1, so SWT.F1 gives "F1" and SWT.F1 + 11 gives "F12".
			return text.append('F').append(keyCode - SWT.F1 + 1).toString();
		}
		return text.append((char)keyCode).toString();
	}

	/** Reads {@link #getText()}'s form back; null for a text that names no key. */
	@Nullable
	public static Accelerator parse(@NotNull String text)
	{
		int modifiers = 0;
		String rest = text.trim();
		// This repeats until no modifier name is left, so "Shift+Ctrl+A" reads the same as
		// "Ctrl+Shift+A".
		for (boolean found = true; found; ) {
			found = false;
			for (int i = 0; i < MODIFIERS.length; i++) {
				// The length test keeps a key after the "+": "Ctrl+" alone is left whole and gives
				// null, while "Ctrl++" gives Ctrl with the "+" key.
				if (rest.length() > MODIFIER_NAMES[i].length() + 1 && rest.startsWith(MODIFIER_NAMES[i] + "+")) {
					modifiers |= MODIFIERS[i];
					rest = rest.substring(MODIFIER_NAMES[i].length() + 1);
					found = true;
				}
			}
		}
		for (int i = 0; i < KEYS.length; i++) {
			if (KEY_NAMES[i].equalsIgnoreCase(rest)) {
				return new Accelerator(modifiers, KEYS[i]);
			}
		}
		// F1 to F20 are read in either case; "F0" and "F21" fall through.
		if (rest.matches("[Ff]([1-9]|1[0-9]|20)")) {
			return new Accelerator(modifiers, SWT.F1 + Integer.parseInt(rest.substring(1)) - 1);
		}
		// Root-locale upper case matches the upper-case letters made from key events.
		return rest.length() == 1 ? new Accelerator(modifiers, rest.toUpperCase(Locale.ROOT).charAt(0)) : null;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Accelerator other && modifiers == other.modifiers && keyCode == other.keyCode;
	}

	@Override
	public int hashCode()
	{
		return modifiers * 31 + keyCode;
	}

	@Override
	public String toString()
	{
		return getText();
	}
}
