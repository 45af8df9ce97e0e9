package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The proposals computed for a text: they replace the text from offset to the caret; prefix is that text and
 * filterText the part of it the shown proposals must start with.
 */
public final class ProposalRequest
{
	/**
	 * The replaced range runs from offset to the caret, so it is prefix.length() chars long.
	 */
	final int offset;
	final String prefix;
	final String filterText;
	/**
	 * The list is kept as given, not copied.
	 */
	final List<Proposal> proposals;

	public ProposalRequest(int offset, @NotNull String prefix, @NotNull String filterText, @NotNull List<Proposal> proposals)
	{
		this.offset = offset;
		this.prefix = prefix;
		this.filterText = filterText;
		this.proposals = proposals;
	}
}
