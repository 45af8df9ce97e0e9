/*
 * Holds the shared state behind the blame, log, commit-file, origin and compare views, and
 * publishes a topic event after each change. Background results enter through updateBlame,
 * setCommitFiles, setCommitLinesMatches, setOriginContent and setOriginMatch. Each of these first
 * flushes the GUI queue, then stores the data, derives dependent fields, and publishes
 * "model-changed" with narrower topics through the TopicRouter. Option setters rebuild the
 * BlameContext through updateBlameContext, which also bumps changeCount. updateBlame compares the
 * count a result was computed for with blameRevision. Origin data flows in order: candidates are
 * picked and ranked, recomputeOrigins derives the origin file and commits, applyOriginContent
 * builds OriginView lines, applyOriginMatch annotates them, and updateOriginLines links or
 * detaches blame and origin lines.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The list getters for infos, contents, details, commit files, candidates and candidate files wrap
 * the live lists in unmodifiable views, while getBlameLineSources returns its list as stored.
 */
public class ViewModel {

    /**
     * The data setters call this before they touch any state; when no Context is available the
     * call does nothing.
     */
    public static void flushGuiQueue() {
        if (Context.isAvailable()) {
            Context.flush();
        }
    }

    /**
     * Without an available Context the runnable runs at once on the calling thread and
     * errorHandler is not used; otherwise await chooses between invokeAndWait and invokeLater, and
     * both receive errorHandler.
     */
    public static void runOnGuiThread(final Runnable runnable, final ErrorHandler errorHandler, final boolean await) {
        if (!Context.isAvailable()) {
            runnable.run();
        } else if (await) {
            Context.invokeAndWait(runnable, errorHandler);
        } else {
            Context.invokeLater(runnable, errorHandler);
        }
    }

    private static final Logger       log                        = LoggerFactory.getLogger("bravarix.model");

    /**
     * Read once, when the class is loaded, from the property key below, with a default of 150
     * milliseconds. The callback that buildBlameContent passes to the inline diff compares elapsed
     * wall time against this limit.
     */
    private static final int          innerlineChangeMaxDuration = new @QPropDescI(
            key = "compare.innerlineChangeMaxDurationInGUIThread",
            def = 150,
            desc = "Specifies the maximum amount of time (in milliseconds) which may be spent for " +
                    "the detection of inner-line changes in the GUI thread. If the specified amount of time " +
                    "is not sufficient, the change detection will be postponed to a background thread."
    ) InnerLineChangeMaxDurationProperty().getValue();

    /**
     * Consulted in setBlamePosition for the parent repository's blame, and emptied whenever
     * setBlamePosition is told the file changed.
     */
    private final BlameCache          blameCache;
    /**
     * Every event goes out through this router via fireModelChanged.
     */
    private final TopicRouter         listeners;
    /**
     * Supplies the date pattern used each time a BlameSummary is created.
     */
    private final DateFormatProvider  options;

    /**
     * Holds the builder produced in the constructor; history depth is read from and written to
     * this object, and getSettings builds a new Settings from it.
     */
    @NotNull
    private final SettingsBuilder     preferences;

    /**
     * Null means the platform default, returned by getCharsetOrDefault for decoding; each
     * BlameContext receives the raw value, which may be null.
     */
    @Nullable
    private Charset                   charset;

    /**
     * Each of these flags feeds createBlameContext; changing one through its setter rebuilds the
     * current context.
     */
    private boolean                   ignoreWhitespace;
    private boolean                   ignoreBlankLines;
    private boolean                   ignoreRenames;

    /**
     * Passed to blameCache.findBlame. It is replaced both by setRefMapping and by every
     * updateBlame call.
     */
    @NotNull
    private RefMapping                refMapping                 = RefMapping.EMPTY;

    /**
     * Leaving origins mode returns originSelectionMode to candidate; see setView.
     */
    private HistoryMode               view                       = HistoryMode.blame;
    /**
     * blameVisible and diffVisible have their own setters, while logVisible only follows view and
     * is true exactly when view is log.
     */
    private boolean                   blameVisible               = true;
    private boolean                   logVisible;
    private boolean                   diffVisible;

    /**
     * Incremented only when setBlamePosition runs with fileChanged set.
     */
    private int                       positionVersion;

    /**
     * Can differ from the requested position, because setBlamePosition may switch it to the parent
     * repository; contexts are rebuilt from this value.
     */
    private BlamePosition             blamePosition;
    /**
     * The requested target (path, ref, line, context); equality with a new target makes
     * setBlamePosition a no-op.
     */
    private BlameLocation             blameLocation              = new BlameLocation(null, null, null, null);
    /**
     * Bumped for each new blame target and each option change; updateBlame stores the count its
     * result belongs to as blameRevision.
     */
    private int                       changeCount;
    private int                       blameRevision;
    /**
     * Written only by setFileContents, which publishes no event.
     */
    private GitObjectId               fileContents;
    /**
     * The BlamePosition passed with the most recently applied blame result.
     */
    @Nullable
    private BlamePosition             previousBlamePosition;
    /**
     * Location of the blame actually shown: the blame state's path, the shown ref, the selected
     * line index or null, and a context rebuilt from blamePosition.
     */
    private BlameLocation             blameLine                  = new BlameLocation(null, null, null, null);
    @Nullable
    private BlameState              blameData;
    @Nullable
    private BlameRevision           blameLineSet;
    @Nullable
    private List<TextLine>          blameLineSources;
    @Nullable
    private List<BlameLineInfo>     blameLineInfos;
    @Nullable
    private BlameSummary            blameSummary;
    @Nullable
    private BlameContent            blameContent;
    @NotNull
    private BlameMode               blameMode                  = BlameMode.DEFAULT;
    /**
     * Set by setLogTarget and by a newer updateBlame result; updateBlameContext swaps its context
     * on every option change.
     */
    private LogTarget                 logTarget                  = new LogTarget(null, null, null);
    /**
     * Expansion of the selected line only, rebuilt by updateBlameLines; both lists are null
     * without a selected line.
     */
    @Nullable
    private List<TextLine>          blameLineContents;
    @Nullable
    private List<BlameLineInfo>     blameLineDetails;
    /**
     * commitFiles belongs to commitTarget; commitFile is either null or chosen from commitFiles.
     */
    private LogTarget                 commitTarget               = new LogTarget(null, null, null);
    @Nullable
    private List<FileRef>           commitFiles;
    @Nullable
    private FileRef                 commitFile;
    /**
     * The blame location the current origin candidates were computed for. Origin matches are
     * applied to blame lines only while blameLine equals this key.
     */
    private BlameLocation             linesMatchKey              = new BlameLocation(null, null, null, null);
    /**
     * Derived by recomputeOrigins and reset to an all-null location whenever no origin applies.
     */
    private BlameLocation             originMatchKey             = new BlameLocation(null, null, null, null);
    @Nullable
    private RepoRef                 commitOfLines;
    @Nullable
    private List<OriginCandidate>   originCandidates;
    @Nullable
    private OriginCandidate         originCandidate;
    /**
     * In candidate mode this is the selected candidate's match; in other modes recomputeOrigins
     * sets it to null.
     */
    @Nullable
    private LinesMatch                originLinesMatch;
    @Nullable
    private List<FileRef>           originCandidateFiles;
    @Nullable
    private FileRef                 originCandidateFile;
    @Nullable
    private FileRef                 originFile;
    @Nullable
    private InlineChanges             originInlineChanges;
    /**
     * Old-side and new-side commits of the origin file. The new side is null when the file was
     * deleted.
     */
    @Nullable
    private RepoRef                 originFileCommit;
    @Nullable
    private RepoRef                 originFileCommitNew;
    /**
     * Computed from the candidate list in setCommitLinesMatches; null when the list is empty.
     */
    @Nullable
    private OriginRank                originRankLevel;
    @Nullable
    private OriginProgressState       originProgressState;
    /**
     * A value of -1 means no percentage is known. setCommitLinesMatches and a file change both
     * reset it to -1.
     */
    private int                       originProgressPercent      = -1;
    private BlameLocation             originPosition             = new BlameLocation(null, null, null, null);
    /**
     * In candidate mode, origin data follows originCandidate; in any other mode it follows
     * originCandidateFile.
     */
    private OriginSelectionMode       originSelectionMode        = OriginSelectionMode.candidate;
    @Nullable
    private FileRef                 originFileRef;
    /**
     * Content whose parent lines back originView; applyOriginMatch may replace it with a copy
     * carrying different inline changes.
     */
    @Nullable
    private BlameContent              originContent;
    @Nullable
    private OriginView                originView;
    @Nullable
    private FileRef                 compareFile;
    @Nullable
    private BlameContent              compareContent;

