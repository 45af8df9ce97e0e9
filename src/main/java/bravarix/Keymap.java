package bravarix;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The accelerators that differ from the defaults, kept as one map of action id to accelerator text under a key of a
 * settings store. An id stored without a value is unbound; an id that is absent has its default.
 */
public final class Keymap implements AcceleratorStore
{
	private final String name;
	private final String key;
	private final SettingsStoreBase.Store store;

	private Keymap(String name, String key, SettingsStoreBase.Store store)
	{
		this.name = name;
		this.key = key;
		this.store = store;
	}

	@NotNull
	public static Keymap create(@NotNull String name, @NotNull String key, @NotNull SettingsStoreBase.Store store)
	{
		return new Keymap(name, key, store);
	}

	@Override
	@Nullable
	public Accelerator resolve(ActionId id, @Nullable Accelerator defaultBinding)
	{
		// A missing or non-map value counts as no overrides, and an id absent from the map keeps
		// its default.
		if (!(store.get(key) instanceof Map<?, ?> overrides) || !overrides.containsKey(id.getId())) {
			return defaultBinding;
		}
		final Object text = overrides.get(id.getId());
		// A stored null means unbound, so null is returned, not the default.
		return text != null ? Accelerator.parse(text.toString()) : null;
	}

	@Override
	public void save(@NotNull Map<ActionId, Accelerator> accelerators)
	{
		// TreeMap sorts ids for a stable stored order and allows null values for unbound ids.
		final Map<String, String> overrides = new TreeMap<>();
		for (Map.Entry<ActionId, Accelerator> entry : accelerators.entrySet()) {
			overrides.put(entry.getKey().getId(), entry.getValue() != null ? entry.getValue().getText() : null);
		}
		// Replaces all overrides, so ids left out of the map go back to their defaults.
		store.put(key, overrides);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
