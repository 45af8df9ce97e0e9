/*
 * Holds the build's identity as one eagerly created instance: fixed start and end dates, plus the
 * build number, time and version from build metadata, with commit ids read from properties
 * resources on each call. Evaluation dates derive from the build time only when isEvaluation is
 * true, which here returns false, so evaluationEnd is null and getEvaluationState returns null.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BuildInfo implements VersionInfo {

    private static final BuildInfo INSTANCE = new BuildInfo();

    private final Date startDate;
    private final Date endDate;
    private final int buildNumber;
    private final Date buildTime;
    private final String version;
    private final Date evaluationEnd;

    public static BuildInfo getInstance() {
        return INSTANCE;
    }

    private BuildInfo() {
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            startDate = format.parse("2020-03-06");
            endDate = format.parse("2020-12-31");
        } catch (ParseException e) {
            throw new ActionNotFoundException(e);
        }

        BuildMetadata metadata = BuildMetadataLoader.load("/bravarix/build");
        buildNumber = metadata.getBuildNumber();
        buildTime = metadata.getBuildTime();
        version = metadata.getVersion();

        // Example: with isEvaluation true, the evaluation end would be the build time plus 60 days
        // in milliseconds; with it false the field is null.
        evaluationEnd = isEvaluation() ? new Date(buildTime.getTime() + TimeUnit.DAYS.toMillis(60)) : null;
    }

    @Override
    @NotNull
    public String getReleaseId() {
        // The release id is a fixed prefix followed by getMajorVersion, so changing the major
        // version changes this id too.
        return "miratra.bravarix.release-" + getMajorVersion();
    }

    @Override
    public Date getBuildTime() {
        return buildTime;
    }

    @Override
    public int getBuildNumber() {
        return buildNumber;
    }

    @Override
    public @Nullable String getCommitId() {
        StringBuilder commitId = new StringBuilder();
        String bravaRixCommit = readBuildProperty("bravarix.commit", "id");

        // readBuildProperty returns "?" for a missing resource and "" for a missing key, so both
        // give null here, as does any id of 8 characters or fewer.
        if (bravaRixCommit == null || bravaRixCommit.length() <= 8)
            return null;

        // Example: bravarix id "0123456789" and sgk id "abcdefghij" give "01234567-abcdefgh"; a
        // shorter sgk id is used whole.
        commitId.append(bravaRixCommit.substring(0, 8));

        String sgkCommit = readBuildProperty("sgk.commit", "id");
        if (sgkCommit != null) {
            commitId.append("-").append(sgkCommit.substring(0, Math.min(8, sgkCommit.length())));
        }

        return commitId.toString();
    }

    @Override
    @NotNull
    public String getDisplayedVersion() {
        // A stored "displayedVersion" preference overrides the version from build metadata.
        return Preferences.getOrDefault("displayedVersion", version);
    }

    @Override
    @NotNull
    public String getMajorVersion() {
        return "4";
    }

    @Override
    public boolean isEvaluation() {
        return false;
    }

    @Override
    @NotNull
    public Date getStartDate() {
        // Returns a copy so the stored date is not exposed to changes through the returned Date;
        // getEndDate, by contrast, returns the field itself.
        return new Date(startDate.getTime());
    }

    public String getFullVersionString() {
        // Unlike getCommitId, this uses the commit ids untruncated, and they may be "?" or empty
        // when a resource or key is missing.
        return version +
                "-" +
                buildNumber +
                "-" +
                readBuildProperty("bravarix.commit", "id") + "-jgit-" +
                readBuildProperty("jgit.commit", "id") + "-trilead-" +
                readBuildProperty("trilead.commit", "id");
    }

    public Date getEvaluationEnd() {
        return evaluationEnd;
    }

    @Nullable
    public Boolean getEvaluationState() {
        if (evaluationEnd == null) {
            return null;
        }

        // four weeks after the end of the evaluation period
        if (isPast(new Date(evaluationEnd.getTime() + TimeUnit.DAYS.toMillis(28)))) {
            return Boolean.FALSE;
        }

        // after end of evaluation period
        if (isPast(evaluationEnd)) {
            return Boolean.TRUE;
        }

        return null;
    }

    @NotNull
    public Date getEndDate() {
        return endDate;
    }

    private static boolean isPast(Date date) {
        return new Date().after(date);
    }

    private static String readBuildProperty(String path, String key) {
        // Loads the properties resource fresh on each call; an IOException while opening or
        // reading it gives "?", the same as a missing resource.
        try {
            URL url = ResourceLocator.find(BuildInfo.class, "/bravarix/" + path);
            if (url == null) {
                return "?";
            }
            Properties properties = new Properties();
            try (InputStream in = url.openStream()) {
                properties.load(in);
            }
            String result = properties.getProperty(key);
            return result != null ? result.trim() : "";
        } catch (IOException e) {
            return "?";
        }
    }
}
