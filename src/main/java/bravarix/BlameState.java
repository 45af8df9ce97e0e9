/*
 * Collects the revisions of one blame request, one per commit, together with the request settings
 * and counters that hand out sequence numbers, line numbers and revision indexes. Callers add
 * revisions, set parents and link lines, then call validate once; addRevision refuses to run after
 * that, and BlamePathFinder requires the validated flag. A deep validate walks every line and
 * checks its data and its parent and child links.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-request blame graph: one candidate per commit, built up by addRevision until validate freezes
 * it.
 */
public final class BlameState {
  private final boolean reverse;
  private final boolean firstParent;
  private final Charset charset;
  private final BlamePosition source;

  /**
   * Gets a commit appended on every addRevision call, before the duplicate check.
   */
  private final List commits; // every commit added

  private final Map revisionsByCommit; // candidate per commit
  private final Map originals; // first version added per commit

  private boolean validated;

  /**
   * The three counters below start at 0 and are post-incremented, so the first call to each
   * returns 0.
   */
  private long sequence;
  private int lineCounter;
  private int revisionIndex;

  public BlameState(final boolean reverse, final boolean firstParent, final Charset charset, @NotNull final BlamePosition source) {
    this.reverse = reverse;
    this.firstParent = firstParent;
    this.charset = charset;
    this.source = source;
    commits = new ArrayList<>();
    revisionsByCommit = new HashMap<>();
    originals = new HashMap<>();
  }

  @NotNull
  public RepoContext getRepository() {
    return source.getRepository();
  }

  @NotNull
  public BlamePosition getSource() {
    return source;
  }

  public boolean isReverse() {
    return reverse;
  }

  public boolean isFirstParent() {
    return firstParent;
  }

  public Charset getCharset() {
    return charset;
  }

  public long nextSequence() {
    return sequence++;
  }

  @Nullable
  public BlameRevision findRevision(@NotNull final RepoRef commit) {
    return (BlameRevision)revisionsByCommit.get(commit);
  }

  @NotNull
  public BlameRevision getRevision(@NotNull final RepoRef commit) {
    // Like findRevision but fails the assertion when the commit has no candidate.
    return Assertions.notNull(findRevision(commit));
  }

  public BlameRevision addRevision(@NotNull BlameRequest request, final boolean binary, final boolean regularFile) {
    final RepoRef commit = request.getRef();
    commits.add(commit);
    final BlameRequest existingInfo = (BlameRequest)originals.get(commit);
    // The first BlameRequest seen for a commit wins; later copies are replaced by it so every
    // candidate shares one version.
    if (existingInfo == null) {
      originals.put(commit, request);
    } else {
      request = existingInfo;
    }
    Assertions.check(!revisionsByCommit.containsKey(commit));
    Assertions.check(!validated);
    // revisionIndex numbers revisions in the order they were added.
    final BlameRevision revision = new BlameRevision(request, this, binary, revisionIndex++, regularFile);
    revisionsByCommit.put(commit, revision);
    return revision;
  }

  public void setParent(@NotNull final BlameRevision revision, @Nullable final BlameRevision parent, final boolean realParent) {
    revision.setParent(parent, realParent);
  }

  /**
   * second records first as its link source, and is added as a link target of first and of every
   * revision reached from it through getParent(false), until that returns null.
   */
  public void linkLines(@NotNull final BlameRevision first, @NotNull final BlameRevision second) {
    second.setLinkSource(first);
    BlameRevision line = first;
    while (line != null) {
      line.addLinkTarget(second);
      line = line.getParent(false);
    }
  }

  public boolean validate(boolean deep) {
    Assertions.check(!validated);
    // The flag is set before the checks run, so a second call hits the first assertion even if
    // this one failed a check.
    validated = true;
    Assertions.check(revisionsByCommit.get(source.getRef()) != null);
    // A shallow validation only checks that the source commit has a revision.
    if (!deep) {
      return true;
    }
    // Sets of each revision's lines turn the link checks below into membership tests.
    final Map linesByRevision = new HashMap<>();
    for (final RepoRef commit : (Set<RepoRef>) revisionsByCommit.keySet()) {
      final BlameRevision line = (BlameRevision)revisionsByCommit.get(commit);
      linesByRevision.put(line, new HashSet<>(line.getLines()));
    }
    final Set<BlameLine> entries = new HashSet<>();
    for (final RepoRef commit : (Set<RepoRef>) revisionsByCommit.keySet()) {
      final BlameRevision candidate = (BlameRevision)revisionsByCommit.get(commit);
      for (int i = 0; i < candidate.getLineCount(); i++) {
        final BlameLine entry = candidate.getLine(i);
        // no missing data
        Assertions.check(entry.hasText());
        Assertions.check(entry.hasCommit());
        Assertions.check(entry.hasAuthor());
        Assertions.check(entry.hasTime());
        Assertions.check(entry.hasNumber());
        // no line is selected
        Assertions.check(!entry.isSelected());
        entries.add(entry);
        // A line's parent and child links must point at lines of the revision it names, and a next
        // parent line only exists beside a previous one.
        final BlameLine prevParent = entry.getParentLine();
        final BlameLine nextParent = entry.getNextParentLine();
        final BlameRevision parent = entry.getParentRevision();
        if (prevParent != null) {
          Assertions.notNull(parent);
          Assertions.check(((Set<BlameLine>)linesByRevision.get(parent)).contains(prevParent));
        }
        if (nextParent != null) {
          Assertions.notNull(parent);
          Assertions.notNull(prevParent);
          Assertions.check(((Set<BlameLine>)linesByRevision.get(parent)).contains(nextParent));
        }
        final BlameLine prevChild = entry.getChildLine();
        final BlameLine nextChild = entry.getNextChildLine();
        final BlameRevision child = entry.getChildRevision();
        if (prevChild != null) {
          Assertions.notNull(child);
          Assertions.check(((Set<BlameLine>)linesByRevision.get(child)).contains(prevChild));
          Assertions.check(nextChild == null || ((Set<BlameLine>)linesByRevision.get(child)).contains(nextChild));
        }
      }
    }
    // entries is a set, so a line shared by several revisions is counted once; the check fails
    // only when two distinct lines carry the same index.
    final Set<Integer> indexes = new HashSet<>();
    for (final BlameLine entry : entries) {
      Assertions.check(indexes.add(entry.getIndex()));
    }
    return true;
  }

  public boolean isValidated() {
    return validated;
  }

  public int nextCounter() {
    return lineCounter++;
  }
}
