/*
 * Text column that casts each row to CommitInfo and lists its ref names separated by commas, or
 * shows the formatted commit id when the ref list is empty.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefNamesColumn extends TextColumn {
   final OpenFileDialog owner;

   RefNamesColumn(OpenFileDialog owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Nullable
   public String formatRefs(@NotNull CommitInfo info) {
      int count = 0;
      StringBuilder builder = new StringBuilder();
      List parents = info.getRefs();
      if (parents.size() > 0) {
         // at most eleven names, then an ellipsis
         for (RefSource source : (List<RefSource>) parents) {
            if (count++ > 10) {
               builder.append("...");
               break;
            }

            if (builder.length() > 0) {
               builder.append(", ");
            }

            builder.append(source.getName());
         }
      } else {
         builder.append(GitObjectIds.format(info.getCommit().getId()));
      }
      return builder.toString();
   }

   @Override
   @Nullable
   public String format(@NotNull Object value) {
      return this.formatRefs((CommitInfo) value);
   }
}
