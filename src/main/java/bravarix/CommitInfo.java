/*
 * The fields are set once in the constructor. getRefs wraps the caller's list in
 * Collections.unmodifiableList on every call, so readers cannot modify it, but changes the caller
 * makes to the original list stay visible.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A file at a commit, with the refs that point at the commit.
 */
public class CommitInfo {
   private final TreePath path;
   private final List refs;
   private final Revision commit;

   public CommitInfo(@NotNull TreePath path, @NotNull List refs, @NotNull Revision commit) {
      this.path = path;
      this.refs = refs;
      this.commit = commit;
   }

   @NotNull
   public TreePath getPath() {
      return this.path;
   }

   @NotNull
   public List getRefs() {
      return Collections.unmodifiableList(this.refs);
   }

   @NotNull
   public Revision getCommit() {
      return this.commit;
   }
}
