package bravarix;

import org.jetbrains.annotations.NotNull;

/** A file version in blame: the commit's details and the file's path in that commit. */
public final class BlameRequest {
  private final Revision revision;
  private final RepoRef ref;

  /**
   * The ref always takes the revision's commit id, so the two cannot disagree.
   */
  public BlameRequest(@NotNull Revision revision, @NotNull TreePath path) {
    this.revision = revision;
    this.ref = new RepoRef(revision.getId(), path);
  }

  @NotNull
  public RepoRef getRef() {
    return ref;
  }

  @NotNull
  public Revision getRevision() {
    return revision;
  }

  @Override
  public String toString() {
    return ref.toString();
  }
}
