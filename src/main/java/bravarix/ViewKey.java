package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key of a view, or of a slot a view binds an action, delegate or panel to. Each key keeps what the views bound
 * to it, by view id, so a toolbar or menu built for a view finds the view's own binding.
 */
public final class ViewKey {
	/**
	 * The constructor is private, so these constants are the only keys there are.
	 */
	public static final ViewKey ACTION = new ViewKey("action");
	public static final ViewKey FRAME = new ViewKey("frame");
	public static final ViewKey BACK = new ViewKey("back");
	public static final ViewKey FORWARD = new ViewKey("forward");
	public static final ViewKey PREVIOUS = new ViewKey("previousChange");
	public static final ViewKey NEXT = new ViewKey("nextChange");
	public static final ViewKey DELEGATE_A = new ViewKey("delegateA");
	public static final ViewKey DELEGATE_H = new ViewKey("delegateH");
	public static final ViewKey DELEGATE_C = new ViewKey("delegateC");
	public static final ViewKey DELEGATE_M = new ViewKey("delegateM");
	public static final ViewKey DELEGATE_D = new ViewKey("delegateD");
	public static final ViewKey DELEGATE_T = new ViewKey("delegateT");
	public static final ViewKey DELEGATE_B = new ViewKey("delegateB");
	public static final ViewKey COMMIT = new ViewKey("commit");
	public static final ViewKey LOG = new ViewKey("log");
	public static final ViewKey BRANCH = new ViewKey("branch");
	public static final ViewKey TAG = new ViewKey("tag");
	public static final ViewKey REMOTE = new ViewKey("remote");
	public static final ViewKey STASH = new ViewKey("stash");
	public static final ViewKey SEARCH = new ViewKey("search");
	public static final ViewKey FILTER = new ViewKey("filter");
	/**
	 * Names need not be unique: HISTORY_LOG and GRAPH are both "Log", and DIFF and BLAME repeat
	 * names as well. Keys are told apart by identity, since equals is not overridden.
	 */
	public static final ViewKey HISTORY_LOG = new ViewKey("Log");
	public static final ViewKey HISTORY_DIFF = new ViewKey("Diff");
	public static final ViewKey HISTORY_BLAME = new ViewKey("Blame");
	public static final ViewKey HISTORY_BLAME_ORIGIN = new ViewKey("Blame+Origins");
	public static final ViewKey HISTORY_ORIGINS = new ViewKey("Origins");
	public static final ViewKey ORIGINS = new ViewKey("origins");
	public static final ViewKey TOGGLE_ON = new ViewKey("toggleOn");
	public static final ViewKey TOGGLE_OFF = new ViewKey("toggleOff");
	// The panels of the repository window.
	public static final ViewKey REPOSITORY = new ViewKey("Repository");
	public static final ViewKey OPEN = new ViewKey("Open...");
	public static final ViewKey EXIT = new ViewKey("Exit");
	public static final ViewKey COMMITS = new ViewKey("Commits");
	public static final ViewKey SHORTCUTS = new ViewKey("Customize Accelerators...");
	public static final ViewKey HISTORY = new ViewKey("History");
	public static final ViewKey FILE_LIST = new ViewKey("File List");
	public static final ViewKey FILE_TREE = new ViewKey("File Tree");
	public static final ViewKey STASHES = new ViewKey("Stashes");
	public static final ViewKey RESET = new ViewKey("Reset");
	public static final ViewKey PUSH = new ViewKey("Push");
	public static final ViewKey CONFIRM = new ViewKey("Confirm");
	public static final ViewKey COPY = new ViewKey("Copy");
	public static final ViewKey EXPORT = new ViewKey("Export");
	public static final ViewKey REVERT = new ViewKey("Revert");
	public static final ViewKey BLAME = new ViewKey("Blame");
	public static final ViewKey DIFF = new ViewKey("Diff");
	public static final ViewKey ORIGIN_CANDIDATES = new ViewKey("Origin Candidates");
	public static final ViewKey ORIGIN_FILE = new ViewKey("Origin");
	public static final ViewKey DETAILS = new ViewKey("Details");
	public static final ViewKey GRAPH = new ViewKey("Log");

	private final String name;
	/**
	 * One entry per view id. Because keys are static, bindings from every view in the process
	 * collect here.
	 */
	private final Map<String, Object> actions = new HashMap<>();

	private ViewKey(@NotNull String name) {
		this.name = name;
	}

	@NotNull
	public String getName() {
		return name;
	}

	/** Binds the action, delegate or panel to this key for the view with the given id. */
	public void addAction(@NotNull String viewId, @NotNull Object action) {
		// A second call for the same view id replaces the first binding.
		actions.put(viewId, action);
	}

	/** What the view with the given id bound to this key, or null. */
	@Nullable
	public Object getAction(@NotNull String viewId) {
		return actions.get(viewId);
	}

	@Override
	public String toString() {
		// Keys sharing a name print alike.
		return name;
	}
}
