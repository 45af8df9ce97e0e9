/*
 * Builds a modal, resizable settings dialog with three tabbed pages. The crash reporting page is
 * created in the constructor from the current settings, and its controls are added later by
 * createControl. Clear Cache acts as soon as it is clicked. Pressing OK runs saveSettings, which
 * saves only the crash reporting page.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Tools|Preferences: the pages of the program's settings, Crash Reporting, Avatars (Clear Cache) and Account; OK saves them.
 */
public final class PreferencesDialog extends BaseDialog
{
	private final ActionListener actions;
	private final CrashReportingPage crashPage;

	private PreferencesDialog(@NotNull ActionListener actions)
	{
		super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE, "preferences", "Preferences", "The settings of " + Product.getName() + ".", actions);
		this.actions = actions;
		// The page is built here, not in createControl, so that saveSettings can reach the same
		// page object.
		crashPage = new CrashReportingPage(AppSettings.getInstance().isEnabled(), new CrashSettings(), actions);
	}

	/** The menu's action that opens the dialog over the window. */
	@NotNull
	public static Action createAction(@NotNull ActionListener actions)
	{
		final Action open = new Action()
		{
			@Override
			protected void execute()
			{
				// Each run of the action opens a fresh dialog, so the crash page always starts
				// from the current settings.
				new PreferencesDialog(actions).show(new ActionTask()
				{
				});
			}
		};
		open.setText("Preferences...");
		return open;
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull Composite parent)
	{
		final TabFolderWrapper pages = TabFolderWrapper.create(parent);
		final Composite crash = addPage(pages, CrashReportingPage.getPageTitle());
		final Label description = new Label(crash, SWT.WRAP);
		description.setText(CrashReportingPage.getPageDescription());
		description.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		((GridData)description.getLayoutData()).widthHint = 480;
		crashPage.createContents(crash);
		final Button clear = new Button(addPage(pages, "Avatars"), SWT.PUSH);
		clear.setText("Clear Cache");
		// The caches are cleared at once, whether the dialog then ends with OK or is cancelled.
		clear.addListener(SWT.Selection, event -> AvatarCache.clearCaches());
		new AccountSection(LicenseProvider.STORED, actions).build(addPage(pages, "Account")).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		return pages.getControl();
	}

	/**
	 * Each page gets a GridLayout, which the GridData set on its children needs.
	 */
	private static Composite addPage(TabFolderWrapper pages, String title)
	{
		final Composite page = pages.addPage(title);
		page.setLayout(new GridLayout());
		return page;
	}

	@Override
	protected void saveSettings()
	{
		crashPage.saveSettings();
	}
}
