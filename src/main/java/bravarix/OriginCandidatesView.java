/*
 * Shows the origin candidates of the selected blame line as a grouped tree in one tab, and the
 * files changed in the origin commit as a table in an optional second tab. updateFromModel pulls
 * candidates, files and selections from the ViewModel and rebuilds both widgets only when
 * something changed. While it does, suppressUpdates is raised so that the widgets' own selection
 * events are not written back. A user selection in either widget pushes both current selections to
 * the model, and switching tabs sets the model's origin selection mode. createControl must run
 * before the other methods, since they use the widgets it creates.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OriginCandidatesView implements ModelView {
	private static final Logger log = LoggerFactory.getLogger("bravarix.commitfile");

	private final ViewModel model;
	private final Messages messages;
	private final Settings settings;
	private final HelpService helpService;
	/**
	 * Null until createControl runs, so the view counts as not disposed before that.
	 */
	private TreePanel originTree;
	// > 0 while the view itself changes the selection, so listeners must not write back to the model
	private int suppressUpdates;

	/**
	 * Copies of the model values last shown. updateFromModel compares against them to skip
	 * redundant rebuilds.
	 */
	private BlameLocation lineSelection;
	@Nullable private RepoRef commit;
	@Nullable private List candidates;
	@Nullable private List files;

	private Tab candidatesSection;
	/**
	 * Non-null only while the files tab is shown. The page in filesParent is built once and
	 * attached or detached through setFilesVisible.
	 */
	@Nullable private Tab filesSection;
	private TabFolderPanel tabFolder;
	private Composite filesParent;
	private ItemTable filesTable;

	public OriginCandidatesView(@NotNull ViewModel model, @NotNull Messages messages, @NotNull Settings settings, @NotNull HelpService helpService) {
		this.model = model;
		this.messages = messages;
		this.settings = settings;
		this.helpService = helpService;
	}

	@Override
	public boolean isDisposed() {
		return originTree != null && originTree.isDisposed();
	}

	public Control createControl(Composite parent) {
		tabFolder = TabFolderPanel.create(parent);
		// Tab index 0 is the candidates tab. Any other index selects file mode.
		tabFolder.addSelectionListener(folder -> {
			model.setOriginSelectionMode(tabFolder.getSelectionIndex() == 0 ? OriginSelectionMode.candidate: OriginSelectionMode.file);
		});
		candidatesSection = tabFolder.addTab("Origin Candidates");
		final InlineHelpPanel help = InlineHelps.create(candidatesSection.getComposite(), getCandidatesHelp(), "q.inlinehelp.originCandidatesView.visible", settings, helpService);
		originTree = TreePanelFactory.create(help.getContent(), true, new Point(200, 100), new OriginTextRenderer());
		originTree.setRootsVisible(false);
		// Ignored while the view changes the selection itself, so a rebuild does not overwrite the
		// model's choice.
		originTree.addSelectionListener(() -> {
			if (suppressUpdates > 0) {
				return;
			}
			applySelection();
		});

		final GridLayoutBuilder originsLayout = GridLayoutBuilder.create(help.getContent());
		originsLayout.noMargins();
		originsLayout.noSpacing();
		originsLayout.add(originTree.getControl(), 0, 0);

		SizeHints.setMinimumSize(help.getControl(), new Point(200, 100));

		// The files page content is built here, but no tab shows it until setFilesVisible(true).
		filesParent = tabFolder.createPage();
		final InlineHelpPanel filesHelp = InlineHelps.create(filesParent, getFilesHelp(), "q.inlinehelp.originFilessView.visible", settings, helpService);

		filesTable = new ItemTable(true, filesHelp.getContent());
		filesTable.setHeaderVisible(false);
		filesTable.addColumn(new FilePathColumn(), true, 600);
		final ChangeKindTexts changeKindTexts = new ChangeKindTexts();
		changeKindTexts.initialize();
		filesTable.addColumn(new FileChangeColumn(changeKindTexts), true, 150);
		filesTable.createColumns();
		filesTable.setMinimumSize(new Point(200, 100));
		filesTable.setHeaders(new ColumnHeader[] {
			new ColumnHeader("File", false),
		});
		filesTable.configure(messages.get("originFiles"));
		// Same guard as the tree: only user-made selections reach the model.
		filesTable.addSelectionListener(() -> {
			if (suppressUpdates > 0) {
				return;
			}
			applySelection();
		});

		final GridLayoutBuilder filesLayout = GridLayoutBuilder.create(filesHelp.getContent());
		filesLayout.noMargins();
		filesLayout.noSpacing();
		filesLayout.add(filesTable.getControl(), 0, 0);

		SizeHints.setMinimumSize(filesHelp.getControl(), new Point(200, 100));

		return tabFolder.getControl();
	}

	public void setFilesVisible(final boolean visible) {
		// Both branches check the current state, so repeated calls with the same value only
		// refresh the titles.
		if (visible && filesSection == null) {
			filesSection = tabFolder.showPage(filesParent);
		} else if (!visible && filesSection != null) {
			filesSection.dispose();
			filesSection = null;
		}
		updateTitles();
	}

	public void updateFromModel(ViewModel model) {
		Context.assertUiThread();
		// After disposal, model updates are dropped silently.
		if (originTree.isDisposed()) {
			return;
		}
		final BlameLocation newLineSelection = model.getLinesMatchKey();
		final RepoRef newCommit = model.getOriginCommit();
		final List newCandidates = model.getOriginCandidates();
		final List newFiles = model.getOriginCandidateFiles();
		// If the line, commit, candidates and files all match the cached values, the widgets are
		// left untouched and keep their selection.
		if (Objects.equals(newLineSelection, lineSelection) &&
				Objects.equals(newCommit, commit) &&
				CollectionUtil.sameElements(newCandidates, candidates) &&
				CollectionUtil.sameElements(newFiles, files)) {
			return; // unchanged
		}
		log.debug("Updating origin candidates view from model");
		lineSelection = newLineSelection;
		commit = newCommit;
		candidates = newCandidates;
		files = newFiles;

		// A counter rather than a flag. The finally block keeps it balanced even if a rebuild
		// throws, which would otherwise leave listeners muted for good.
		suppressUpdates++;
		try {
			updateCandidateTree(model);
			updateFilesTable(model);
		} finally {
			suppressUpdates--;
		}

		updateTitles();
	}

	public boolean hasFocus() {
		return originTree.getControl().isFocusControl() || filesTable.getTableControl().isFocusControl();
	}

	public void updateTitles() {
		// Titles cannot be set on disposed widgets, so this returns early.
		if (tabFolder.isDisposed() || filesSection != null && filesSection.getComposite().isDisposed()) {
			return;
		}
		// A non-negative progress means the search is still running. A count of 0 shows "(in
		// progress)", a positive count shows the number of hunks processed. The final titles below
		// are set only once progress is negative.
		final int progress = model.getOriginProgress();
		if (progress >= 0) {
			final String suffix;
			if (progress > 0) {
				suffix = " (" + NumberText.format(progress + " hunks processed") + ")";
			} else {
				suffix = " (in progress)";
			}
			candidatesSection.setTitle("Origin Candidates" + suffix);
			if (filesSection != null) {
				filesSection.setTitle("Files (in progress)");
			}
			return;
		}

		final BlameLocation selection = model.getLinesMatchKey();
		final RepoRef commit = selection.getRef();
		final RepoRef src = model.getOriginCommit();
		final Integer selectedSourceLine = selection.getLine();
		if (commit != null && src != null) {
			candidatesSection.setTitle("Origin Candidates for line " +
					(selectedSourceLine != null ? (selectedSourceLine + 1) + " " : "") +
					"of commit " + GitObjectIds.format(src.getCommit()));
		} else {
			candidatesSection.setTitle("Origin Candidates");
		}

		// Without a visible files tab there is no second title to set.
		if (filesSection == null) {
			return;
		}
		final RepoRef filesCommit = model.getOriginCommit();
		if (filesCommit != null) {
			filesSection.setTitle("Files changed in commit " + GitObjectIds.format(filesCommit.getCommit()));
		} else {
			filesSection.setTitle("Files");
		}
	}

	/**
	 * Sorts candidates into in-place, creation and similarity groups. Candidates with an error are
	 * listed as exclusions under the similarity group. Groups appear in the order in-place,
	 * creation, similarity, followed by an optional note. The node whose candidate is identical
	 * (==) to the model's selected candidate gets selected.
	 */
	private void updateCandidateTree(ViewModel model) {
		final RepoRef select = model.getOriginCommit();
		final List candidates = model.getOriginCandidates();
		// With no commit or no candidate list, the tree shows only an empty root.
		if (select == null || candidates == null) {
			originTree.setRoot(OriginNode.createRoot((GitObjectId)null));
			return;
		}
		final OriginCandidate selectedOrigin = model.getOriginCandidate();
		OriginCandidate unchanged = null;
		OriginCandidate added = null;
		final List<OriginCandidate> otherOrigins = new ArrayList<>();
		final Set<OriginError> excluded = new HashSet<>();
		for (OriginCandidate origin: (List<OriginCandidate>) candidates) {
			final LinesMatch match = origin.getLinesMatch();
			final OriginError error = origin.getError();
			// Exclusions go into a set, so equal ones appear once. They skip the match-kind
			// classification below.
			if (error != null) {
				excluded.add(error);
				continue;
			}
			// Every candidate that is not an exclusion must carry a match. If several are in-place or
			// creation candidates, only the last of each is kept.
			final OriginKind k = Assertions.assertNotNull(match).getKind();
			if (k == OriginKind.IN_PLACE) {
				unchanged = origin;
			} else if (k == OriginKind.CREATION) {
				added = origin;
			} else {
				Assertions.assertTrue(k == OriginKind.SIMILARITY);
				otherOrigins.add(origin);
			}
		}
		// The negated comparison sorts by descending score: scores 0.9 and 0.5 list the 0.9
		// candidate first.
		otherOrigins.sort((a, b) -> -Compare.compare(Assertions.assertNotNull(a.getLinesMatch()).getScore(), Assertions.assertNotNull(b.getLinesMatch()).getScore()));

		final GitObjectId srcId = select.getCommit();
		final OriginNode root = OriginNode.createRoot(srcId);
		OriginNode selectedItem = null;
		final OriginNode similarRoot = OriginNode.createGroup(srcId, OriginKind.SIMILARITY);
		final OriginNode unchangedRoot = OriginNode.createGroup(srcId, OriginKind.IN_PLACE);
		final OriginNode addedRoot = OriginNode.createGroup(srcId, OriginKind.CREATION);
		if (unchanged != null) {
			final OriginNode item = OriginNode.createCandidate(srcId, unchanged);
			unchangedRoot.addChild(item);
			root.addChild(unchangedRoot);
			// Compared by identity, so the model must hand back the same candidate instances it
			// supplied.
			if (selectedOrigin == unchanged) {
				selectedItem = item;
			}
		}
		if (added != null) {
			final OriginNode item = OriginNode.createCandidate(srcId, added);
			addedRoot.addChild(item);
			root.addChild(addedRoot);
			// An in-place match already found keeps priority for the selection.
			if (selectedItem == null && selectedOrigin == added) {
				selectedItem = item;
			}
		}
		// The similarity group is added only when it has entries. Exclusions come after the scored
		// candidates, ordered by source name.
		if (otherOrigins.size() > 0 || excluded.size() > 0) {
			for (OriginCandidate origin: otherOrigins) {
				final OriginNode item = OriginNode.createCandidate(srcId, origin);
				similarRoot.addChild(item);
				if (selectedOrigin == origin) {
					selectedItem = item;
				}
			}
			for (OriginError error: (List<OriginError>) CollectionUtil.sorted(excluded, (Comparator<OriginError>) (a, b) -> Compare.compare(a.getOriginSource().getName(), b.getOriginSource().getName()))) {
				similarRoot.addChild(OriginNode.createExclusion(srcId, error));
			}
			root.addChild(similarRoot);
		}
		final BlockRange range = model.getLineRange();
		// A multi-line block range adds a note that similarity results may be incomplete.
		if (range != null && !(range instanceof SingleLineRange)) {
			root.addChild(OriginNode.createMessage("Similarity detection was only performed for single lines, some results may be omitted (View|Extend Lines to Blocks)"));
		}
		originTree.setRoot(root);
		// Expands the root and each top-level group. Nodes deeper down stay collapsed.
		originTree.setExpanded(root, true);
		for (OriginNode n: (List<OriginNode>) root.getChildren()) {
			originTree.setExpanded(n, true);
		}
		if (selectedItem != null) {
			originTree.select(selectedItem);
		}
	}

	private void updateFilesTable(ViewModel model) {
		final List files = model.getOriginCandidateFiles();
		// Without a file list, the table is cleared.
		if (files == null) {
			filesTable.setItems(Collections.emptyList());
			return;
		}
		final FileRef selected = model.getOriginCandidateFile();
		filesTable.setItems(files);
		// The selection is set only when the model has a selected file.
		if (selected != null) {
			filesTable.setSelection(Collections.singleton(selected));
		}
	}

	/**
	 * Writes both selections each time, so a change in one widget also re-sends the other widget's
	 * current value.
	 */
	private void applySelection() {
		model.setOriginCandidate(getSelectedCandidate());
		model.setOriginCandidateFile((FileRef)filesTable.getSelectedItem());
	}

	@Nullable
	private OriginCandidate getSelectedCandidate() {
		// Returns the selected node's candidate, or null when nothing is selected.
		final OriginNode item = (OriginNode)originTree.getSelectedItem();
		return item != null ? item.getOrigin() : null;
	}

	@NotNull
	private static String getCandidatesHelp() {
		return "This view displays all /origin candidates/ for the selected line from the *Blame* view: If the selected line has not been modified\\/added in the *Blame* view commit itself, the *Appeared here* origin takes you to this commit." +
				" Otherwise, the *Changed in-place* entry shows the actual change." +
				" *Moved* entries denote possible moves." +
				" The selected origin candidate will be highlighted in the *Blame* view as well as the *Origin* view." +
				" To inspect changes of the origin candidate in greater detail, switch to the *Origins* perspective.";
	}

	@NotNull
	private static String getFilesHelp() {
		return "This view displays all files which have changed as part of the selected *Blame* line's commit. The selected file will be compared in the below view.";
	}
}
