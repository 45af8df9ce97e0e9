package bravarix;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame view's side of the view model: the shown file's lines, one {@link LineItem} per line, and the selected
 * line. Each data change of the view model makes a new revision and tells the listeners.
 */
public final class LineHistoryModel {
	private final ViewModel model;
	private final List<Runnable> listeners = new ArrayList<>();
	/**
	 * Counts data changes since construction. It starts at 0 and only grows.
	 */
	private long revision;

	public LineHistoryModel(@NotNull ViewModel model) {
		this.model = model;
		// The revision goes up before the listeners run, so a listener calling getRevision already
		// sees the new id.
		model.getListeners().subscribe(topics -> {
			revision++;
			listeners.forEach(Runnable::run);
		}, "model-data-changed");
	}

	public void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	/** Null while the model holds no blame. */
	@Nullable
	public Revision getRevision() {
		// Each call makes a new Revision object, so compare ids, not objects.
		return model.getBlameLineInfos() != null ? new Revision(revision) : null;
	}

	@NotNull
	public SourceKey getSourceKey() {
		// The blamed line's path and ref name the shown source. The view rebuilds when they
		// change.
		return new SourceKey(model.getBlameLine().getPath(), model.getBlameLine().getRef());
	}

	/** The text of the lines. */
	@Nullable
	public List<String> getLines() {
		final List<TextLine> lines = model.getBlameLineSources();
		return lines != null ? EditorArea.decode(lines, model.getCharsetOrDefault()) : null;
	}

	/** One item per line. */
	@Nullable
	public List<LineItem> getOrigins() {
		final List<BlameLineInfo> infos = model.getBlameLineInfos();
		if (infos == null) {
			return null;
		}
		// Exactly one item per blame line info, in the same order, so row i is line i.
		final List<LineItem> items = new ArrayList<>(infos.size());
		for (BlameLineInfo info : infos) {
			items.add(new LineItem(info));
		}
		return items;
	}

	@Nullable
	public Integer getSelectedLine() {
		return model.getBlameLine().getLine();
	}

	public void select(int line) {
		model.setBlameLineIndex(line);
	}

	@NotNull
	public String formatDate(@NotNull Date date) {
		return model.getOptions().getFormats().getDateFormat().format(date);
	}

	/** A state of the model's data; a later change has a greater id. */
	public static final class Revision {
		private final long id;

		Revision(long id) {
			this.id = id;
		}

		public long getId() {
			return id;
		}
	}
}
