/*
 * Builds and holds the ref mapping for a commit. load walks the commit graph from one id, filling
 * a map of entries keyed by id and a list of rows, and gathers plain and merged mapping summaries.
 * ensureSorted later lays out the entries into sorted display rows once, and getSortedRows then
 * exposes them. createRows separately turns ref groups and unmapped refs into label rows, using a
 * starting-ref format read from a property when the class loads.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Contains the item mapping, as well as the display rows.
 */
public class RefMapper {
	public static final RowFormatter DEFAULT_FORMATTER = new DefaultRowFormatter();

	private static final RefRows EMPTY_RESULT = new RefRows(Collections.emptyList(), Collections.emptyList());

	private static final String STARTING_REF_FORMAT = new @QPropDescS(
			def = "",
			desc = "The format how the 'starting' refs will be displayed, either `none`, `short` or `full`.",
			key = "refMapping.startingRefFormat") StartingRefFormatProperty().get();
	private static final StartingRefFormat startingRefMode;
	static {
		// Picks the enum value whose id equals the configured text, and keeps FULL when nothing
		// matches.
		StartingRefFormat mode = StartingRefFormat.FULL;
		for (StartingRefFormat value : StartingRefFormat.values()) {
			if (value.id.equals(STARTING_REF_FORMAT)) {
				mode = value;
				break;
			}
		}
		startingRefMode = mode;
	}

	public static RefRows createRows(
			@NotNull GitObjectId id,
			@NotNull List<RefGroupResult> refs,
			@NotNull List<NamedRef> unmapped,
			boolean singleRow,
			@NotNull HeadSource headSource,
			@NotNull RefMapping refMapping,
			boolean allowLabelShortening
	) {
		// When both inputs are empty, one shared instance is returned instead of new lists.
		if (refs.isEmpty() && unmapped.isEmpty()) {
			return EMPTY_RESULT;
		}

		List result = new ArrayList<>();
		List labels = new ArrayList<>();

		boolean truncated = false;
		for (RefGroupResult groupResult : refs) {
			// truncated becomes true as soon as any group has dropped refs.
			truncated |= addRefs(groupResult, result, labels, refMapping, allowLabelShortening);
		}

		List nodes = new ArrayList<>();
		NamedRef headBranch = headSource.getHead();
		for (NamedRef head : unmapped) {
			boolean isHead = Objects.equals(head, headBranch);
			// The symbolic HEAD ref is skipped unless it is the current head, and remote refs get
			// a plain label style.
			if (isHead || !head.equals(NamedRef.HEAD)) {
				HeadNode headNode = new HeadNode(head, id, isHead, NamedRef.describe(head), true, head.isRemote() ? LabelStyle.plain : null, null, null, null);

				result.add(headNode);
				nodes.add(headNode);
			}
		}

		// The shared formatter row is appended when some group dropped refs or a single row was
		// requested.
		if (truncated || singleRow) {
			result.add(DEFAULT_FORMATTER);
		}
		labels.addAll(HeadLabels.createLabels(nodes, headSource));

		return new RefRows(
				new ArrayList<>(result),
				labels);
	}

	public static RefMapperResult load(
			RepositoryNodeCache cache,
			GitObjectId id,
			RepoContext layer,
			Map refMap,
			@NotNull RepositoryHandle repositoryHandle) throws UserException {
		Map mapping = new HashMap<>();

		GitRepository holder = repositoryHandle.getRepository();

		// The index is built once and shared by the cache refresh, both mappings and the visitor.
		Index refTreeIndex = RefCommitResolver.createIndex(RefCommitResolver.resolve(holder.getRepository(), true));
		scheduleRefresh(cache, holder, refTreeIndex);
		HeadSource headSource = HeadSources.forRepository(holder.getRepository());
		List rows = new ArrayList<>();
		ViewMode viewMode = ViewMode.of(holder.getRepository());

		MappingCollector collector = new MappingCollector();
		MappingCollector mergedCollector = new MappingCollector();

		RefMapping refMapping = RefMapping.load(holder.getRepository());
		TreeCollector treeCollector = new TreeCollector(cache, viewMode);
		treeCollector.collect(Collections.singleton(id),
				(span, view, direction) -> {

					// Each span gets two mappings: a plain one with both options false, and a
					// merged one from computeMapping with the first option true. The visitor
					// receives both, and their mapped refs feed separate collectors.
					RefTreeMapping plainMapping = RefTreeMapping.compute(refMap.keySet(), refTreeIndex, view, direction, refMapping, new RefMappingOptions(false, false));
					RefTreeMapping mergedCommitMapping =
							computeMapping(refMap, refTreeIndex, refMapping, view, direction);

					span.perform(new CommitGraphVisitor(
							refMap,
							mapping,
							layer,
							view,
							rows,
							refTreeIndex,
							headSource,
							refMapping,
							plainMapping,
							mergedCommitMapping
					));
					collector.add(plainMapping.getMappedRefs());
					mergedCollector.add(mergedCommitMapping.getMappedRefs());
				});
		if (rows.size() > 0) {
			// Select first element
			RefEntry.select((RefEntry) rows.get(0));
		}

		RefMapper refs = new RefMapper(mapping, rows);

		return new RefMapperResult(
				refs,
				(MappingSummary) collector.build(),
				(MappingSummary) mergedCollector.build(),
				refMapping,
				headSource);
	}

	/**
	 * lock lets only one caller into ensureSorted at a time. The instance monitor guards
	 * sortedRows and is shared with getSortedRows.
	 */
	private final Object lock = new Object();
	private final Map itemsByRef;
	private final List rows;
	private List sortedRows;

	private RefMapper(Map itemsByRef, List rows) {
		this.itemsByRef = itemsByRef;
		this.rows = rows;
	}

