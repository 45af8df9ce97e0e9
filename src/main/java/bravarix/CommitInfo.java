package bravarix;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A commit together with its refs and parent list.
 */
public class CommitInfo {
   private final BundleResource refs;
   private final List parents;
   private final Revision commit;

   public CommitInfo(@NotNull BundleResource refs, @NotNull List parents, @NotNull Revision commit) {
      this.refs = refs;
      this.parents = parents;
      this.commit = commit;
   }

   @NotNull
   public BundleResource getRefs() {
      return this.refs;
   }

   @NotNull
   public List getParents() {
      // Callers get a read-only view; changes to the list passed in still show through.
      return Collections.unmodifiableList(this.parents);
   }

   @NotNull
   public Revision getCommit() {
      return this.commit;
   }
}