    /**
     * Changed by beginBatch and endBatch, and printed with each debug message.
     */
    private int                       suspendCount;

    /**
     * Last value given to setBlamePosition; when true, applyBlameData may map the selected line
     * from the previous ref onto the new one.
     */
    private boolean                   lineTracking;

    public ViewModel(@NotNull final BlameCache blameCache, @NotNull final TopicRouter listeners,
                     @NotNull final DateFormatProvider options, @NotNull final SettingsBuilder preferences) {
        this.blameCache = blameCache;
        this.listeners = listeners;
        this.options = options;
        // The stored builder is the result of from(preferences).build(), cast back to
        // SettingsBuilder; all later history-depth reads and writes go to that object.
        this.preferences = (SettingsBuilder) SettingsBuilder.from(preferences).build();
    }

    @NotNull
    public BlameCache getBlameCache() {
        return blameCache;
    }

    @NotNull
    public TopicRouter getListeners() {
        return listeners;
    }

    @NotNull
    public Charset getCharsetOrDefault() {
        // The default charset is used for decoding and blame lookups, but createBlameContext still
        // records the unset (null) value.
        return charset != null ? charset : Charset.defaultCharset();
    }

    @Nullable
    public Charset getCharset() {
        return charset;
    }

    public void setCharset(@Nullable final Charset charset) {
        // Equal charsets, including null against null, return without an event; any real change
        // rebuilds the context, which bumps changeCount, and then publishes options-changed.
        if (Objects.equals(this.charset, charset)) {
            return;
        }
        this.charset = charset;
        updateBlameContext();
        fireModelChanged("model-changed", "model-options-changed");
    }

    public boolean isIgnoreWhitespace() {
        return ignoreWhitespace;
    }

    public void setIgnoreWhitespace(final boolean ignoreWhitespace) {
        // Same pattern as setCharset: an unchanged flag does nothing; otherwise the context is
        // rebuilt and an options event follows.
        if (this.ignoreWhitespace == ignoreWhitespace) {
            return;
        }

        this.ignoreWhitespace = ignoreWhitespace;
        updateBlameContext();
        fireModelChanged("model-changed", "model-options-changed");
    }

    @NotNull
    public RefMapping getRefMapping() {
        return refMapping;
    }

    public void setRefMapping(@NotNull final RefMapping refMapping) {
        // Compared by identity, so an equal but distinct RefMapping still counts as a change and
        // rebuilds the context.
        if (this.refMapping == refMapping) {
            return;
        }

        this.refMapping = refMapping;
        updateBlameContext();
        fireModelChanged("model-changed", "model-options-changed");
    }

    public boolean isFullHistory() {
        // Only HistoryDepth.FULL counts as full history; any other depth reports false.
        return preferences.getHistoryDepth() == HistoryDepth.FULL;
    }

    public Settings getSettings() {
        // Builds a new Settings on every call; buildBlameContent calls it for each inline diff.
        return preferences.build();
    }

    @NotNull
    public DateFormatProvider getOptions() {
        return options;
    }

    /** The lines whose origins are looked for: the selected line, null without one. */
    @Nullable
    public BlockRange getLineRange() {
        final RepoRef ref = blameLine.getRef();
        // Needs both a ref and a line. The range takes its path and commit from the ref, not from
        // blameLine's own path field.
        return ref != null && blameLine.getLine() != null ? new SingleLineRange(ref.getPath(), ref.getCommit(), blameLine.getLine()) : null;
    }

    /** The selected line's commit in the blamed file's repository; without a selected line the ref is null. */
    @Nullable
    public RepoContext getSelected() {
        final Integer line = blameLine.getLine();
        // The index is looked up in the current line set, so the context carries the ref stored on
        // that BlameLine, not the displayed ref.
        final BlameLine selected = line != null && blameLineSet != null ? blameLineSet.getLine(line) : null;
        return blameLine.getPath() != null ? RepoContext.of(null, null, blameLine.getPath(), selected != null ? selected.getRef() : null) : null;
    }

    public void setFullHistory(final boolean fullHistory) {
        // true maps to FULL and false to SHALLOW; the depth is then written into the builder,
        // which also changes isFullHistory and future contexts.
        final HistoryDepth historyDepth = fullHistory ?
                HistoryDepth.FULL :
                HistoryDepth.SHALLOW;
        if (preferences.getHistoryDepth() == historyDepth) {
            return;
        }

        preferences.setHistoryDepth(historyDepth);
        updateBlameContext();
        fireModelChanged("model-changed", "model-options-changed");
    }

    public boolean isIgnoreBlankLines() {
        return ignoreBlankLines;
    }

    public void setIgnoreBlankLines(final boolean ignoreBlankLines) {
        if (this.ignoreBlankLines == ignoreBlankLines) {
            return;
        }

        this.ignoreBlankLines = ignoreBlankLines;
        updateBlameContext();
        fireModelChanged("model-changed", "model-options-changed");
    }

    public boolean isIgnoreRenames() {
        return ignoreRenames;
    }

    public void setIgnoreRenames(final boolean ignoreRenames) {
        if (this.ignoreRenames == ignoreRenames) {
            return;
        }

        this.ignoreRenames = ignoreRenames;
        updateBlameContext();
        fireModelChanged("model-changed", "model-options-changed");
    }

    @NotNull
    public HistoryMode getView() {
        return view;
    }

    public void setView(@NotNull final HistoryMode view) {
        if (this.view == view) {
            return;
        }

        // The view is stored before the origin checks, so recomputeOrigins and listeners already
        // see the new mode.
        this.view = view;

        boolean recomputeOrigins = false;
        // Leaving origins view forces candidate selection. Origin data is recomputed only if the
        // mode was something else, and this happens before the event so listeners see
        // candidate-based values.
        if (view != HistoryMode.origins) {
            recomputeOrigins = originSelectionMode != OriginSelectionMode.candidate;
            originSelectionMode = OriginSelectionMode.candidate;
        }

        final boolean newLogVisible = view == HistoryMode.log;
        // log-visible-changed is added only when the log view is entered or left. For example,
        // blame to log publishes both topics, while blame to diff publishes only view-changed.
        final String[] modelChangedTopics = newLogVisible != logVisible ?
                new String[] { "model-view-changed", "model-log-visible-changed" } :
                new String[] { "model-view-changed" };
        logVisible = newLogVisible;

        if (recomputeOrigins) {
            recomputeOrigins();
        }

        fireModelChanged("model-changed", modelChangedTopics);
    }

    @Nullable
    public SelectionResult getOriginsUnavailableReason(final HistoryMode view) {
        // Returns null when the requested view is not origins or when origins can be inspected.
        // Otherwise it returns a message with a flag, which is false only when the current view is
        // log, diff or blame.
        if (view != HistoryMode.origins) {
            return null;
        }

        if (this.view == HistoryMode.log ||
            this.view == HistoryMode.diff ||
            this.view == HistoryMode.blame) {
            return new SelectionResult(
                    "In order to inspect available Origins, switch to Blame+Origins view first.",
                    false
            );
        }

        if (originCandidates != null && !originCandidates.isEmpty()) {
            // One candidate with a non-creation match is enough. A list holding only creation
            // matches, or only null matches, yields the message instead.
            boolean singleChange = false;
            for (final OriginCandidate candidate : originCandidates) {
                final LinesMatch linesMatch = candidate.getLinesMatch();
                if (linesMatch != null && linesMatch.getKind() != OriginKind.CREATION) {
                    singleChange = true;
                    break;
                }
            }
            if (singleChange) {
                return null;
            } else {
                return new SelectionResult(
                        "Selected origin candidate can't be investigated because it doesn't reflect a real change.",
                        true
                );
            }
        }

        // Reached when there are no candidates; the hint depends on whether a file path has been
        // set.
        final StringBuilder message = new StringBuilder();
        message.append("In order to inspect available Origins, they have to be evaluated first.");
        if (blameLocation.getPath() == null) {
            message.append(
                    " First, select the file you want to investigate using File|Open and select a line in it.");
        } else {
            message.append(" Select a line in the Blame view.");
        }
        message.append(" Then wait until the calculation of possible Origins has finished.");
        return new SelectionResult(message.toString(), true);
    }

