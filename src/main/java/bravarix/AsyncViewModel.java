package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Details of a selection, worked out later on the GUI thread ({@link #refresh}): a heading (commit and author in
 * the repository's colour), the author's avatar, and the commit's path, date, parent and message. Until something
 * is selected it shows the empty text.
 */
public abstract class AsyncViewModel {
	private final AvatarCache avatars;
	private final Storage storage;
	private final Scheduler scheduler;
	private final String emptyText;
	/**
	 * The controls stay null until createControl runs; the scheduled refresh returns early until
	 * then.
	 */
	private Composite control;
	private Label avatar;
	private Label heading;
	private Label status;
	private Label details;
	private AvatarBinding binding;

	protected AsyncViewModel(@NotNull AvatarCache avatars, @NotNull Storage storage, @NotNull Scheduler scheduler, @NotNull String emptyText) {
		this.avatars = avatars;
		this.storage = storage;
		this.scheduler = scheduler;
		this.emptyText = emptyText;
	}

	@NotNull
	public Control createControl(@NotNull Composite parent) {
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(2, false));
		avatar = new Label(control, SWT.NONE);
		// The avatar spans three rows, beside the heading, status and details.
		avatar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 3));
		heading = new Label(control, SWT.NONE);
		status = new Label(control, SWT.NONE);
		details = new Label(control, SWT.WRAP);
		for (Label label : new Label[] {heading, status, details}) {
			label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		}
		details.setText(emptyText);
		binding = avatars.bind(avatar, icon -> {
			avatar.setImage(icon.image);
			avatar.setToolTipText(icon.url);
			control.layout();
		});
		// The view starts with no author, as applyBlame does when nothing is selected.
		binding.requestIcon(null);
		refresh();
		return control;
	}

	/** Works the details out again soon; repeated calls before then join into one. */
	public void refresh() {
		scheduler.schedule(() -> {
			// A task scheduled before createControl or after disposal shows nothing.
			if (control == null || control.isDisposed()) {
				return;
			}
			// Passing false for force yields null for an unchanged selection, so the labels stay
			// as they are.
			final DetailsHeading labels = computeBlame(new ComputeMonitor() {
				@Override
				public void setTask(@NotNull String task) {
					status.setText(task);
				}

				@Override
				public void setProgress(int progress) {
					// The progress shows only in the tooltip, for example "42%".
					status.setToolTipText(progress + "%");
				}
			}, false);
			if (labels != null) {
				// Without a commit, the heading is blank.
				heading.setText(labels.commit != null ? labels.commit + "  " + labels.author : "");
				heading.setForeground(new Color(labels.color.getRgb()));
				control.layout();
			}
		});
	}

	/** Works out the details of the selection; null when nothing changed since the last time. */
	@Nullable
	protected abstract DetailsHeading computeBlame(@NotNull ComputeMonitor monitor, boolean force);

	/** Shows the commit of a file, and asks for its author's avatar; with nulls it shows the empty text. */
	protected void applyBlame(@Nullable TreePath path, @Nullable GitObjectId tree, @Nullable GitObjectId parent, @Nullable Revision commit,
			@NotNull ComputeMonitor monitor) {
		// A missing path or commit shows the empty text, whatever tree and parent are.
		if (path == null || commit == null) {
			details.setText(emptyText);
			binding.requestIcon(null);
			return;
		}
		// This gives, for example, "src/A.java", the date, "Parent: <id>" (only when there is a
		// parent), a blank line, then the trimmed message.
		details.setText(path.getPath() + "\n" + storage.getFormats().getDateFormat().format(commit.getAuthorDate())
				+ (parent != null ? "\nParent: " + GitObjectIds.format(parent) : "") + "\n\n" + commit.getMessage().trim());
		binding.requestIcon(commit.getAuthor().getEmailAddress());
	}
}
