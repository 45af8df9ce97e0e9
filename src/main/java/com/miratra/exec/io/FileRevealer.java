/*
 * Builds a command line that shows a file in the platform's file manager, then runs it. The
 * constructor takes the command from the reveal.commandLine property or, when that is unset, picks
 * a default by operating system and, on Linux, by which manager binary exists under /usr/bin.
 * reveal fills the ${filePath} or ${fileUri} placeholders, logs the parts, starts the process and
 * hands it to ProcessStreams so its output is drained on the given executor. Subclasses supply
 * onFailure for launch errors.
 */
package com.miratra.exec.io;

import com.miratra.q.core.prop.StringProp;

import bravarix.Assertions;
import bravarix.CommandLineParser;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.Platform;
import bravarix.TaskRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class for revealing a file or directory in a file manager.
 */
public abstract class FileRevealer {
	private static final Logger log = LoggerFactory.getLogger("sc.application.revealInFinder");
	private static final StringProp commandProp = new RevealCommandProp();

	private final TaskRunner executor;
	private final String commandLine;
	private final String managerName;

	/**
	 * Called when starting the process throws IOException, after reveal has already logged the
	 * error.
	 */
	protected abstract void onFailure(IOException ex, Path file);

	protected FileRevealer(@NotNull TaskRunner executor) {
		this.executor = executor;

		String command = commandProp.getValue();
		String manager = "file manager";
		// A configured property value wins; the platform defaults apply only when it is null.
		if (command == null) {
			if (Platform.isWindows()) {
				command = "explorer.exe /select, ${filePath}";
				manager = "Windows Explorer";
			} else if (Platform.isMac()) {
				command = "/usr/bin/open --reveal ${filePath}";
				manager = "Finder";
			} else if (Platform.isLinux()) {
				// Known managers are probed in a fixed order and the first binary present wins;
				// Nautilus is used without any check when none is found.
				if (Files.isRegularFile(Paths.get("/usr/bin/dolphin"))) {
					command = "/usr/bin/dolphin --select -- ${fileUri}";
					manager = "Dolphin";
				} else if (Files.isRegularFile(Paths.get("/usr/bin/nemo"))) {
					command = "/usr/bin/nemo ${fileUri}";
					manager = "Nemo";
				} else if (Files.isRegularFile(Paths.get("/usr/bin/dde-file-manager"))) {
					command = "/usr/bin/dde-file-manager ${fileUri}";
					manager = "Deepin File Manager";
				} else if (Files.isRegularFile(Paths.get("/usr/bin/pcmanfm"))) {
					command = "/usr/bin/pcmanfm ${filePath}";
					manager = "LXDE File Manager";
				} else if (Files.isRegularFile(Paths.get("/usr/bin/pcmanfm-qt"))) {
					command = "/usr/bin/pcmanfm-qt ${filePath}";
					manager = "LXQT File Manager";
				} else {
					command = "/usr/bin/nautilus ${fileUri}";
					manager = "Files (Nautilus)";
				}
			}
		}

		commandLine = command;
		managerName = manager;
	}

	public final void reveal(@NotNull Path file) {
		// Requires a chosen command; callers can ask isAvailable first.
		Assertions.checkNotNull(commandLine);
		final String filePath = PathUtil.toPathString(file);

		String[] commandArray;
		try {
			// filePath becomes the platform path string and fileUri the ASCII form of the file
			// URI, where for example a space becomes %20; any other placeholder resolves to null.
			List<String> commandParts = CommandLineParser.parse(commandLine, (placeholder) -> {
				if (placeholder.equals("filePath")) {
					return filePath;
				} else if (placeholder.equals("fileUri")) {
					return file.toUri().toASCIIString();
				} else {
					return null;
				}
			}, null);

			commandArray = commandParts.toArray(new String[0]);
		} catch (ParseException ex) {
			log.error("Error parsing command line: " + commandLine);
			onParseError(commandLine, file);
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("Executing command:");
		for (String part: commandArray) {
			sb.append("\n");
			sb.append(part);
		}
		log.info(sb.toString());

		try {
			Process proc = Runtime.getRuntime().exec(commandArray);
			// The child's output and error are read to their end on the executor, and its streams
			// are closed afterwards.
			ProcessStreams.startEaters(proc, executor);
		} catch (IOException ex) {
			log.error("Error revealing '" + filePath + "'", ex);

			onFailure(ex, file);
		}
	}

	/**
	 * False only when no property is set and the system is none of Windows, macOS or Linux.
	 */
	public boolean isAvailable() {
		return commandLine != null;
	}

	public String getManagerName() {
		return managerName;
	}

	private void onParseError(String command, Path file) {}
}
