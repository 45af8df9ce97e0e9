package bravarix;

import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

/** A repository's configuration as read from disk when a blame starts. */
final class Source {
  private final StoredConfig config;

  private Source(@NotNull StoredConfig config) {
    this.config = config;
  }

  @NotNull
  static Source load(@NotNull StoredConfig config) throws IOException, ConfigInvalidException {
    // Reads the file before wrapping it; a malformed file throws ConfigInvalidException and no
    // Source is made.
    config.load();
    return new Source(config);
  }
}
