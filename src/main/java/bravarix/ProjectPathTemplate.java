package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Expands "%PROJECT%" once per known project. With a null project list there is a single
 * unexpanded entry, and an empty list yields no entries.
 */
public final class ProjectPathTemplate {
	private final String template;
	private final List<String> projects;

	private final List<RefSpec> entries;

	public ProjectPathTemplate(
			@NotNull String template, @NotNull String highlightedTreeId,
			@Nullable String startCommit,
			@Nullable String endCommit,
			@Nullable String refName,
			@Nullable List<String> knownProjects) throws InvalidPatternException {
		this.template = template;
		this.projects = knownProjects;
		entries = new ArrayList<>();
		if (knownProjects == null) {
			entries.add(new RefSpec(template,
					highlightedTreeId, startCommit, endCommit, refName));
		} else {
			for (String project : knownProjects) {
				// The highlighted tree id is always non-null; the other three fields are replaced
				// only when they are present.
				String resolvedTemplate = this.template.replace("%PROJECT%", project);
				String resolvedHighlightedTreeId = highlightedTreeId.replace("%PROJECT%", project);
				String resolvedStartCommit = startCommit != null ? startCommit.replace("%PROJECT%", project) : null;
				String resolvedEndCommit = endCommit != null ? endCommit.replace("%PROJECT%", project) : null;
				String resolvedRefName = refName != null ? refName.replace("%PROJECT%", project) : null;
				entries.add(new RefSpec(resolvedTemplate,
						resolvedHighlightedTreeId, resolvedStartCommit, resolvedEndCommit, resolvedRefName));
			}
		}
	}

	public List<RefSpec> getEntries() {
		return entries;
	}
}
