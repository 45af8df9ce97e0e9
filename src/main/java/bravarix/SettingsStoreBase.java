package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings kept in one file of the settings directory. The {@link Store} holds the file's values and writes the file
 * on each change; keys named in the legacy ids are dropped when the file is read, also from nested maps.
 */
public abstract class SettingsStoreBase
{
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.settings");

	protected final Store store;

	protected SettingsStoreBase(@NotNull Path file, @NotNull StoreFormat format, @NotNull Set legacyKeyIds)
	{
		Map<String, Object> values;
		// A file that can't be read or parsed is logged and treated as empty, so the store starts
		// with no values.
		try {
			values = format.read(file);
		}
		catch (IOException | RuntimeException ex) {
			LOG.warn("Could not read " + file, ex);
			values = new LinkedHashMap<>();
		}
		// Legacy keys are removed from the top level and from maps one level down; deeper maps
		// keep them.
		for (Object id : legacyKeyIds) {
			values.remove(id.toString());
			for (Object value : values.values()) {
				// Only map values are searched; lists and scalars are left as they are.
				if (value instanceof Map<?, ?> map) {
					map.remove(id.toString());
				}
			}
		}
		// The store keeps this map, so the next put writes the file without the removed keys.
		store = new Store(file, format, values);
	}

	public static final class Store
	{
		private final Path file;
		private final StoreFormat format;
		private final Map<String, Object> values;

		private Store(Path file, StoreFormat format, Map<String, Object> values)
		{
			this.file = file;
			this.format = format;
			this.values = values;
		}

		@Nullable
		public Object get(@NotNull String key)
		{
			return values.get(key);
		}

		/** Sets the value and writes the file. */
		public void put(@NotNull String key, @Nullable Object value)
		{
			values.put(key, value);
			// Every put rewrites the whole file; a failed write is only logged and the value stays
			// in memory.
			try {
				format.write(file, values);
			}
			catch (IOException ex) {
				LOG.warn("Could not write " + file, ex);
			}
		}
	}
}
