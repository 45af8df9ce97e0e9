package bravarix;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the proposals whose text starts with the filter text, ignoring case.
 */
public final class ProposalFilter
{
	private final String filterText;

	public ProposalFilter(@NotNull String filterText)
	{
		// Lowercased once here rather than per proposal; Locale.ROOT gives the same result in
		// every locale.
		this.filterText = filterText.toLowerCase(Locale.ROOT);
	}

	public boolean matches(@NotNull Proposal proposal)
	{
		return proposal.getText().toLowerCase(Locale.ROOT).startsWith(filterText);
	}
}
