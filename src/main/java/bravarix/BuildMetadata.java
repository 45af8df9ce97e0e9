package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public final class BuildMetadata
{
	private final String version;
	private final int buildNumber;
	private final Date buildTime;

	BuildMetadata(@NotNull String version, int buildNumber, @NotNull Date buildTime)
	{
		this.version = version;
		this.buildNumber = buildNumber;
		this.buildTime = buildTime;
	}

	@NotNull
	public String getVersion()
	{
		return version;
	}

	public int getBuildNumber()
	{
		return buildNumber;
	}

	@NotNull
	public Date getBuildTime()
	{
		return buildTime;
	}
}
