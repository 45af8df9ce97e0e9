/*
 * Read-only facts about the running build: release id, build time and number, an optional commit
 * id, displayed and major version, evaluation state and a start date.
 */
package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is known of the running build.
 */
public interface VersionInfo
{
	@NotNull
	String getReleaseId();

	Date getBuildTime();

	int getBuildNumber();

	@Nullable
	String getCommitId();

	@NotNull
	String getDisplayedVersion();

	@NotNull
	String getMajorVersion();

	boolean isEvaluation();

	@NotNull
	Date getStartDate();
}
