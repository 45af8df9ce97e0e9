/*
 * Holds two ordered lists of regular expressions read from the refmapping section of a
 * repository's git config: group patterns, whose match index identifies a ref group, and single
 * patterns. load and save convert between the config strings and the pattern lists through
 * parsePatterns and patternsToString, which escape commas inside patterns. matchGroup reports the
 * first matching group pattern with its index, while matchesSingle only says whether any single
 * pattern matches.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefMapping {

	/**
	 * Used when the config has no refmapping section; no ref matches either list.
	 */
	public static final RefMapping EMPTY = new RefMapping(Collections.emptyList(), Collections.emptyList());

	private static final Logger LOG = LoggerFactory.getLogger("bravarix.ref.mapping");

	/**
	 * Pattern does not define equality, so the lists are compared by their pattern strings, in
	 * order.
	 */
	public static boolean sameMappings(@NotNull RefMapping m1, @NotNull RefMapping m2) {
		return Objects.equals(toPatternStrings(m1.groups), toPatternStrings(m2.groups))
				&& Objects.equals(toPatternStrings(m1.singles), toPatternStrings(m2.singles));
	}

	@NotNull
	public static RefMapping load(@NotNull GitRepo srcRepo) throws UserException {
		StoredConfig config = srcRepo.getConfig();
		RefMapping refMapping;
		// A missing key yields null from getString, which parses to an empty list.
		if (config.getSections().contains("refmapping")) {
			String groupsStr = config.getString("refmapping", null, "groups");
			String singlesStr = config.getString("refmapping", null, "singles");

			refMapping = new RefMapping(parsePatternsOrEmpty(groupsStr), parsePatternsOrEmpty(singlesStr));
		} else {
			refMapping = RefMapping.EMPTY;
		}
		return refMapping;
	}

	public static void save(@NotNull GitRepo srcRepo, @NotNull RefMapping refMapping) throws UserException {
		try {
			StoredConfig config = srcRepo.getConfig();
			config.setString("refmapping", null, "groups", patternsToString(refMapping.groups));
			config.setString("refmapping", null, "singles", patternsToString(refMapping.singles));
			config.save();
		} catch (IOException e) {
			throw new UserException(e);
		}
	}

	public static RefMapping of(List<Pattern> groups, List<Pattern> singles) {
		return new RefMapping(groups, singles);
	}

	/**
	 * Joins the patterns with a comma; a comma inside a pattern is escaped with a backslash.
	 */
	public static String patternsToString(@NotNull List<Pattern> patterns) {
		return patterns
				.stream()
				.map(p -> p.pattern().replace(",", "\\,"))
				.collect(Collectors.joining(","));
	}

	@NotNull
	public static List<Pattern> parsePatterns(@Nullable String str) throws IOException {
		if (str == null || str.isEmpty()) {
			return Collections.emptyList();
		}
		List<Pattern> patterns = new ArrayList<>();
		// Split only at commas that are not escaped.
		String[] list = str.split("(?<!\\\\),", -1);
		for (String s : list) {
			// Surrounding whitespace is trimmed, so spaces after a comma do not become part of a
			// pattern.
			s = s.replace("\\,", ",").trim();
			Pattern pattern;
			try {
				pattern = Pattern.compile(s);
			} catch (PatternSyntaxException e) {
				throw new IOException(e);
			}
			patterns.add(pattern);
		}
		return patterns;
	}

	@NotNull
	public static List<Pattern> parsePatternsOrEmpty(@Nullable String groupsStr) {
		List<Pattern> groups;
		try {
			groups = parsePatterns(groupsStr);
		} catch (IOException e) {
			LOG.e("Invalid refmapping group pattern '" + groupsStr + "': " + e.getMessage());
			groups = Collections.emptyList();
		}
		return groups;
	}

	private final List<Pattern> groups;
	private final List<Pattern> singles;

	private RefMapping(List<Pattern> groups, List<Pattern> singles) {
		this.groups = groups;
		this.singles = singles;
	}

	@NotNull
	public Pattern getPattern(int groupIndex) {
		return groups.get(groupIndex);
	}

	@Nullable
	public SelectionResult matchGroup(@NotNull NamedRef r) {
		return findMatch(r, groups);
	}

	public boolean matchesSingle(@NotNull NamedRef r) {
		return findMatch(r, singles) != null;
	}

	public List<Pattern> getGroups() {
		return Collections.unmodifiableList(groups);
	}

	public List<Pattern> getSingles() {
		return Collections.unmodifiableList(singles);
	}

	private static List<String> toPatternStrings(@NotNull List<Pattern> mapping) {
		return mapping.stream().map(p -> p.pattern()).collect(Collectors.toList());
	}

	/**
	 * Patterns are tried in list order and the first full-name match wins, so earlier patterns
	 * take precedence over later ones that also match.
	 */
	@Nullable
	private static SelectionResult findMatch(@NotNull NamedRef r, @NotNull List<Pattern> patterns) {
		for (int i = 0; i < patterns.size(); i++) {
			Pattern group = patterns.get(i);
			if (RefGroup.matches(r, group)) {
				return new SelectionResult(group, i);
			}
		}
		return null;
	}
}
