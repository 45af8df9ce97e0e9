/*
 * Shortens path strings by replacing a leading part with a registered short form, such as ~ for
 * the user home on Unix-like systems. Mappings keep insertion order. Each replacement is stored
 * with backslashes turned into slashes and folded by PathFolding, and findAbbreviation normalizes
 * and folds the path the same way before comparing. Among all matching mappings, the one that
 * leaves the shortest remainder wins; when none match, the path comes back unchanged.
 */
package com.miratra.exec.io;

import bravarix.Assertions;
import bravarix.PathFolding;
import bravarix.Platform;
import bravarix.Preferences;
import bravarix.Strings;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Turns absolute paths into ones with well-known prefixes abbreviated.
 */
public final class PathAbbreviator {
	/**
	 * Only Unix-like platforms get the ~ mapping to Preferences.userHome; elsewhere the result has
	 * no mappings.
	 */
	public static PathAbbreviator createDefault() {
		PathAbbreviator abbreviator = new PathAbbreviator();
		if (Platform.isUnixLike()) {
			abbreviator.addMapping("~", Preferences.userHome);
		}
		return abbreviator;
	}

	public static PathAbbreviator createEmpty() {
		return new PathAbbreviator();
	}

	@NotNull
	public static String abbreviatePath(@NotNull Path p) {
		// A new default abbreviator is built on every call.
		return createDefault().abbreviate(PathUtil.toPathString(p));
	}

	private final Map<String, String> mappings;

	private PathAbbreviator() {
		mappings = new LinkedHashMap<>();
	}

	public Collection<String> getPrefixes() {
		return Collections.unmodifiableSet(mappings.keySet());
	}

	public String getReplacement(String prefix) {
		return mappings.get(prefix);
	}

	public void addMapping(String prefix, String replacement) {
		// Empty short forms are rejected; a second mapping for the same prefix replaces the first
		// but keeps its place in the order.
		Assertions.check(prefix.length() > 0);

		replacement = normalizeSeparators(replacement);
		replacement = PathFolding.fold(replacement);
		mappings.put(prefix, replacement);
	}

	@NotNull
	public String abbreviate(@NotNull String path) {
		return findAbbreviation(path, false);
	}

	@NotNull
	public String findAbbreviation(@NotNull String path, boolean exactMatch) {
		String normalizedPath = normalizeSeparators(path);
		// Separators are swapped one character for one, so offsets in the normalized path match
		// the original.
		Assertions.check(normalizedPath.length() == path.length());
		String foldedPath = PathFolding.fold(normalizedPath);

		String best = path;
		int bestLength = path.length();
		for (Map.Entry<String, String> entry : mappings.entrySet()) {
			String prefix = entry.getKey();
			String prefixFolded = entry.getValue();

			if (Strings.startsWith(foldedPath, prefixFolded, exactMatch)) {
				// a full match of a folded path that is longer than the original leaves out its last character
				int countReplaced;
				if (foldedPath.length() > path.length() && foldedPath.length() == prefixFolded.length()) {
					countReplaced = path.length() - 1;
				} else {
					countReplaced = path.length();
				}
				// The whole replacement is consumed. For example, a home of "/home/u" and path
				// "/home/u/a" give "~" + "/a".
				int matchedLength = Math.min(prefixFolded.length(), countReplaced);

				// The strict less-than keeps the earliest mapping on ties, and a match that
				// removes nothing never beats the unchanged path.
				int resultingLength = countReplaced - matchedLength;
				if (resultingLength < bestLength) {
					bestLength = resultingLength;
					// The kept tail comes from the original path, so its own separators survive.
					best = prefix + path.substring(matchedLength, countReplaced);
				}
			}
		}

		return best;
	}

	@NotNull
	private String normalizeSeparators(@NotNull String s) {
		return s.replace('\\', '/');
	}

}
