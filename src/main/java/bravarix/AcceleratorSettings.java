/*
 * Loads accelerator settings from an accelerators.yml file inside a given directory and exposes a
 * main keymap backed by the shared store plus a completion key stroke. The key stroke is read
 * once, in the constructor. When the store has no key stroke, the default trigger is written back
 * so that later loads find it.
 */
package bravarix;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class AcceleratorSettings extends SettingsStoreBase
{
	/**
	 * Field initializers run after the superclass constructor, so store is already set when the
	 * keymap is created.
	 */
	private final Keymap mainKeymap = Keymap.create("main", "main", store);

	private final KeyStroke completionKeyStroke;

	@NotNull
	public static AcceleratorSettings fromDirectory(@NotNull Path path, StoreFormat format, @NotNull Set legacyKeyIds)
	{
		return new AcceleratorSettings(path.resolve("accelerators.yml"), format, legacyKeyIds);
	}

	private AcceleratorSettings(Path path, StoreFormat format, Set legacyKeyIds)
	{
		super(path, format, legacyKeyIds);

		KeyStroke keyStroke = KeyStroke.load("completionKeyStroke", store);
		if (keyStroke == null) {
			keyStroke = TextCompletionHandler.DEFAULT_TRIGGER;
			KeyStroke.save("completionKeyStroke", keyStroke, store);
		}
		completionKeyStroke = keyStroke;
	}

	@NotNull

	public AcceleratorStore getMainKeymap()
	{
		return mainKeymap;
	}

	@NotNull
	public KeyStroke getCompletionKeyStroke()
	{
		return completionKeyStroke;
	}
}
