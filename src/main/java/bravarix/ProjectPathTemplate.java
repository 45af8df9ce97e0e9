/*
 * Expands a path template and its pattern fields into PatternSpec entries. It makes one entry as
 * given, or one entry per known project with "%PROJECT%" replaced by the project.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectPathTemplate {
	private final String template;
	private final List<String> projects;

	private final List<PatternSpec> entries;

	public ProjectPathTemplate(
			@NotNull String template, @NotNull String spec,
			@Nullable String exclude,
			@Nullable String include,
			@Nullable String label,
			@Nullable List<String> knownProjects) throws InvalidPatternException {
		this.template = template;
		this.projects = knownProjects;
		entries = new ArrayList<>();
		// A null project list yields one entry with the values unchanged, while an empty list
		// yields no entries. For template "src/%PROJECT%" and projects a and b, the templates
		// become "src/a" and "src/b".
		if (knownProjects == null) {
			entries.add(new PatternSpec(template,
					spec, exclude, include, label));
		} else {
			for (String project : knownProjects) {
				// The spec is always non-null; the other three fields are replaced
				// only when they are present.
				String resolvedTemplate = this.template.replace("%PROJECT%", project);
				String resolvedSpec = spec.replace("%PROJECT%", project);
				String resolvedExclude = exclude != null ? exclude.replace("%PROJECT%", project) : null;
				String resolvedInclude = include != null ? include.replace("%PROJECT%", project) : null;
				String resolvedLabel = label != null ? label.replace("%PROJECT%", project) : null;
				entries.add(new PatternSpec(resolvedTemplate,
						resolvedSpec, resolvedExclude, resolvedInclude, resolvedLabel));
			}
		}
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<PatternSpec> getEntries() {
		return entries;
	}
}
