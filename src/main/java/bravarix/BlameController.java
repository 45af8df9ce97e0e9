package bravarix;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.FollowFilter;
import org.eclipse.jgit.revwalk.RenameCallback;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Controller of blame requests: the blame cache, the repository blamed in, and the view results go
 * to; {@link #update} hands the blame of a view model's position to the model.
 */
class BlameController implements MenuContext {
  static final Logger LOG = LoggerFactory.getLogger("bravarix.blame");

  final BlameCache cache;
  final RepoContext repository;
  final BlameView view;
  /** Whether the last ref graph found a ref mapping. */
  boolean mapped;
  int selectedIndex;
  /** The log panel (see {@link #createLog}); its context menu acts on its selected commit. */
  CommitGraphPanel tableView;

  BlameController(@NotNull BlameCache cache, @NotNull RepoContext repository, @NotNull BlameView view) {
    this.cache = cache;
    this.repository = repository;
    this.view = view;
  }

  /**
   * Hands the blame of the model's position to the model: from the model's cache when it holds one
   * made with the model's options, else computed by BlameProducer and cached. The cache flags are
   * the ones the model looks blames up with (its ignore-whitespace flag in the reverse place, its
   * full-history flag in the first-parent place).
   */
  static void update(@NotNull ViewModel model, @NotNull GitRepo repo) throws IOException {
    final BlamePosition position = model.getBlamePosition();
    final RefMapping mapping = model.getRefMapping();
    final BlameCache cache = model.getBlameCache();
    BlameState state = cache.findBlame(position.getRepository(), model.isIgnoreWhitespace(), model.isFullHistory(),
        model.getCharsetOrDefault(), mapping);
    // The blame is computed again when nothing is cached, or when the cached state lacks the
    // position's ref.
    if (state == null || state.findRevision(position.getRef()) == null) {
      state = BlameProducer.compute(repo, position, model.isIgnoreWhitespace(), model.isFullHistory(),
          model.getCharsetOrDefault(), !model.isIgnoreRenames());
      cache.putResult(state, BlameResult.create(null, position.getRepository(), null, null, mapping, null));
    }
    model.updateBlame(state, model.getBlameLocation(), position, model.getChangeCount(), mapping, BlameMode.DEFAULT);
  }

  /**
   * Makes the log of the model's file: a commit graph panel whose selection is kept over reloads, painted in the graph
   * colours of the display's theme ({@link CommitGraphPanel#registerTheme} must have put them in). It loads the graph
   * with the task runner when the model's file or options change and shows it on the GUI thread; selecting a commit, or clicking one of its labels, makes the commit the
   * model's position.
   */
  @NotNull
  CommitGraphPanel createLog(@NotNull Composite parent, @NotNull ViewModel model, @NotNull RepositoryPool pool,
                             @NotNull TaskRunner taskRunner) {
    // The theme lookup feeds the ref colours, and both feed the dot scheme, so they are built in
    // this order.
    final ThemeColorLookup lookup = new ThemeColorLookup(parent.getDisplay());
    final RefColorScheme refColors = new RefColorScheme(lookup);
    final DotColorScheme scheme = new DotColorScheme(new MarkerColors(refColors, lookup), lookup);
    // Every row here must be a RefEntry, since its labels are read through that cast.
    final LogRowRenderer rows = new LogRowRenderer(row -> ((RefEntry) row).getRows().getLabels(),
        new RendererSettings(scheme, 14, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)), refColors);
    final CommitGraphPanel panel = new SelectionRestorer(parent, new GraphPainterAdapter(this, rows, new CellRenderer()));
    tableView = panel;
    final ItemClickHandler moveTo = (item, primary) -> {
      // Items without a RepoRef do nothing: non-RepoItems, and commits where loadLog found no
      // file.
      final RepoRef commit = item instanceof RepoItem ? ((RepoItem) item).getRepoRef() : null;
      if (commit != null) {
        model.setBlameCommitAtLine(commit, null, false);
      }
    };
    panel.setMenuProvider(new ContextMenuAction(this, (menu, commit) -> menu.addAction(new ActionContext("Copy ID") {
      @Override
      protected void execute() {
        DisplayUtil.copyToClipboard(RowRenderer.copiedId(commit.getCommit()), parent.getDisplay());
      }
    })));
    GraphMenuHandler.create(panel, new LinkOpener(new ResetFilterListener(this)), this, new HoverCursorFactory(panel.getControl()), moveTo, rows);
    // Selecting a row moves the model just as a click on its label does.
    panel.addListener(SWT.Selection, e -> moveTo.onItemClicked(panel.getSelectedItem(), false));
    // the position version last loaded, and the number of the latest load
    final int[] loaded = {-1, 0};
    final TopicListener listener = topics -> {
      final BlamePosition position = model.getBlamePosition();
      // The log loads again only when the position version moved or the options changed.
      if (position == null || panel.getControl().isDisposed()
          || !topics.contains("model-options-changed") && loaded[0] == model.getPositionVersion()) {
        return;
      }
      loaded[0] = model.getPositionVersion();
      // Each load gets a number, so only the latest result is shown.
      final int load = ++loaded[1];
      // The graph loads on the task runner; only the result goes to the GUI thread.
      taskRunner.execute(() -> {
        try {
          final List<GraphCommit> graph = loadLog(position, model.getBlameCache(), pool);
          ViewModel.runOnGuiThread(() -> {
            // a later load has taken over in the meantime
            if (load != loaded[1] || panel.getControl().isDisposed()) {
              return;
            }
            rows.setGraph(graph);
            final List<GraphItem> items = new ArrayList<>();
            final List<GraphItem> marked = new ArrayList<>();
            for (GraphCommit node : graph) {
              final RefEntry entry = (RefEntry) node.getItem();
              items.add(entry);
              if (entry.isSelected()) {
                marked.add(entry);
              }
            }
            panel.setItems(items, marked);
          }, e -> LOG.warn("Could not show the log of " + position, e), true);
        } catch (UserException | IOException e) {
          LOG.warn("Could not load the log of " + position, e);
        }
      });
    };
    model.getListeners().subscribe(listener, "blame-position-changed", "model-options-changed");
    // Unsubscribing on dispose keeps the model from calling a disposed panel.
    panel.getControl().addListener(SWT.Dispose, e -> model.getListeners().unsubscribe(listener));
    // This first load runs right away; the options topic makes the version check let it through.
    listener.event(Set.of("model-options-changed"));
    return panel;
  }

  /**
   * The laid-out log graph of the repository of the position, from HEAD: each commit with its details, its
   * ref labels, whether it is on HEAD's first-parent line, and the position's file at it (followed over renames).
   */
  @NotNull
  static List<GraphCommit> loadLog(@NotNull BlamePosition position, @NotNull BlameCache cache, @NotNull RepositoryPool pool)
      throws UserException, IOException {
    final RepoPath path = position.getRepository().getPath();
    // The handle is closed on every exit, thrown exceptions included.
    try (RepositoryHandle handle = new RepositoryHandle(path, pool)) {
      final GitRepository repository = handle.getRepository();
      final Repository git = repository.getRepository().getRepository();
      final Map<GitObjectId, LogCommit> refMap = new HashMap<>();
      final Map<GitObjectId, TreePath> paths = new HashMap<>();
      try (RevWalk walk = new RevWalk(git)) {
        // One-element arrays let the rename callback change the current and old names.
        final TreePath[] current = {position.getRef().getPath()};
        final TreePath[] renamedFrom = {null};
        // The file is followed from the position's path, with the repository's own rename
        // settings.
        final FollowFilter follow = FollowFilter.create(current[0].getPath(), git.getConfig().get(DiffConfig.KEY));
        follow.setRenameCallback(new RenameCallback() {
          @Override
          public void renamed(org.eclipse.jgit.diff.DiffEntry entry) {
            renamedFrom[0] = TreePath.of(entry.getOldPath());
          }
        });
        walk.setTreeFilter(follow);
        // Each commit is taken from the walk as it passes the filter (no parent rewriting, no iterator reading ahead),
        // so the rename callback fires while the rename commit is taken: it keeps the new name, older ones the old.
        walk.setRewriteParents(false);
        // The walk starts at the position's commit, so newer commits get no path here; the
        // oldest-first pass below fills theirs in.
        walk.markStart(walk.parseCommit(ShaUtil.asSha(position.getRef().getCommit())));
        for (RevCommit commit; (commit = walk.next()) != null; ) {
          final GitObjectId id = ShaUtil.fromObjectId(commit);
          refMap.put(id, new LogCommit(id, commit));
          // The path is stored before a rename found at this commit is applied, so the new name
          // holds only from the next, older commit.
          paths.put(id, current[0]);
          if (renamedFrom[0] != null) {
            current[0] = renamedFrom[0];
            renamedFrom[0] = null;
          }
        }
      }
      final GitObjectId head = repository.getHead();
      // The graph runs from HEAD, with the commits walked above as its known commits.
      final RefMapper graph = RefMapper.load(RepositoryNodeCache.open(repository.getRepository()), head,
          RepoContext.of(null, null, path, null), refMap, handle).getGraph();
      cache.putGraph(path, graph);
      try (RevWalk walk = new RevWalk(git)) {
        for (Object row : graph.getRows()) {
          final RefEntry entry = (RefEntry) row;
          // Commits the walk did not reach have no details yet and are parsed here with a second
          // walk.
          if (entry.getCommitInfo() == null) {
            entry.setCommitInfo(CommitInfos.fromCommit(walk.parseCommit(ShaUtil.asSha(entry.getCommitId()))));
          }
          if (entry.getCommitId().equals(head)) {
            // From HEAD's row, only first parents are followed, down to the root commit.
            for (RefEntry line = entry; line != null; line = line.getParents().isEmpty() ? null : (RefEntry) line.getParents().get(0)) {
              line.setHead(true);
            }
          }
        }
      }
      // Sorting is done before the sorted rows are read.
      graph.ensureSorted();
      final List<GraphCommit> rows = graph.getSortedRows();
      // Oldest first, so each commit without a change of the file takes its path from its first parent.
      for (GraphCommit node : rows) {
        final RefEntry entry = (RefEntry) node.getItem();
        TreePath file = paths.get(entry.getCommitId());
        // The first parent's RepoRef is already set, because rows run oldest first; a commit whose
        // first parent has none gets none.
        if (file == null && !entry.getParents().isEmpty() && ((RefEntry) entry.getParents().get(0)).getRepoRef() != null) {
          file = ((RefEntry) entry.getParents().get(0)).getRepoRef().getPath();
        }
        // A null RepoRef means the file is not known at that commit.
        entry.setRepoRef(file != null ? new RepoRef(entry.getCommitId(), file) : null);
      }
      return rows;
    }
  }
}
