/*
 * Date column that casts each row object to CommitInfo, so any other row type throws
 * ClassCastException, and shows the author date of the row's commit.
 */
package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitDateColumn extends StorageColumn {
   final OpenFileDialog owner;

   CommitDateColumn(OpenFileDialog owner, String name, Storage storage) {
      super(name, storage);
      this.owner = owner;
   }

   @Nullable
   protected Date getCommitDate(@NotNull CommitInfo info) {
      return info.getCommit().getAuthorDate();
   }

   @Override
   @Nullable
   protected Date getValue(@NotNull Object value) {
      return this.getCommitDate((CommitInfo) value);
   }
}
