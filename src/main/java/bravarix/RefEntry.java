package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One commit of the log graph: its details, the parent entries it links to (its "children" in the
 * walk's terms), its position in the walk and its label rows.
 */
public class RefEntry implements RefItem, CommitRow, RepoItem, ClickableGraphItem {
	private final GitObjectId id;
	/**
	 * Holds the parent entries, despite the name; getParents returns this same list.
	 */
	private List<RefEntry> children = new ArrayList<>();
	private Revision commitInfo;
	private GitObjectId refInfo;
	/**
	 * Empty rows until setRows, never null.
	 */
	private RefRows rows = new RefRows(Collections.emptyList(), Collections.emptyList());
	/**
	 * -1 until the walk gives the entry a position.
	 */
	private int position = -1;
	private boolean selected;
	private boolean head;
	@Nullable
	private RepoRef repoRef;

	/**
	 * The repository context is the one the entry's commit belongs to; entries are keyed by id
	 * within one context, so it is not kept.
	 */
	public RefEntry(@NotNull GitObjectId id, RepoContext context) {
		this.id = id;
	}

	public static void select(@NotNull RefEntry entry) {
		// Only selects; nothing here clears the flag.
		entry.selected = true;
	}

	public GitObjectId getCommitId() {
		return id;
	}

	/**
	 * The commit id: it stays the same when the graph is loaded again.
	 */
	@NotNull
	@Override
	public Object getItem() {
		return id;
	}

	@Override
	public boolean isHead() {
		return head;
	}

	public void setHead(boolean head) {
		this.head = head;
	}

	@Override
	public List getParents() {
		// The same list as getChildren, as a raw List.
		return children;
	}

	/**
	 * The shown file at this commit, or null when the graph shows no file.
	 */
	@Nullable
	@Override
	public RepoRef getRepoRef() {
		return repoRef;
	}

	public void setRepoRef(@Nullable RepoRef repoRef) {
		this.repoRef = repoRef;
	}

	@Override
	public SelectionState getSelectionState() {
		return selected ? SelectionState.selected : SelectionState.unselected;
	}

	public void setCommitInfo(Revision commitInfo) {
		this.commitInfo = commitInfo;
	}

	@Nullable
	public Revision getCommitInfo() {
		return commitInfo;
	}

	/**
	 * The id under which the ref map knows this commit.
	 */
	public void setRefInfo(GitObjectId refInfo) {
		this.refInfo = refInfo;
	}

	public void addChild(@NotNull RefEntry parent) {
		children.add(parent);
	}

	public List<RefEntry> getChildren() {
		return children;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setRows(@NotNull RefRows rows) {
		this.rows = rows;
	}

	public RefRows getRows() {
		return rows;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Commit time in milliseconds; entries without commit details sort first.
	 */
	@Override
	public long getTime() {
		// Commit time in seconds times 1000: 1,000 s gives 1,000,000 ms.
		return commitInfo != null ? commitInfo.getTime() * 1000L : 0;
	}

	/**
	 * The walk is over: the links are fixed from here on.
	 */
	@Override
	public void prepare() {
		// From here on addChild throws UnsupportedOperationException.
		children = Collections.unmodifiableList(children);
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
