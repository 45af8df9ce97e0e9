package com.miratra.sc.application;

import java.nio.file.Path;

import bravarix.Preferences;

import org.jetbrains.annotations.NotNull;

/**
 * The application's context as the services of a window hand it on: where its settings and caches live.
 */
public class ApplicationContext {

	/** The settings directory (see {@link Preferences#getSettingsDir()}); caches are kept below it. */
	@NotNull
	public Path getSettingsDirectory() {
		// Each call asks Preferences again, and nothing is cached here.
		return Preferences.getSettingsDir();
	}
}
