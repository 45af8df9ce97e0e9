package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Feeds scan results back to the dialog; returning false from either method stops the scan.
 */
class SearchResultListener implements PathAcceptor {
   final Task task;
   final TaskMonitor monitor;
   final SearchFileTask search;

   SearchResultListener(SearchFileTask search, Task task, TaskMonitor monitor) {
      this.search = search;
      this.task = task;
      this.monitor = monitor;
   }

   @Override
   public boolean acceptPaths(@NotNull Set paths) {
      // More than MAX_HITS paths in one batch aborts the whole search rather than showing a
      // partial list.
      if (paths.size() > OpenFileDialog.MAX_HITS) {
         this.search.owner.setStatus("Too many hits.", this.task);
         return false;
      }
      OpenFileDialog.addHits(this.search.owner, paths, this.task);
      return true;
   }

   @Override
   public boolean acceptNode(@NotNull Revision revision) {
      // Messages longer than 100 characters are truncated before being shown in the status.
      String text = Strings.truncate(revision.getMessage(), 100);
      OpenFileDialog.postStatus(this.search.owner, "Processing commit from " + this.search.owner.context.getFormats().getDateFormat().format(revision.getAuthorDate()) + ": " + text, this.task);
      return !this.monitor.isCancelled();
   }
}