    public boolean isBlameVisible() {
        return blameVisible;
    }

    public void setBlameVisible(final boolean blameVisible) {
        if (this.blameVisible == blameVisible) {
            return;
        }

        // Only the flag and a view event change; no data is recomputed.
        this.blameVisible = blameVisible;
        fireModelChanged("model-changed", "model-view-changed");
    }

    public boolean isLogVisible() {
        return logVisible;
    }

    public boolean isDiffVisible() {
        return diffVisible;
    }

    public void setDiffVisible(final boolean diffVisible) {
        if (this.diffVisible == diffVisible) {
            return;
        }

        this.diffVisible = diffVisible;
        fireModelChanged("model-changed", "model-view-changed");
    }

    private BlameContext createBlameContext(final BlamePosition position) {
        // A null position gives a context with null path and ref but the current option values;
        // full history comes from the builder's depth.
        final RepoPath path = position != null ?
                position.getRepository().getPath() :
                null;
        final RepoRef ref = position != null ?
                position.getRef() :
                null;
        return new BlameContext(
                path,
                ref,
                ignoreWhitespace,
                preferences.getHistoryDepth() == HistoryDepth.FULL,
                ignoreBlankLines,
                ignoreRenames,
                charset
        );
    }

    @Nullable
    public GitObjectId getFileContents() {
        return fileContents;
    }

    public int getPositionVersion() {
        return positionVersion;
    }

    public void setFileContents(@NotNull final GitObjectId fileContents) {
        // Stores the id only: no event, no positionVersion change, and no flush.
        this.fileContents = fileContents;
    }

    public void setBlamePosition(@NotNull final BlamePosition originalPosition, @Nullable final Integer line,
                                 final boolean lineTracking, final boolean fileChanged) {
        // Flushes first, so that queued GUI work runs against the state that existed before the
        // new position is applied.
        flushGuiQueue();

        BlamePosition position = originalPosition;
        Integer effectiveLine = line;

        // Negative line numbers count as no line; for example, -1 becomes null.
        if (effectiveLine != null && effectiveLine < 0) {
            effectiveLine = null;
        }

        final RepoContext repo = position.getRepository();

        final RepoContext parent = repo.getParent();
        final RepoRef ref = position.getRef();
        // When the parent repository has the same path and its cached blame already knows this
        // ref, the position moves to the parent so that blame can be used. The target location
        // still records repo's own path.
        if (parent != null && RepoPath.pathsEqual(parent.getPath(), repo.getPath())) {
            final BlameState blame = blameCache.findBlame(
                    parent,
                    ignoreWhitespace,
                    preferences.getHistoryDepth() == HistoryDepth.FULL,
                    this.getCharsetOrDefault(),
                    refMapping
            );
            if (blame != null && blame.findRevision(ref) != null) {
                position = new BlamePosition(parent, ref);
            }
        }

        final BlameContext context = createBlameContext(position);
        final BlameLocation targetBlameLocation = new BlameLocation(repo.getPath(), ref, effectiveLine, context);
        // An identical target, with the same line and context, changes nothing and publishes
        // nothing.
        if (Objects.equals(blameLocation, targetBlameLocation)) {
            return;
        }

        // When BlameLocation.isSameTarget holds, only a non-null line is applied, through
        // setBlameLineIndex, which publishes its own event; a null line keeps the old selection.
        if (BlameLocation.isSameTarget(blameLocation, targetBlameLocation)) {
            if (effectiveLine != null) {
                setBlameLineIndex(effectiveLine);
            }
            return;
        }

        logMessage("Set blame position to " + position + ", line " + (effectiveLine != null ? effectiveLine : "<null>"));

        // A file change bumps positionVersion and empties the whole blame cache before the new
        // position is stored.
        if (fileChanged) {
            positionVersion += 1;
            blameCache.clear();
        }

        this.blamePosition = position;
        this.blameLocation = targetBlameLocation;
        this.lineTracking = lineTracking;
        // Marks this request. A later updateBlame compares the count it was computed for against
        // blameRevision.
        changeCount += 1;

        // A new file drops the derived blame, commit-file, origin-candidate, origin-view and
        // compare state, and returns selection mode to candidate.
        if (fileChanged) {
            previousBlamePosition = null;
            blameLine = new BlameLocation(null, null, null, null);
            blameData = null;
            blameLineSet = null;
            blameLineSources = null;
            blameLineInfos = null;
            blameSummary = null;
            blameContent = null;
            blameLineContents = null;
            blameLineDetails = null;
            blameMode = BlameMode.DEFAULT;
            commitTarget = new LogTarget(null, null, null);
            commitFiles = null;
            commitFile = null;
            linesMatchKey = new BlameLocation(null, null, null, null);
            originCandidates = null;
            originCandidate = null;
            originCandidateFiles = null;
            originCandidateFile = null;
            originFile = null;
            originInlineChanges = null;
            originFileCommit = null;
            originFileCommitNew = null;
            originProgressState = null;
            originProgressPercent = -1;
            originSelectionMode = OriginSelectionMode.candidate;
            originFileRef = null;
            originContent = null;
            originView = null;
            compareFile = null;
            compareContent = null;
        } else if (compareFile != null && compareContent != null &&
                   compareContent.getRequest() != null && Objects.equals(compareFile.getRef(), ref)) {
            blameData = null;
            blameLineSet = null;
            blameLineSources = compareContent.getLines();
            blameLineInfos = null;
            blameSummary = BlameSummary.empty();
            blameContent = null;
            previousBlamePosition = null;
            blameLine = new BlameLocation(null, null, null, null);
            blameLineDetails = null;
            blameLineContents = null;
            blameMode = BlameMode.DEFAULT;
        }

        fireModelChanged(
                "model-changed", "model-data-changed", "blame-position-changed"
        );
    }

    public void setBlameCommitAtLine(@NotNull final RepoRef commitAtLine, @Nullable final Integer line,
                                     final boolean lineTracking) {
        // Ignored until some position exists. Otherwise it builds a context for the same path at
        // commitAtLine, passes the current repository and ref along, and never counts as a file
        // change.
        if (blamePosition == null) {
            return;
        }

        final RepoContext repo = blamePosition.getRepository();
        final RepoContext position = RepoContext.of(repo, blamePosition.getRef(), repo.getPath(), commitAtLine);
        setBlamePosition(new BlamePosition(position, commitAtLine), line, lineTracking, false);
    }

    @NotNull
    public LogTarget getLogTarget() {
        return logTarget;
    }

    public void setLogTarget(@NotNull final LogTarget target) {
        flushGuiQueue();

        // Equal targets return quietly, after the queue has already been flushed.
        if (Objects.equals(target, logTarget)) {
            return;
        }

        logMessage("Set log target position " + target);
        logTarget = target;
        fireModelChanged("model-changed", "model-data-changed");
    }

    @Nullable
    public BlamePosition getBlamePosition() {
        return blamePosition;
    }

    public int getChangeCount() {
        return changeCount;
    }

    public int getBlameRevision() {
        return blameRevision;
    }

    @NotNull
    public BlameLocation getBlameLocation() {
        return blameLocation;
    }

    @Nullable
    public BlamePosition getPreviousBlamePosition() {
        return previousBlamePosition;
    }

    @NotNull
    public BlameLocation getBlameLine() {
        return blameLine;
    }

    @Nullable
    public List<BlameLineInfo> getBlameLineInfos() {
        return blameLineInfos != null ?
                Collections.unmodifiableList(blameLineInfos) :
                null;
    }

    @Nullable
    public List<TextLine> getBlameLineContents() {
        return blameLineContents != null ?
                Collections.unmodifiableList(blameLineContents) :
                null;
    }

    @Nullable
    public List<BlameLineInfo> getBlameLineDetails() {
        return blameLineDetails != null ?
                Collections.unmodifiableList(blameLineDetails) :
                null;
    }

    @Nullable
    public BlameSummary getBlameSummary() {
        return blameSummary;
    }

