/*
 * Shows per-line history in a table built by createTable and fed from a LineHistoryModel through
 * updateFromModel. An update is skipped when the model's source key and revision id match the last
 * ones shown. Otherwise it pushes lines and origins into the view and the table, invalidates
 * cached images and refreshes. If lines, origins or the revision are missing, the view is marked
 * as having no content and is given empty data, and the last key and revision are left unchanged.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class LineHistoryView extends HistoryView<LineItem> {
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.blame");

	public static LineHistoryView create(Composite parent, LineHistoryModel model, EditorArea textArea) {
		return new LineHistoryView(parent, model, textArea);
	}

	final LineHistoryModel model;

	private LineHistoryView(
			Composite parent, LineHistoryModel model, EditorArea textArea) {
		super(parent.getDisplay());

		initialize(parent, new BlameModelAdapter(this, parent, model), textArea);

		this.model = model;
	}

	@NotNull
	@Override
	protected TableControl createTable(@NotNull Composite parent, @NotNull ImageCache imageCache) {
		historyTable = new BlameTable(this, parent, imageCache);
		return historyTable;
	}

	@Override
	protected boolean hasContent(@NotNull LineItem row) {
		// A row counts as content when it has an origin or is modified.
		return row.getOrigin() != null || row.isModified();
	}

	@Override
	public void onDispose() {

	}

	public void setHighlight(Column column) {
		historyTable.setHighlightColumn(column);
	}

	private HistoryTable historyTable;
	private long lastRevisionId;
	private SourceKey lastSourceKey;

	public void updateFromModel(LineHistoryModel model) {
		LineHistoryModel.Revision revision = model.getRevision();
		if (Objects.equals(model.getSourceKey(), lastSourceKey)) {
			if (revision != null && revision.getId() == lastRevisionId) {
				// Model was not updated
				return;
			}
		}
		LOG.debug("Updating line history from model");
		ImageCache imageCache = getImageCache();
		List lines = model.getLines();
		List origins = model.getOrigins();
		if (lines == null || origins == null || revision == null) {
			setContentAvailable(false);
			setData(new ArrayList<>(), new ArrayList<>());
		} else {
			setContentAvailable(true);
			setData(lines, origins);
			historyTable.setOrigins(origins, revision);
			imageCache.invalidate();
			refresh();
			lastSourceKey = model.getSourceKey();
			lastRevisionId = revision.getId();
		}
	}
}
