/*
 * Rewrites every run of digits in a text as an integer with English digit grouping and leaves the
 * other characters as they are.
 */
package bravarix;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the numbers in a text with digit grouping, as "1,234 hunks processed".
 */
public final class NumberText {
	private static final Pattern NUMBER = Pattern.compile("\\d+");

	private NumberText() {
	}

	@NotNull
	public static String format(@NotNull String text) {
		final Matcher matcher = NUMBER.matcher(text);
		final StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			// Each run is parsed as a long, so "1234" becomes "1,234" and "007" becomes "7".
			matcher.appendReplacement(result, NumberFormat.getIntegerInstance(Locale.ENGLISH).format(Long.parseLong(matcher.group())));
		}
		return matcher.appendTail(result).toString();
	}
}