    @Nullable
    public BlameRevision getBlameLineSet() {
        return blameLineSet;
    }

    @Nullable
    public List<TextLine> getBlameLineSources() {
        return blameLineSources;
    }

    @Nullable
    public BlameState getBlameData() {
        return blameData;
    }

    @Nullable
    public BlameContent getBlameContent() {
        return blameContent;
    }

    @NotNull
    public BlameMode getBlameMode() {
        return blameMode;
    }

    @Nullable
    public OriginView getOriginView() {
        return originView;
    }

    @Nullable
    public BlameContent getOriginFileContent() {
        return originContent;
    }

    public void updateBlame(@NotNull final BlameState blameState, @NotNull final BlameLocation position,
                            @NotNull final BlamePosition blamePosition, final int changeCount,
                            @NotNull final RefMapping refMapping, @NotNull final BlameMode blameMode) {
        flushGuiQueue();

        // Both assertions require the location and the position to name the same path and ref.
        Assertions.assertTrue(RepoPath.pathsEqual(position.getPath(), blamePosition.getRepository().getPath()));
        Assertions.assertTrue(Objects.equals(position.getRef(), blamePosition.getRef()));

        // If the state has no revision for the location's ref, applyBlameData changes nothing, yet
        // the line rebuild, counters and event below still run.
        applyBlameData(blameState, position, blamePosition);
        updateBlameLines();

        // Only a result for a newer request moves the log target. With blameRevision 3, a result
        // for count 4 updates it, while a result for count 3 does not; blameRevision then takes
        // the passed count in either case.
        if (changeCount > this.blameRevision) {
            logTarget = new LogTarget(
                    blamePosition.getRepository().getPath(),
                    Assertions.notNull(position.getRef()).getCommit(),
                    position.getContext()
            );
        }

        this.blameRevision = changeCount;
        this.blameMode = blameMode;
        this.refMapping = refMapping;

        fireModelChanged(
                "model-changed", "model-data-changed", "blame-position-changed"
        );
    }

    /**
     * A line equal to the current one returns without an event. When both the line set and the
     * index are known, the index must lie in 0..lineCount-1. Both blameLine and blameLocation take
     * the line, so a later setBlamePosition to the same line compares equal.
     */
    public void setBlameLineIndex(@Nullable final Integer lineIndex) {
        flushGuiQueue();

        if (blameLine != null && Objects.equals(blameLine.getLine(), lineIndex)) {
            return;
        }

        logMessage("Set blame line index to " + lineIndex);

        Assertions.assertTrue(
                blameLineSet == null ||
                lineIndex == null ||
                lineIndex >= 0 && lineIndex < blameLineSet.getLineCount()
        );

        // Path, ref and context are kept, and only the line changes, in both locations.
        blameLine = new BlameLocation(blameLine.getPath(), blameLine.getRef(), lineIndex, blameLine.getContext());
        blameLocation = new BlameLocation(blameLocation.getPath(), blameLocation.getRef(), lineIndex, blameLocation.getContext());

        // Rebuilds the selected line's expanded contents and details for the new index.
        updateBlameLines();

        fireModelChanged("model-changed", "model-data-changed");
    }

    @Nullable
    public FileRef getCommitFile() {
        return commitFile;
    }

    @NotNull
    public LogTarget getCommitTarget() {
        return commitTarget;
    }

    @Nullable
    public List<FileRef> getCommitFiles() {
        if (commitFiles != null) {
            return Collections.unmodifiableList(commitFiles);
        } else {
            return null;
        }
    }

    public void setCommitFile(@Nullable FileRef commitFile) {
        flushGuiQueue();

        // Compared by identity. A file missing from the current list is logged and replaced by
        // null, so an unknown file clears the selection.
        if (commitFile == this.commitFile) {
            return;
        }

        if (commitFile != null && commitFiles != null && !commitFiles.contains(commitFile)) {
            log.warn("Commit file " + commitFile + " not contained in " + commitFiles);
            commitFile = null;
        }

        logMessage("Set commit file " + commitFile);

        this.commitFile = commitFile;
        fireModelChanged("model-changed", "model-data-changed");
    }

    public void setCommitFiles(@NotNull final LogTarget commitTarget, @Nullable TreePath oldResource,
                               @NotNull final List<FileRef> commitFiles) {
        flushGuiQueue();

        logMessage("Set commit files for " + commitTarget);

        this.commitTarget = commitTarget;
        this.commitFiles = commitFiles;

        // The current commitFile's resource takes precedence over the oldResource argument, so a
        // reload keeps the selected file where possible.
        if (commitFile != null) {
            oldResource = commitFile.getResource();
        }

        commitFile = null;

        // The file is matched by resource equality. If nothing matches, the first file is chosen,
        // and an empty list leaves no selection; for example, [a, b] with b selected reselects the
        // new b entry.
        if (oldResource != null) {
            for (final FileRef file : commitFiles) {
                if (file.getResource().equals(oldResource)) {
                    commitFile = file;
                    break;
                }
            }
        }
        if (commitFile == null && commitFiles.size() > 0) {
            commitFile = commitFiles.get(0);
        }

        fireModelChanged("model-changed", "model-data-changed");
    }

    @Nullable
    public OriginCandidate getOriginCandidate() {
        return originCandidate;
    }

    @NotNull
    public BlameLocation getLinesMatchKey() {
        return linesMatchKey;
    }

    @NotNull
    public BlameLocation getOriginMatchKey() {
        return originMatchKey;
    }

    @Nullable
    public RepoRef getOriginCommit() {
        return commitOfLines;
    }

    @Nullable
    public List<OriginCandidate> getOriginCandidates() {
        return originCandidates != null ?
                Collections.unmodifiableList(originCandidates) :
                null;
    }

    @Nullable
    public List<FileRef> getOriginCandidateFiles() {
        return originCandidateFiles != null ?
                Collections.unmodifiableList(originCandidateFiles) :
                null;
    }

    @Nullable
    public FileRef getOriginCandidateFile() {
        return originCandidateFile;
    }

    @Nullable
    public FileRef getOriginFile() {
        return originFile;
    }

    @Nullable
    public InlineChanges getOriginInlineChanges() {
        return originInlineChanges;
    }

    @Nullable
    public RepoRef getOriginFileCommit() {
        return originFileCommit;
    }

    @Nullable
    public RepoRef getOriginFileCommitNew() {
        return originFileCommitNew;
    }

    @Nullable
    public LinesMatch getOriginLinesMatch() {
        return originLinesMatch;
    }

    @Nullable
    public OriginRank getOriginRank() {
        return originRankLevel;
    }

    @Nullable
    public OriginProgressState getOriginProgressState() {
        return originProgressState;
    }

    public int getOriginProgress() {
        return originProgressPercent;
    }

    public void setOriginProgress(final int progress) {
        flushGuiQueue();

        // No range check is made; -1 is the no-progress value used elsewhere.
        originProgressPercent = progress;
        fireModelChanged("model-changed", "model-origin-progress-changed");
    }

    public void setCommitLinesMatches(@NotNull final BlameLocation position, @Nullable final RepoRef commit,
                                      @NotNull final List<OriginCandidate> originCandidates,
                                      @NotNull final List<FileRef> files,
                                      @Nullable final OriginProgressState originProgressState) {
        flushGuiQueue();

        logMessage("Set commit lines matches for " + position);

        // Order matters: the candidate, files and rank are stored before recomputeOrigins reads
        // them, and updateOriginLines runs last to link or detach blame and origin lines.
        linesMatchKey = position;
        commitOfLines = commit;
        this.originCandidates = originCandidates;
        // The choice follows pickOriginCandidate: the best similarity or in-place match, falling
        // back to creation.
        originCandidate = pickOriginCandidate(originCandidates);
        originCandidateFiles = files;
        // The first file, or null when the list is empty.
        originCandidateFile = files.size() > 0 ? files.get(0) : null;
        originRankLevel = computeOriginRank();
        this.originProgressState = originProgressState;
        // Fresh results discard any progress percentage shown so far.
        originProgressPercent = -1;

        recomputeOrigins();
        updateOriginLines();

        fireModelChanged("model-changed", "model-data-changed");
    }

