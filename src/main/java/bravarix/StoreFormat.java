package bravarix;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * The file format of a settings store: a map of keys to values, nested maps included.
 */
public enum StoreFormat
{
	YAML;

	/** The values of the file; empty when it does not exist or is empty. */
	@NotNull
	Map<String, Object> read(@NotNull Path file) throws IOException
	{
		// A missing file, or a directory, reads as no values instead of failing.
		if (!Files.isRegularFile(file)) {
			return new LinkedHashMap<>();
		}
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			// A document whose root is not a map fails here with ClassCastException.
			final Map<String, Object> values = new Yaml().load(reader);
			// An empty document loads as null.
			return values != null ? values : new LinkedHashMap<>();
		}
	}

	void write(@NotNull Path file, @NotNull Map<String, Object> values) throws IOException
	{
		final DumperOptions options = new DumperOptions();
		// Block style writes nested maps as indented lines, not inline braces.
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Creates missing parent directories first; toAbsolutePath gives a bare file name a
		// parent.
		Files.createDirectories(file.toAbsolutePath().getParent());
		try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, writer);
		}
	}
}
