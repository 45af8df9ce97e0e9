/*
 * Renders an origin node as styled description text and never produces a tooltip. describeOrigin
 * uses the first source that is present, in this order: a line match from the origin candidate, an
 * exclusion error, a plain explanation, and finally a fixed phrase for the node's kind. If none
 * applies it appends nothing.
 */
package bravarix;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OriginTextRenderer extends TextRenderer<OriginNode> {
	/**
	 * The locale is fixed to English, so the decimal separator is always a dot.
	 */
	private static final DecimalFormat ONE_DECIMAL =
			new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	private static final ThemeColor DARK_FOREGROUND =
			new ThemeColor("table.auxiliary.foregroundDark");
	private static final ThemeColor PLAIN_STYLE =
			new ThemeColor(ColorFactory.TEXT_FOREGROUND);

	@Nullable
	public Tooltip getTooltip(@NotNull OriginNode origin, @NotNull RenderContext renderState) {
		// No tooltip
		return null;
	}

	public void describeOrigin(@NotNull OriginNode origin, @NotNull RenderContext renderState, @NotNull StyledTextBuilder description) {
		OriginCandidate candidate = origin.getOrigin();
		LinesMatch change = candidate != null ? candidate.getLinesMatch() : null;
		OriginError exclusion = origin.getExclusion();
		String explanation = origin.getExplanation();
		OriginKind kind = origin.getKind();
		if (change != null) {
			BlockRange target = change.getOriginal();
			BlockRange previous = change.getPrevious();

			if (change.getScore() != null) {
				double ratio = change.getScore().doubleValue();
				// The score is a fraction, so 0.8734 is shown as "87.3%".
				description.append(ONE_DECIMAL.format(ratio * 100) + "%");

				// Start and end are shifted to 1-based numbers, but the count stays the same:
				// start 4 and end 6 give 3, rendered as "3 origin lines".
				int lineStart = target.getStart() + 1;
				int lineEnd = target.getEnd() + 1;

				description.appendStyled(" similarity for ", DARK_FOREGROUND);
				int nLines = lineEnd - lineStart + 1;
				description.append(String.valueOf(nLines));
				description.appendStyled(" origin ", DARK_FOREGROUND);
				description.appendStyled(nLines > 1 ? "lines" : "line", DARK_FOREGROUND);
				TreePath targetBundle = target.getResource();
				TreePath originBundle = previous.getResource();
				// The origin resource is named only when it differs from the target's resource.
				if (!Objects.equals(targetBundle, originBundle)) {
					description.appendStyled(" of ", DARK_FOREGROUND);
					ResourceFormatter.appendTo(originBundle, description);
				}
			} else {
				int lineStart = target.getStart();
				int lineEnd = target.getEnd();
				// Without a score, the match's own kind decides the text. Creation comes first.
				// Next, a non-empty range that is not an addition reports the size of the previous
				// range. Anything else is reported as added lines.
				if (change.getKind() == OriginKind.CREATION) {
					description.appendStyled(lineEnd - lineStart + 1 > 1 ? "Lines have" : "Line has", DARK_FOREGROUND);
					description.appendStyled(" been introduced in this commit", DARK_FOREGROUND);
				} else if (lineStart <= lineEnd && !change.isAddition()) {
					description.append("Lines have been modified");

					description.appendStyled(" from ", DARK_FOREGROUND);
					int nLines = previous.getEnd() - previous.getStart() + 1;
					description.append(String.valueOf(nLines));
					description.appendStyled(" previous ", DARK_FOREGROUND);
					description.appendStyled(nLines > 1 ? "lines" : "line", DARK_FOREGROUND);
				} else {
					description.append("Lines have been added");
				}
			}
		} else if (exclusion != null) {
			// The exclusion text names the origin source and the reason, styled as a warning.
			description.appendStyled("Origins from '" + exclusion.getOriginSource().getName() + "' omitted: " + exclusion.getReason(), TextStyles.WARNING);
		} else if (explanation != null) {
			description.appendStyled(explanation, PLAIN_STYLE);
		} else if (kind == OriginKind.SIMILARITY) {
			description.appendBold("Moved");
			description.appendStyled(" over from somewhere else", DARK_FOREGROUND);
		} else if (kind == OriginKind.IN_PLACE) {
			description.appendBold("Changed in-place");
			description.appendStyled(", as 'git diff' sees it", DARK_FOREGROUND);
		} else if (kind == OriginKind.CREATION) {
			description.appendBold("Appeared here");
			description.appendStyled(" for the first time", DARK_FOREGROUND);
		}
	}
}