    public void setOriginCandidate(@Nullable OriginCandidate originCandidate) {
        flushGuiQueue();

        // Identity check. A candidate outside the current list is logged and treated as null
        // before origins are recomputed.
        if (originCandidate == this.originCandidate) {
            return;
        }

        if (originCandidate != null && originCandidates != null && !originCandidates.contains(originCandidate)) {
            log.warn("Origin candidate " + originCandidate + " not contained in " + originCandidates);
            originCandidate = null;
        }

        logMessage("Set origin candidate " + originCandidate);

        this.originCandidate = originCandidate;

        recomputeOrigins();
        updateOriginLines();

        fireModelChanged("model-changed", "model-data-changed");
    }

    public void setOriginCandidateFile(@Nullable FileRef originCandidateFile) {
        flushGuiQueue();

        if (originCandidateFile == this.originCandidateFile) {
            return;
        }

        if (originCandidateFile != null &&
            originCandidateFiles != null &&
            !originCandidateFiles.contains(originCandidateFile)) {
            log.warn("Origin candidate file " + originCandidateFile + " not contained in " + originCandidateFiles);
            originCandidateFile = null;
        }

        logMessage("Set origin candidate file " + originCandidateFile);

        this.originCandidateFile = originCandidateFile;

        // Unlike setOriginCandidate, this refreshes origin fields only; blame/origin line links
        // are not rebuilt here.
        recomputeOrigins();

        fireModelChanged("model-changed", "model-data-changed");
    }

    @NotNull
    public BlameLocation getOriginPosition() {
        return originPosition;
    }

    public void setOriginSelectionMode(@NotNull final OriginSelectionMode originSelectionMode) {
        flushGuiQueue();

        if (originSelectionMode == this.originSelectionMode) {
            return;
        }

        this.originSelectionMode = originSelectionMode;

        // Recomputes which file and commits the origin shows; the switch from a candidate to a
        // file source happens inside recomputeOrigins.
        recomputeOrigins();

        fireModelChanged("model-changed", "model-data-changed");
    }

    public void setOriginContent(@NotNull final BlameLocation position, @Nullable final GitObjectId fileContents,
                                 @Nullable final BlameContent blameContent, @Nullable final FileRef fileRef,
                                 @Nullable final LinesMatch linesMatch) {
        flushGuiQueue();

        // The position is stored even if the content turns out incomplete and no view gets built.
        originPosition = position;
        applyOriginContent(fileContents, blameContent, fileRef);
        // The match is applied together with the content's own inline changes, so passing content
        // without them clears any earlier inline marks.
        applyOriginMatch(linesMatch, blameContent != null ? blameContent.getInlineChanges() : null);

        updateOriginLines();

        fireModelChanged("model-changed", "model-data-changed");
    }

    public void setOriginMatch(@NotNull final BlameLocation position, @Nullable final LinesMatch linesMatch,
                               @Nullable final InlineChanges inlineChanges) {
        flushGuiQueue();

        // Keeps the current view and only re-annotates it; without a view or content,
        // applyOriginMatch does nothing.
        originPosition = position;
        applyOriginMatch(linesMatch, inlineChanges);

        updateOriginLines();

        fireModelChanged("model-changed", "model-data-changed");
    }

    @Nullable
    public FileRef getCompareFile() {
        return compareFile;
    }

    @Nullable
    public BlameContent getCompareContent() {
        return compareContent;
    }

    public void setCompareContents(@Nullable final BlameContent compareContent, @Nullable final FileRef compareFile) {
        flushGuiQueue();

        // Returns only when both objects are identical. A null file is logged as a clear, yet the
        // content is still stored as given.
        if (compareContent == this.compareContent && compareFile == this.compareFile) {
            return;
        }

        if (compareFile == null) {
            logMessage("Clearing compare file contents");
        } else {
            logMessage("Updating compare file contents for " + compareFile);
        }

        this.compareFile = compareFile;
        this.compareContent = compareContent;

        fireModelChanged("model-changed", "model-data-changed");
    }

    public void beginBatch() {
        // Only adjusts the counter printed by logMessage; fireModelChanged does not consult it, so
        // events still go out one by one.
        suspendCount += 1;
    }

    public void endBatch() {
        suspendCount -= 1;
    }

    private void updateBlameContext() {
        // The context is rebuilt from current options and replaces the one in blameLocation and
        // logTarget, keeping their paths, refs and line. changeCount is bumped so later requests
        // carry a higher count than earlier ones.
        final BlameContext context = createBlameContext(blamePosition);
        blameLocation = new BlameLocation(blameLocation.getPath(), blameLocation.getRef(), blameLocation.getLine(), context);
        changeCount += 1;

        logTarget = new LogTarget(logTarget.getPath(), logTarget.getRef(), context);
    }

    private void recomputeOrigins() {
        // All derived origin fields are cleared first, so any path that returns early leaves them
        // empty.
        originMatchKey = new BlameLocation(null, null, null, null);
        originFile = null;
        originInlineChanges = null;
        originFileCommit = null;
        originFileCommitNew = null;

        // In non-candidate modes the origin comes from originCandidateFile, its key line is fixed
        // at 0, and there is no lines match.
        if (originSelectionMode != OriginSelectionMode.candidate) {
            originLinesMatch = null;

            if (originCandidateFile != null) {
                originMatchKey = new BlameLocation(
                        linesMatchKey.getPath(),
                        originCandidateFile.getRef(),
                        0,
                        linesMatchKey.getContext()
                );
                originFile = originCandidateFile;
                originInlineChanges = originCandidateFile.getInlineChanges();
                originFileCommit = originCandidateFile.getPrevious();
                // A deleted file has no new-side commit.
                originFileCommitNew = originCandidateFile.getChangeType() != ChangeKind.DELETION ?
                        originCandidateFile.getRef() :
                        null;

                Assertions.assertTrue(
                        originFileCommit == null ||
                        Objects.equals(originFileCommit, originCandidateFile.getPrevious())
                );
                Assertions.assertTrue(
                        originFileCommitNew == null ||
                        Objects.equals(originFileCommitNew, originCandidateFile.getRef())
                );
            }

            return;
        }

        // In candidate mode, a missing candidate or match leaves only originFile set and returns.
        originLinesMatch = originCandidate != null ?
                originCandidate.getLinesMatch() :
                null;
        originFile = originCandidate != null ?
                originCandidate.getFile() :
                null;

        if (originLinesMatch == null) {
            return;
        }

        final FileRef file = Assertions.notNull(originCandidate).getFile();
        // The key's line is the middle index reported by the match's original block, and the key
        // uses linesMatchKey's path and context.
        originMatchKey = new BlameLocation(
                linesMatchKey.getPath(),
                file.getRef(),
                originLinesMatch.getOriginal().getMiddle(),
                linesMatchKey.getContext()
        );

        originFileCommit = originLinesMatch.getPrevious().getRef();

        final OriginKind changeKind = originLinesMatch.getKind();
        // A creation has no earlier side, so both commits take the previous block's ref. In-place
        // and similarity matches take the origin file's ref unless the file was deleted.
        if (changeKind == OriginKind.CREATION) {
            originFileCommitNew = originFileCommit;
        } else {
            Assertions.assertTrue(changeKind == OriginKind.IN_PLACE || changeKind == OriginKind.SIMILARITY);
            originFileCommitNew = Assertions.notNull(originFile).getChangeType() != ChangeKind.DELETION ?
                    originFile.getRef() :
                    null;
        }
    }

