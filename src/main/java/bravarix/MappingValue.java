package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text a mapping holds for a key, and the keys its text refers to.
 */
public record MappingValue(@NotNull String text, @Nullable Set<String> dependencies) {
}
