/*
 * Modal dialog for editing a repository's ref-group and single-ref regex patterns. Both public
 * entry points load the RefMapping on a background task through the repository pool. They then
 * hand it to the UI dispatcher, which opens the dialog through the private openDialog; a
 * UserException during loading is reported in an error dialog instead. The fields hold parsed
 * pattern lists: createContents renders them as text, validate reparses edited text, and
 * saveSettings stores the parsed result back. SaveConfigurationAction later reads groupPatterns,
 * singlePatterns and dontShowAgainChecked from the dialog.
 */
package bravarix;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigureRefGroupsDialog extends ConfigDialogBase implements Validator
{
	private final boolean offerDontShowAgain;

	private CheckBox dontShowAgainBox;

	List groupPatterns;

	List singlePatterns;

	boolean dontShowAgainChecked;

	private PatternField groupPatternsField;

	private PatternField singlePatternsField;

	/**
	 * Entry for the automatic prompt. It returns at once when the don't-show-again preference is
	 * set, and also when the loaded mapping is not the RefMapping.EMPTY instance. Passing the
	 * preferences on makes the dialog offer the don't-show-again check box.
	 */
	public static void openIfNotSuppressed(@NotNull RepoPath repoPath, @NotNull RepositoryPool pool, @NotNull ViewModel model, @NotNull PreferenceStore preferences, @NotNull ErrorHandler errorHandler, @NotNull TaskRunner taskRunner, @NotNull UiDispatcher uiDispatcher)
	{
		if (preferences.getBoolean("refmapping.config.dontShowAgain", false)) return;
		taskRunner.execute(() -> {
			try {
				final RefMapping mappings;
				final GitRepository repo = pool.open(repoPath.getPath());
				// The pooled repository is released in finally, even when loading the mapping
				// throws.
				try {
					mappings = RefMapping.load(repo.getRepository());
				} finally {
					repo.release();
				}
				// Only prompt while the repository has no ref mapping configured yet.
				if (mappings != RefMapping.EMPTY) return;

				// Only the loaded mapping crosses from the background task to the dispatcher,
				// where the dialog is created.
				uiDispatcher.dispatch(actions -> openDialog(repoPath, pool, mappings, preferences, model, taskRunner, actions, errorHandler));
			} catch (UserException e) {
				uiDispatcher.dispatch(actions -> ErrorDialogs.report(e, false, actions));
			}
		});
	}

	/**
	 * Entry for explicit configuration: it opens whatever mapping is stored and passes null
	 * preferences, so no don't-show-again box is shown and none is saved.
	 */
	public static void openDialog(@NotNull RepoPath repoPath, @NotNull RepositoryPool pool, ViewModel model, @NotNull ErrorHandler errorHandler, @NotNull TaskRunner taskRunner, @NotNull UiDispatcher uiDispatcher)
	{
		taskRunner.execute(() -> {
			try {
				final RefMapping mappings;
				final GitRepository repo = pool.open(repoPath.getPath());
				try {
					mappings = RefMapping.load(repo.getRepository());
				} finally {
					repo.release();
				}

				uiDispatcher.dispatch(actions -> openDialog(repoPath, pool, mappings, null, model, taskRunner, actions, errorHandler));
			} catch (UserException e) {
				uiDispatcher.dispatch(actions -> ErrorDialogs.report(e, false, actions));
			}
		});
	}

	/**
	 * enableDontShowAgain decides whether createContents adds the check box.
	 */
	private ConfigureRefGroupsDialog(List groupPatterns, List singlePatterns, boolean enableDontShowAgain, @NotNull ActionListener actions)
	{
		super(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE, "dgRegMapperGroupConfig", "Configure patterns for grouping branches and tags of this repository", "Branches and tags matched by Ref-Groups will be displayed in the Navigation graph.", actions);
		this.groupPatterns = groupPatterns;
		this.singlePatterns = singlePatterns;
		offerDontShowAgain = enableDontShowAgain;
		setTitle("Configure Ref-Groups");
	}

	@Override
	public void validate(@NotNull final ValidatedEditor editor) throws ValidationException
	{
		if (editor == groupPatternsField) {
			validatePatterns(groupPatternsField);
		} else if (editor == singlePatternsField) {
			validatePatterns(singlePatternsField);
		} else {
			throw new ActionNotFoundException();
		}
	}

	@Override
	protected void saveSettings()
	{
		// Replaces the lists with those parsed from the fields' current text; these are the values
		// SaveConfigurationAction reads after the dialog closes.
		groupPatterns = RefMapping.parsePatternsOrEmpty(groupPatternsField.getText());
		singlePatterns = RefMapping.parsePatternsOrEmpty(singlePatternsField.getText());
		super.saveSettings();
	}

	@Override
	protected void buttonPressed(int code)
	{
		// The check box state is captured on any button press, before the base class handles it.
		// The flag is only ever set, never cleared. The box is null when it was not offered.
		if (dontShowAgainBox != null && dontShowAgainBox.isChecked()) dontShowAgainChecked = true;
		super.buttonPressed(code);
	}

	@Override
	@NotNull
	protected Control createContents(@NotNull Composite parent)
	{
		final Composite panel = PanelFactory.createPanel(parent);

		groupPatternsField = new PatternField("Group Patterns", false, panel);
		singlePatternsField = new PatternField("Single Patterns", false, panel);
		// The fields start from the current lists rendered back to text, so they show the stored
		// patterns.
		groupPatternsField.setText(RefMapping.patternsToString(groupPatterns));
		singlePatternsField.setText(RefMapping.patternsToString(singlePatterns));

		// The hint width scales with the display factor; for example, scale 2 gives 1200.
		int width = 600 * DisplayUtil.getScale(panel);
		final Control patternsHint1 = LabelFactory.createHint("Enter a comma-separated list of *regular expressions* which will be used to categorize refs into groups: when traversing the Log, every group will store only the most recently encountered ref. Once a Blame commit is encountered, the currently stored ref will be assigned to this commit. Patterns will be matched against the full ref-name, including the `refs`-prefix. For a matching ref, its name will be shortened to the last path-segment ('\\/'). You may add a /named regex capturing group/ called `name` to customize the name extraction. The order of groups matters. Example: `refs\\/tags\\/build(?<name>.\\*),refs\\/tags\\/\\\\d+\\\\.\\\\d+.\\*`", Context.getTheme().getFont(), width, panel, Styles.DEFAULT);
		final Control patternsHint2 = LabelFactory.createHint("Enter a comma-separated list of *regular expressions* matching single refs which should be preserved *after Group Patterns* have been applied. For example: `refs\\/remotes\\/origin\\/release-.\\*`", Context.getTheme().getFont(), width, panel, Styles.DEFAULT);

		GridLayoutBuilder builder = GridLayoutBuilder.create(panel);
		builder.beginLayout();
		builder.setSpacing();
		builder.setMargins();

		builder.add(groupPatternsField, builder.defaultFill(), 0);
		builder.nextRow();
		builder.add(patternsHint1, builder.defaultFill(), 0, 1, 3);

		builder.spacer();
		builder.add(singlePatternsField, builder.defaultFill(), 0);
		builder.nextRow();
		builder.add(patternsHint2, builder.defaultFill(), 0, 1, 3);

		// The check box exists only for the automatic prompt, so dontShowAgainBox stays null
		// otherwise.
		if (offerDontShowAgain) {
			builder.spacer();
			dontShowAgainBox = new CheckBox("Don't show again (you can always change the configuration using File|Configure Ref-Groups)", panel);
			builder.add(dontShowAgainBox, builder.defaultFill(), 0, 1, 3);
		}
		// Registering both fields with this validator routes their edits to validate and from
		// there to validatePatterns.
		getValidationRegistry().registerCheckingEditor(groupPatternsField, this);
		getValidationRegistry().registerCheckingEditor(singlePatternsField, this);
		return panel;
	}

	/**
	 * Null text counts as valid. Otherwise parsePatterns must succeed, and its IOException is
	 * turned into a ValidationException with a user-facing message.
	 */
	private void validatePatterns(PatternField field) throws ValidationException
	{
		final String content = field.getText();
		if (content == null) return;
		try {
			RefMapping.parsePatterns(content);
		} catch (IOException ex) {
			throw new ValidationException("Please enter a valid, comma-separated list of regular expressions.");
		}
	}

	/**
	 * Runs in the dispatcher callback, and Context.run reports failures through errorHandler. The
	 * dialog starts from the mapping's groups and singles. The save action gets the same
	 * preferences, which are null when the explicit entry opened the dialog.
	 */
	private static void openDialog(@NotNull RepoPath repoPath, @NotNull RepositoryPool pool, @NotNull RefMapping mappings, @Nullable PreferenceStore preferences, @NotNull ViewModel model, @NotNull TaskRunner taskRunner, @NotNull ActionListener actions, @NotNull ErrorHandler errorHandler)
	{
		Context.run(() -> {
			ConfigureRefGroupsDialog dialog = new ConfigureRefGroupsDialog(mappings.getGroups(), mappings.getSingles(), preferences != null, actions);
			dialog.execute(new SaveConfigurationAction(dialog, taskRunner, pool, repoPath, actions, model, errorHandler, preferences));
		}, errorHandler);
	}
}