    private void updateOriginLines() {
        final LinesMatch candidateMatch = originCandidate != null ?
                originCandidate.getLinesMatch() :
                null;

        // Each piece below is collected null-safely, so the check after them can tell whether all
        // of them agree.
        final RepoRef                oldMatchCommitId       = candidateMatch !=
                                                              null ?
                candidateMatch.getOriginal().getRef() :
                null;
        final RepoRef                newMatchCommitId       = candidateMatch !=
                                                              null ?
                candidateMatch.getPrevious().getRef() :
                null;

        final LinesMatch viewMatch             = originView !=
                                                  null ?
                originView.getLinesMatch() :
                null;
        final BlameRequest           parentRequest          = originContent !=
                                                              null ?
                originContent.getParentRequest() :
                null;
        final RepoRef                parentCommitId         = parentRequest !=
                                                              null ?
                parentRequest.getRef() :
                null;
        // The selected index is used directly; applyBlameData keeps it within infos' size, and
        // setBlameLineIndex asserts it against the line count.
        final BlameLineInfo          blameLineInfo          =
                blameLineInfos != null && blameLine.getLine() !=
                                          null ?
                        blameLineInfos.get(blameLine.getLine().intValue()) :
                        null;
        final BlameLine              selectedLine           = blameLineInfo !=
                                                              null ?
                blameLineInfo.getBlameLine() :
                null;
        final RepoRef                blameCommitId          = selectedLine !=
                                                              null ?
                selectedLine.getRef() :
                null;
        final List<TextLine>         originViewContentLines = originContent !=
                                                              null ?
                originContent.getParentLines() :
                null;
        // Lines are linked only when everything agrees: a non-creation match that is the same
        // object the view holds, an original ref equal to the selected blame line's ref, a
        // previous ref equal to the parent content's ref, parent lines present, and blameLine
        // equal to linesMatchKey. Anything else detaches.
        if (candidateMatch == null || candidateMatch.getKind() == OriginKind.CREATION ||
                candidateMatch != viewMatch || oldMatchCommitId == null ||
                !Objects.equals(oldMatchCommitId, blameCommitId) || newMatchCommitId == null ||
                !Objects.equals(newMatchCommitId, parentCommitId) || originViewContentLines == null ||
                !Objects.equals(blameLine, linesMatchKey)) {
            MatchApplier.detachCallbacks(
                    blameLineInfos,
                    originView != null ? originView.getLines() : null
            );
        } else {
            MatchApplier.applyLinesMatch(
                    candidateMatch,
                    Assertions.notNull(blameLineSources),
                    blameLineInfos,
                    originViewContentLines,
                    originView.getLines(),
                    preferences
            );
        }
    }

    @Nullable
    private OriginRank computeOriginRank() {
        // Null without candidates; high when isSingleStrongCandidate holds, which includes the
        // case of exactly one candidate; low otherwise.
        if (originCandidates == null || originCandidates.isEmpty()) {
            return null;
        }

        if (isSingleStrongCandidate(originCandidates)) {
            return OriginRank.high;
        } else {
            return OriginRank.low;
        }
    }

    private void fireModelChanged(@NotNull final String eventId, @NotNull final String... affected) {
        // The event id and topics go straight to the router; nothing is queued or merged.
        listeners.publish(eventId, affected);
    }

    private void applyBlameData(@NotNull final BlameState blameState,
                                @NotNull final BlameLocation position,
                                @NotNull final BlamePosition blamePosition) {
        final RepoRef ref = position.getRef();

        // A state lacking the requested ref is ignored entirely, leaving all shown blame fields as
        // they were.
        final BlameRevision blameLineSet = ref != null ?
                blameState.findRevision(ref) :
                null;
        if (blameLineSet == null) {
            return;
        }

        final RepoPath path = blameState.getRepository().getPath();

        // Reuse means the same path and ref as the shown blame, plus an existing state that
        // BlameCache.isCompatible accepts; in that case the location's own line is kept.
        final boolean blameReused = RepoPath.pathsEqual(path, position.getPath()) &&
                                    Objects.equals(ref, blameLine.getRef()) &&
                                    this.blameData != null &&
                                    BlameCache.isCompatible(blameState, this.blameData);

        this.blameData = blameState;
        // Lines are decoded again only when a different revision object arrives.
        if (blameLineSet != this.blameLineSet) {
            blameLineSources = BlameRevision.toLines(blameLineSet, getCharsetOrDefault());
        }
        this.blameLineSet = blameLineSet;
        blameLineInfos = buildBlameLines(this.blameLineSet, this.blameData);
        // One info per line; applyOriginMatch and updateOriginLines index infos by blame line
        // number and rely on this.
        Assertions.assertTrue(this.blameLineSet.getLineCount() == this.blameLineInfos.size());
        blameSummary = BlameSummary.create(blameLineInfos, this.blameLineSet.getRequest(), options.getFormats().getPattern());
        blameContent = buildBlameContent(this.blameLineSet, blameState);

        Integer lineIndex = position.getLine();
        // When the blame is reused, the line from the position is kept. Otherwise the current
        // blameLocation line wins if it fits the new line count; if it does not, the line is tracked
        // from the previous ref. For example, line 12 at ref A is mapped through BlamePathFinder
        // to its index at ref B. Tracking needs lineTracking, a validated blame and both refs
        // known to it.
        if (!blameReused) {
            final Integer previousIndex = blameLine.getLine();
            final RepoRef previousRef = blameLine.getRef();

            Integer index = null;
            if (lineTracking && previousRef != null && blameState.isValidated() && previousIndex != null) {
                if (blameState.findRevision(ref) != null && blameState.findRevision(previousRef) != null) {
                    final BlamePathFinder pathFinder = new BlamePathFinder(blameState);
                    index = pathFinder.distance(previousIndex, previousRef, ref);
                }
            }
            final Integer currentIndex = this.blameLocation.getLine();
            lineIndex = currentIndex != null && currentIndex < blameLineSet.getLineCount() ?
                    currentIndex : index;
        }

        if (lineIndex != null && (lineIndex < 0 || lineIndex >= blameLineInfos.size())) {
            lineIndex = null;
        }

        // blameLine takes the state's path, not the position's, and a context rebuilt from the
        // current blamePosition.
        blameLine = new BlameLocation(
                path,
                ref,
                lineIndex,
                createBlameContext(this.blamePosition)
        );
        // Remembers which position this applied result came with.
        previousBlamePosition = blamePosition;
    }

    private void updateBlameLines() {
        if (blameData != null && blameLineInfos != null) {
            final Charset charset = getCharsetOrDefault();
            final Integer lineIndex = blameLine != null ? blameLine.getLine() : null;
            // The expansion and summary are built while holding the blame state's lock, the same
            // monitor that buildBlameLines and buildBlameContent use.
            synchronized (blameData) {
                if (lineIndex == null) {
                    blameLineContents = null;
                    blameLineDetails = null;
                } else {
                    blameLineContents = new ArrayList<TextLine>();
                    blameLineDetails = new ArrayList<BlameLineInfo>();
                    final boolean validated = blameData.isValidated();
                    final BlameRequest request = Assertions.notNull(blameLineSet).getRequest();
                    // Only the selected line is expanded, and each expanded line gives one text
                    // line and one info, so the two lists stay the same length.
                    for (final BlameLine line : BlameLine.expand(
                            Collections.singleton(blameLineSet.getLine(lineIndex)), false)) {
                        final boolean isOldContent = !line.isNew();
                        final BlameRequest source = line.getRequest();
                        final boolean isChangedInRevision =
                                source != null && Objects.equals(blameLineSet.getRef(), source.getRef());
                        // Each detail is marked as first in its group, not even, group 0, and
                        // never a change boundary; the line itself is attached only when the blame
                        // is validated.
                        final BlameLineInfo info = new BlameLineInfo(validated ? line : null,
                                source != null ? source.getRevision() : null, true, false, 0, request,
                                isOldContent, isChangedInRevision, false, false);
                        blameLineContents.add(line.toTextLine(charset));
                        blameLineDetails.add(info);
                    }
                }

                // The summary is rebuilt from a copy of infos on every call, even without a
                // selected line.
                blameSummary = BlameSummary.create(new ArrayList<BlameLineInfo>(blameLineInfos),
                        Assertions.notNull(blameLineSet).getRequest(), options.getFormats().getPattern());
            }
            return;
        }

        // Without blame data or infos, both selected-line lists are cleared, but the summary is
        // left alone.
        blameLineContents = null;
        blameLineDetails = null;
    }

