package com.miratra.sc.application;

import java.util.function.Function;

import bravarix.Action;
import bravarix.ActionListener;
import bravarix.RepoPath;

import org.jetbrains.annotations.NotNull;

/**
 * The Customize Accelerators action of a window. The program sets at its start how it is made, from its key bindings.
 */
public final class Shortcuts {
	/**
	 * setFactory must run before create().
	 */
	private static Function<ActionListener, Action> factory;

	private Shortcuts() {
	}

	public static void setFactory(@NotNull Function<ActionListener, Action> factory) {
		Shortcuts.factory = factory;
	}

	/** The action that customizes the accelerators of the window with the given actions. */
	@NotNull
	public static Action create(@NotNull RepoPath repository, @NotNull ActionListener actions) {
		return factory.apply(actions);
	}
}
