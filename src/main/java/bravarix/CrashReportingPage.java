/*
 * Settings page asking whether crash footprints may be sent automatically. showIfNeeded decides
 * from the app-wide enabled flag and the stored answer whether to show the dialog at all. The page
 * shows one option panel, initialised from the stored acceptance, and writes the choice back in
 * saveSettings. With the preview flag set, unchecking the box shows a warning, and saving records
 * acceptance whatever the box says.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CrashReportingPage extends SettingsPageBase
{
	public static String getPageTitle()
	{
		return "Crash Reporting";
	}

	public static String getFootprintDescription()
	{
		return "A sample 'crash footprint' can be found in the [http://www.vendor.example/doc/display/DG/Bug+Reports#crash-footprints documentation].";
	}

	public static String getPageDescription()
	{
		return "Please help to improve BravaRix's quality by automatically sending 'crash footprints' which do not contain any sensitive information. You can change this option later in the preferences.";
	}

	private final SettingsPanel footprintOption;

	final CrashSettings reportingSettings;

	private final boolean previewBuild;

	/**
	 * Returns true without a prompt when nothing needs asking, otherwise the result of show(). For
	 * example, with the app setting enabled and acceptance stored, it returns true at once. With
	 * the setting disabled, only whether the user was asked matters.
	 */
	public static boolean showIfNeeded(CrashSettings reportingSettings)
	{
		// When the setting is enabled, the prompt appears only until accepted; otherwise it
		// appears only until the user was asked.
		if (AppSettings.getInstance().isEnabled()) {
			if (reportingSettings.isAccepted()) return true;
			// The true passed here becomes the page's preview flag, so saving from this path
			// always stores acceptance.
			return new CrashReportingDialog(true, reportingSettings).show();
		}
		if (reportingSettings.wasAsked()) return true;
		return new CrashReportingDialog(false, reportingSettings).show();
	}

	CrashReportingPage(boolean previewBuild, CrashSettings reportingSettings, ActionListener actions)
	{
		super(2144, "dgBugReportSettings", getPageTitle(), getPageDescription(), actions);
		this.previewBuild = previewBuild;
		this.reportingSettings = reportingSettings;
		footprintOption = new SettingsPanel("", getFootprintDescription(), reportingSettings.isAccepted());
		setProduct(Product.getCurrent());
		getButtonBar().setLabel("Exit");
	}

	@Override
	@NotNull
	protected Control createContents(@NotNull Composite parent)
	{
		final Control panel = footprintOption.createContents(parent);
		footprintOption.addListener(new FootprintListener(this));
		footprintOption.setButtonGroup(ButtonCallback.createDefault());

		if (previewBuild) {
			final CheckBox preview = footprintOption.getCheckBox();
			// The warning is set on every change and cleared with null whenever the box is checked
			// again.
			preview.setOnChange(value -> setWarning(preview.isChecked() ? null : "Sending 'crash footprints' is required for preview builds, because their main purposes is to get as much as possible bugs reported and fixed before release."));
		}
		return panel;
	}

	@Override
	protected void saveSettings()
	{
		// Preview builds store acceptance even if the box was unchecked; other builds let the
		// panel copy its state into the settings.
		if (previewBuild) {
			reportingSettings.setAccepted(true);
		} else {
			footprintOption.setSettings(reportingSettings);
		}
		super.saveSettings();
	}
}