    @NotNull
    private static List<BlameLineInfo> buildBlameLines(@NotNull final BlameRevision blameLines,
                                                       @NotNull final BlameState blameState) {
        final List<BlameLineInfo> result = new ArrayList<BlameLineInfo>();
        final BlameRequest request = blameLines.getRequest();
        BlameLineInfo previousBlameLine = null;
        BlameLine previousLine = null;
        boolean previousIsChangedInRevision = false;
        // Groups are runs of consecutive lines sharing an origin. Origins A, A, B, A give groups
        // 1, 1, 2, 3, with evenState true, true, false, true once validated.
        int groupIndex = 0;

        boolean validated;
        synchronized (blameState) {
            validated = blameState.isValidated();
            for (int i = 0; i < blameLines.getLineCount(); ++i) {
                final BlameLine line = blameLines.getLine(i);
                final boolean isFirstLine =
                        previousBlameLine == null || !Objects.equals(previousLine.getOrigin(), line.getOrigin());
                if (isFirstLine) {
                    ++groupIndex;
                }
                // Alternate shading needs a validated state; unvalidated blames show every line as
                // not even.
                final boolean evenState = validated && groupIndex % 2 == 1;

                final boolean isOldContent = !line.isNew();

                // Lines whose origin is the displayed revision itself
                final BlameRequest origin = line.getOrigin();
                final boolean isChangedInRevision = origin != null && Objects.equals(origin.getRef(), blameLines.getRef());
                // A change starts at the first line of a run whose origin is this revision. A
                // change ends where the next line's ref differs from the revision's ref, and the
                // last line never ends one.
                final boolean isChangeStart = isChangedInRevision && !previousIsChangedInRevision;
                final boolean isChangeEnd = isChangedInRevision &&
                        i < blameLines.getLineCount() - 1 &&
                        !Objects.equals(blameLines.getLine(i + 1).getRef(), blameLines.getRef());

                final BlameLineInfo blameLine = new BlameLineInfo(validated ? line : null, origin != null ? origin.getRevision() : null, isFirstLine,
                        evenState, groupIndex, request, isOldContent, isChangedInRevision,
                        isChangeStart, isChangeEnd);
                result.add(blameLine);
                previousBlameLine = blameLine;
                previousLine = line;
                previousIsChangedInRevision = isChangedInRevision;
            }
        }

        return result;
    }

    private BlameContent buildBlameContent(@NotNull final BlameRevision revision, @NotNull final BlameState blameState) {
        List<TextLine> parentLines;
        InlineChanges inlineChanges = null;
        synchronized (blameState) {
            final List<TextLine> currentLines = BlameRevision.toLines(revision, getCharsetOrDefault());
            BlameRevision parent = revision.getParent(true);
            // Without a parent revision only the current lines are returned, with no inline
            // changes or parent request.
            if (parent == null) {
                return new BlameContent(null, currentLines, null, null, revision.getRequest());
            }

            parentLines = BlameRevision.toLines(parent, getCharsetOrDefault());
            final List<EditRegion> inlineSegments = revision.getInlineSegments();
            if (inlineSegments != null) {
                // Compute inline changes in this thread, limited in time
                InlineResult inlineResult = null;
                try {
                    final long startTime = System.currentTimeMillis();
                    // The callback throws once elapsed time reaches the limit. With the 150 ms
                    // default, a diff still running at 150 ms is abandoned and inlineResult stays
                    // null.
                    inlineResult = InlineDiffer
                            .diff(
                                    parentLines, currentLines, true, inlineSegments, getSettings(),
                                    () -> {
                                        if ((System.currentTimeMillis() - startTime) >= innerlineChangeMaxDuration) {
                                            throw new InlineTimeoutException();
                                        }
                                    }
                            )
                            .build();
                } catch (InlineTimeoutException ignored) {
                    // Postponed
                    log.warn("Expensive inline-change detection postponed for " + revision.getRef());
                }

                // InlineChanges is built even after a timeout, carrying the segments, both refs
                // and a possibly null result.
                inlineChanges = new InlineChanges(
                        inlineSegments,
                        revision.getRef(),
                        parent.getRef(),
                        inlineResult
                );
            }

            return new BlameContent(
                    parentLines,
                    currentLines,
                    inlineChanges,
                    parent.getRequest(),
                    revision.getRequest()
            );
        }
    }

    private static boolean isSingleStrongCandidate(final List<OriginCandidate> originCandidates) {
        // Fewer than two candidates counts as a single strong one.
        if (originCandidates == null || originCandidates.size() < 2) {
            return true;
        }

        final List<OriginCandidate> strongMatches = new ArrayList<OriginCandidate>();
        final List<OriginCandidate> weakMatches   = new ArrayList<OriginCandidate>();

        for (final OriginCandidate originCandidate : originCandidates) {
            final LinesMatch match = originCandidate.getLinesMatch();
            if (match == null) {
                continue;
            }
            // Candidates without a match or a score are ignored. Scores above 0.9 count as strong
            // and the rest as weak, so scores 0.95 and 0.5 give false, while 0.95 with an unscored
            // candidate gives true.
            final Double score = match.getScore();
            if (score == null) {
                continue;
            }
            if (score > 90.0 / 100) {
                strongMatches.add(originCandidate);
            } else {
                weakMatches.add(originCandidate);
            }
        }

        return strongMatches.size() == 1 &&
                weakMatches.isEmpty();
    }

    @Nullable
    private static OriginCandidate pickOriginCandidate(@NotNull final List<OriginCandidate> originCandidates) {
        OriginCandidate inPlace     = null;
        OriginCandidate creation    = null;
        final List<OriginCandidate> candidates = new ArrayList<OriginCandidate>();

        // At most one in-place and one creation match are expected, and every other kind must be a
        // similarity; the assertions enforce this.
        for (final OriginCandidate originCandidate : originCandidates) {
            final LinesMatch linesMatch = originCandidate.getLinesMatch();
            if (linesMatch == null) {
                continue;
            }

            final OriginKind kind = linesMatch.getKind();
            if (kind == OriginKind.IN_PLACE) {
                Assertions.assertTrue(inPlace == null);
                inPlace = originCandidate;
            } else if (kind == OriginKind.CREATION) {
                Assertions.assertTrue(creation == null);
                creation = originCandidate;
            } else {
                Assertions.assertTrue(kind == OriginKind.SIMILARITY);
                candidates.add(originCandidate);
            }
        }

        Collections.sort(candidates, new Comparator<OriginCandidate>() {
            @Override
            public int compare(final OriginCandidate left, final OriginCandidate right) {
                // Negating the comparison reverses Compare.compare's order, and candidates.get(0)
                // is then taken as the best similarity.
                return -Compare.compare(
                        Assertions.notNull(left.getLinesMatch()).getScore(),
                        Assertions.notNull(right.getLinesMatch()).getScore()
                );
            }
        });

        if (candidates.size() > 0) {
            final OriginCandidate similarity = candidates.get(0);
            // The best similarity wins unless an in-place score exists and is at least as high.
            // In-place 0.8 against similarity 0.9 picks the similarity; 0.9 against 0.9 keeps the
            // in-place match.
            if (inPlace == null ||
                inPlace.getLinesMatch().getScore() == null ||
                inPlace.getLinesMatch().getScore() < Assertions.notNull(
                        Assertions.notNull(similarity.getLinesMatch())
                                .getScore()
                ) ) {
                return similarity;
            } else {
                return inPlace;
            }
        }

        // With no similarity, in-place beats creation; null comes back only when no candidate has
        // a match.
        return inPlace != null ?
                inPlace :
                creation;
    }

    private void applyOriginContent(final GitObjectId fileContents, final BlameContent blameContent,
                                    final FileRef parentContext) {
        // The file ref and content are stored even when they are incomplete; only the view depends
        // on the checks below.
        originFileRef = parentContext;

        final List<TextLine> parentLines = blameContent != null ? blameContent.getParentLines() : null;
        final BlameRequest parentRequest = blameContent != null ? blameContent.getParentRequest() : null;

        // Update state
        if (parentLines == null || parentRequest == null) {
            if (originView != null) {
                logMessage("Clearing origin lines");
            }

            originView = null;
            clearBlameMatchTypes();
        }
        originContent = blameContent;

        // A view is built only when all five inputs are present, with one blank OriginLine per
        // parent line.
        if (fileContents == null || blameContent == null || parentContext == null ||
            parentLines == null || parentRequest == null) {
            return;
        }

        logMessage("Set origin file contents for " + parentContext + " (content=" + blameContent + ")");

        // Create new lines
        final List<OriginLine> originLines = new ArrayList<OriginLine>();
        for (int i = 0; i < Assertions.notNull(blameContent.getParentLines()).size(); ++i) {
            final OriginLine originLine = new OriginLine(i);
            originLines.add(originLine);
        }

        // Store lines
        originView = new OriginView(parentRequest, fileContents, originLines);
    }