	public List getRows() {
		return Collections.unmodifiableList(rows);
	}

	/**
	 * Returns null until ensureSorted has finished.
	 */
	public synchronized List getSortedRows() {
		return sortedRows;
	}

	public void ensureSorted() {
		// Sorting and layout hold only lock, so getSortedRows is not blocked meanwhile, and a
		// later caller waits on lock and then returns early. Items sort by ascending time, then by
		// descending position: two items at time 100 with positions 3 and 5 come out as 5, then 3.
		synchronized (lock) {
			synchronized (this) {
				if (sortedRows != null) {
					return;
				}
			}

			// Commits of the same time keep the walk's order reversed (it meets children first), parents before children.
			List<RefItem> sortedItems = CollectionUtil.sorted(itemsByRef.values(),
					Comparator.comparingLong(TimedItem::getTime).thenComparingInt(item -> -((RefEntry) item).getPosition()));
			for (RefItem item : sortedItems) {
				item.prepare();
			}
			List rows = GraphLayouter.layout(
					sortedItems,
					LayoutColumns.defaultColumns(),
					LayoutLanes.defaultLanes(),
					Collections.emptySet());
			// Publishing and decorating share one monitor block, so getSortedRows cannot return
			// rows before they are decorated.
			synchronized (this) {
				sortedRows = Collections.unmodifiableList(rows);
				new RowDecorator(
						new HighlightSet(Collections.emptySet())
				).decorate(rows);
			}
		}
	}

	/**
	 * Adds label rows for one ref group and returns whether the group had dropped refs. A single
	 * merged label is made only when there is exactly one modified ref and one dropped ref,
	 * shortening is allowed and the format is not NONE. For modified "feature" and dropped "main",
	 * FULL gives "feature-main" and SHORT gives "feature+"; if both are the same ref, only its
	 * name is used. In all other cases each modified ref gets its own label.
	 */
	private static boolean addRefs(
			@NotNull RefGroupResult groupResult,
			@NotNull List rows,
			@NotNull List labels,
			@NotNull RefMapping refMapping,
			boolean allowLabelShortening
	) {
		Pattern refPattern = refMapping.getPattern(groupResult.getIndex());
		List<NamedRef> modified = groupResult.getRefs();
		List<NamedRef> unmodified = groupResult.getDroppedSnapshot();
		if (modified.size() == 1 && unmodified.size() == 1 && allowLabelShortening && startingRefMode != StartingRefFormat.NONE) {
			// Merge modified / unmodified in a single label
			NamedRef modifiedRef = modified.get(0);
			NamedRef unmodifiedRef = unmodified.get(0);

			String modifiedName = refName(modifiedRef, refPattern);
			final RefLabelNode labelNode;
			if (!Objects.equals(modifiedRef, unmodifiedRef)) {
				String unmodifiedName = refName(unmodifiedRef, refPattern);
				String text;
				if (startingRefMode == StartingRefFormat.FULL) {
					text = modifiedName + "-" + unmodifiedName;
				} else if (startingRefMode == StartingRefFormat.SHORT) {
					text = modifiedName + "+";
				} else {
					throw new ActionNotFoundException();
				}
				labelNode = new RefLabelNode(text, modifiedRef.isRemote());
			} else {
				labelNode = new RefLabelNode(modifiedName, modifiedRef.isRemote());
			}
			rows.add(labelNode);
			labels.add(new RefLabel(labelNode, labelNode.text, false));
		} else {
			for (NamedRef modifiedRef : modified) {
				RefLabelNode labelNode = new RefLabelNode(refName(modifiedRef, refPattern), modifiedRef.isRemote());
				rows.add(labelNode);
				labels.add(new RefLabel(labelNode, labelNode.text, false));
			}
		}
		return unmodified.size() > 0;
	}

	/**
	 * Asserts that the pattern matches the full name, then prefers its named group "name".
	 * Matcher.group throws IllegalArgumentException when the pattern has no such group; in that
	 * case, or when the group did not match, the short name is used. With "refs/heads/(?<name>.*)"
	 * and "refs/heads/dev" the result is "dev".
	 */
	@NotNull
	private static String refName(@NotNull NamedRef modifiedRef, @NotNull Pattern refPattern) {
		Matcher name = refPattern.matcher(modifiedRef.getFullName());
		Assertions.assertTrue(name.matches());
		String group;
		try {
			group = name.group("name");
		} catch (IllegalArgumentException e) {
			group = null;
		}
		if (group == null) {
			group = modifiedRef.getShortName();
		}
		return group;
	}

	private static RefTreeMapping computeMapping(
			Map refMap,
			Index refTreeIndex,
			RefMapping refMapping,
			NodeCacheView view,
			int direction) {
		RefMappingOptions detectSimilarity = new RefMappingOptions(true, false);
		return RefTreeMapping.compute(refMap.keySet(), refTreeIndex, view, direction, refMapping, detectSimilarity);
	}

	/**
	 * Schedules cache work under the index key, with a supplier returning the repository, in the
	 * default mode.
	 */
	private static void scheduleRefresh(@NotNull RepositoryNodeCache cache, GitRepository holder, Index refTreeIndex) {
		GitRepo repository = holder.getRepository();
		cache.schedule(refTreeIndex.getKey(), () -> repository, CacheMode.DEFAULT);
	}

	/**
	 * Keeps one entry per id in the given map, creating and storing it on the first request.
	 */
	static RefEntry getOrCreateEntry(
			@NotNull GitObjectId id,
			Map entries, RepoContext layer) {
		RefEntry result = (RefEntry) entries.get(id);
		if (result == null) {
			result = new RefEntry(id, layer);
			entries.put(id, result);
		}
		return result;
	}
}
