/*
 * Builds a one-column composite with an optional help bar on top and a content composite filling
 * the rest, and returns both as an InlineHelpPanel.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

/**
 * Puts a help text (markup) above a view's content. The user closes it with "Hide"; the setting keeps it hidden.
 */
public final class InlineHelps {
	private InlineHelps() {
	}

	@NotNull
	public static InlineHelpPanel create(@NotNull Composite parent, @NotNull String markupHelp, @NotNull String settingKey,
			@NotNull Settings settings, @NotNull HelpService helpService) {
		final Composite control = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		// With no margins or spacing the panel looks like the content alone when there is no bar.
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		control.setLayout(layout);
		// The bar shows only while help is enabled and the view's setting isn't 0; a missing
		// setting counts as 1, so help shows until hidden.
		if (helpService.isInlineHelpEnabled() && settings.getInt(settingKey, 1) != 0) {
			final Composite bar = new Composite(control, SWT.NONE);
			bar.setLayout(new GridLayout(2, false));
			bar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			LabelFactory.createHint(markupHelp, parent.getFont(), 300, bar, Styles.DEFAULT)
					.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			final Link hide = new Link(bar, SWT.NONE);
			hide.setText("<a>Hide</a>");
			// Storing 0 keeps later panels with this key bar-less; disposing the bar and laying
			// out again gives its space to the content.
			hide.addListener(SWT.Selection, event -> {
				settings.setInt(settingKey, 0);
				bar.dispose();
				control.layout(true, true);
			});
		}
		// Made after the bar, so it sits below it in the grid.
		final Composite content = new Composite(control, SWT.NONE);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return new InlineHelpPanel(control, content);
	}
}