    private void applyOriginMatch(LinesMatch match, final InlineChanges inlineChanges) {
        if (originView == null || originContent == null) {
            return;
        }

        logMessage("Update origin datas for " + originFileRef + " (match=" + match + ")");

        // The view's commit is the reference point; any match or inline changes must name it.
        final RepoRef originViewCommitId = originView.getRequest().getRef();

        // A match for a different commit than the view's is logged and treated as no match.
        if (match != null && !Objects.equals(originViewCommitId, match.getPrevious().getRef())) {
            log.warn("LinesMatch commit does not correspond to origin view commit.");
            match = null;
        }

        // Content is copied only when the inline-changes object differs, keeping lines and
        // requests and swapping in the new changes.
        if (originContent.getInlineChanges() != inlineChanges) {
            originContent = new BlameContent(
                    originContent.getParentLines(),
                    originContent.getLines(),
                    inlineChanges,
                    originContent.getParentRequest(),
                    originContent.getRequest()
            );
        }

        // Inline changes must belong to the view's commit.
        Assertions.assertTrue(inlineChanges == null || inlineChanges.getRef().equals(originViewCommitId));

        originView.setLinesMatch(match);

        // Clear existing line annotations
        final List<OriginLine> originLines = originView.getLines();
        // View lines must match the parent line count one to one, so edit and match indices
        // address the same lines.
        Assertions.assertTrue(Assertions.notNull(originContent.getParentLines()).size() == originLines.size());
        for (final OriginLine originLine : originLines) {
            Assertions.notNull(originLine).setStates(null, null, null, false, false, false);
        }

        // Attach inline changes
        if (inlineChanges != null) {
            for (final EditRegion editRegion : inlineChanges.getEdits()) {
                // An insertion with no source lines marks the boundary between start and start +
                // 1: start gets added below, and start + 1 gets added above if it exists.
                final boolean singleShift = editRegion.getSourceCount() == 0;
                final boolean singleRemove = editRegion.getTargetCount() == 0;
                final int start = editRegion.getOldStart();

                if (singleShift) {
                    updateOriginLine(
                            start,
                            null,
                            null,
                            LineState.added,
                            false,
                            false,
                            null,
                            null,
                            null,
                            false,
                            false,
                            false
                    );
                    if (start + 1 < originLines.size()) {
                        updateOriginLine(
                                start + 1,
                                null,
                                LineState.added,
                                null,
                                false,
                                false,
                                null,
                                null,
                                null,
                                false,
                                false,
                                false
                        );
                    }
                } else {
                    // Lines oldStart through oldEnd inclusive are marked removed when the target
                    // side is empty, else modified, with start and end flags; an edit spanning 4
                    // to 6 marks three lines.
                    for (int i = start; i <= editRegion.getOldEnd(); ++i) {
                        updateOriginLine(
                                i,
                                singleRemove ? LineState.removed : LineState.modified,
                                null,
                                null,
                                i == start,
                                i == editRegion.getOldEnd(),
                                null,
                                null,
                                null,
                                false,
                                null,
                                null
                        );
                    }
                }
            }
        }

        // Line matches are only reassigned while the blame line still corresponds to the matched lines
        if (match == null || Objects.equals(blameLine, linesMatchKey)) {
            // Clear existing line annotations
            for (final OriginLine originLine : originLines) {
                Assertions.notNull(originLine).setMatches(null, null, null, false, false, false);
            }

            if (match == null) {
                clearBlameMatchTypes();
                return;
            }

            // Blame lines inside the original range get the match kind with middle, start and end
            // flags, and every other blame line is cleared.
            final BlockRange oldLineRange = match.getOriginal();
            final int oldStart = oldLineRange.getStart();
            final int oldEnd = oldLineRange.getEnd();
            final int oldMiddle = oldLineRange.getMiddle();
            for (int i = 0; i < Assertions.notNull(blameLineInfos).size(); ++i) {
                final BlameLineInfo blameLine = blameLineInfos.get(i);
                if (blameLine == null) {
                    continue;
                }

                if (i >= oldStart && i <= oldEnd) {
                    blameLine.setMatch(match.getKind(), i == oldMiddle, i == oldStart, i == oldEnd);
                } else {
                    blameLine.setMatch(null, false, false, false);
                }
            }

            final BlockRange newLineRange = match.getPrevious();
            final int newStart = newLineRange.getStart();
            final int newEnd = newLineRange.getEnd();
            final int newMiddle = newLineRange.getMiddle();

            // A split match marks only the boundary between newStart and newStart + 1 on the
            // origin side. Otherwise each line from newStart to newEnd gets the kind with middle,
            // start and end flags.
            final boolean singleChange = match.isSplit();
            final MatchKind matchType;
            final OriginKind matchChangeType = match.getKind();
            if (matchChangeType == OriginKind.SIMILARITY) {
                matchType = MatchKind.similarity;
            } else if (matchChangeType == OriginKind.IN_PLACE) {
                matchType = MatchKind.inPlace;
            } else {
                // Any kind other than similarity or in-place is shown as creation.
                matchType = MatchKind.creation;
            }

            if (singleChange) {
                updateOriginLine(
                        newStart,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        matchType,
                        false,
                        false,
                        false
                );
                updateOriginLine(
                        newStart + 1,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        matchType,
                        null,
                        false,
                        false,
                        false
                );
            } else {
                for (int i = newStart; i <= newEnd; ++i) {
                    updateOriginLine(
                            i,
                            null,
                            null,
                            null,
                            null,
                            null,
                            matchType,
                            null,
                            null,
                            i == newMiddle,
                            i == newStart,
                            i == newEnd
                    );
                }
            }
        }
    }

    private void clearBlameMatchTypes() {
        if (blameLineInfos == null) {
            return;
        }

        boolean changed = false;
        // Every info is reset, but the log line appears only if at least one had a match type.
        for (final BlameLineInfo blameLine : blameLineInfos) {
            changed |= blameLine.getMatchType() != null;
            blameLine.setMatch(null, false, false, false);
        }

        if (changed) {
            logMessage("cleared blame data match types");
        }
    }

    private void updateOriginLine(final int i, @Nullable final LineState editState,
                                  @Nullable final LineState boundaryAboveState,
                                  @Nullable final LineState boundaryBelowState,
                                  @Nullable final Boolean editStart,
                                  @Nullable final Boolean editEnd,
                                  @Nullable final MatchKind matchKind,
                                  @Nullable final MatchKind boundaryAboveMatch,
                                  @Nullable final MatchKind boundaryBelowMatch,
                                  final Boolean matchMiddle,
                                  @Nullable final Boolean matchStart,
                                  @Nullable final Boolean matchEnd) {
        final List<OriginLine> originLines = Assertions.notNull(originView).getLines();
        // Indices outside the view are ignored, which lets callers pass start + 1 or newStart + 1
        // without checks.
        if (i < 0 || i >= originLines.size()) {
            return;
        }

        final OriginLine originLine = Assertions.notNull(originLines.get(i));
        // A null argument keeps the line's current value, so callers change only what they pass;
        // the fourth state flag is always written false.
        originLine.setStates(
                editState != null ? editState : originLine.getEditState(),
                boundaryAboveState != null ? boundaryAboveState : originLine.getBoundaryAboveState(),
                boundaryBelowState != null ? boundaryBelowState : originLine.getBoundaryBelowState(),
                false,
                editStart != null ?
                        editStart :
                        originLine.isEditStart(),
                editEnd != null ?
                        editEnd :
                        originLine.isEditEnd()
        );
        originLine.setMatches(
                matchKind != null ? matchKind : originLine.getMatchKind(),
                boundaryAboveMatch != null ? boundaryAboveMatch : originLine.getBoundaryAboveMatch(),
                boundaryBelowMatch != null ? boundaryBelowMatch : originLine.getBoundaryBelowMatch(),
                matchMiddle != null ? matchMiddle : originLine.isMatchMiddle(),
                matchStart != null ? matchStart : originLine.isMatchStart(),
                matchEnd != null ? matchEnd : originLine.isMatchEnd()
        );
    }

    private void logMessage(final String message) {
        // Debug output includes the current batch counter in brackets.
        log.debug(message + " [" + suspendCount + "]");
    }

    /**
     * Calling it loads the class, which reads the time limit property.
     */
    public static void checkInitialized() {
    }

}
