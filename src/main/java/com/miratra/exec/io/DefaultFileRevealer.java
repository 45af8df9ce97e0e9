package com.miratra.exec.io;

import bravarix.TaskRunner;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Reveals files with the command of the setting {@code reveal.commandLine}, else the platform's
 * file manager, and hands a failure to the given handler (e.g. to tell the user).
 */
public final class DefaultFileRevealer extends FileRevealer {
	/**
	 * Gets the failure and the file that could not be revealed.
	 */
	private final BiConsumer<IOException, Path> failureHandler;

	/**
	 * The executor is handed to the base class.
	 */
	public DefaultFileRevealer(@NotNull TaskRunner executor, @NotNull BiConsumer<IOException, Path> failureHandler) {
		super(executor);
		this.failureHandler = failureHandler;
	}

	@Override
	protected void onFailure(IOException ex, Path file) {
		failureHandler.accept(ex, file);
	}
}
