/*
 * Background task that finds the working tree around the path, opens its repository and runs a
 * HistoryScanner for the query within the chosen scope. A SearchResultListener reports hits and
 * progress to the owning dialog. The repository is released after the scan whether it succeeds or
 * fails. The owner's activeTask is cleared under the shared lock only while it still refers to
 * this task.
 */
package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Searches the history of the repository containing the path, reporting hits and progress through
 * the dialog.
 */
class SearchFileTask implements Task {
   final Path path;
   final HeadFilter scope;
   final String query;
   final OpenFileDialog owner;

   SearchFileTask(OpenFileDialog owner, Path path, HeadFilter scope, String query) {
      this.owner = owner;
      this.path = path;
      this.scope = scope;
      this.query = query;
   }

   @Override
   public String getName() {
      return "Search File";
   }

   @Override
   public void run(@NotNull TaskMonitor monitor) {
      try {
         Path workingTree = GitRepository.findWorkingTree(this.path, DelegatingFS.INSTANCE);
         // With no enclosing working tree the task ends silently, and the finally block still
         // clears activeTask.
         if (workingTree == null) {
            return;
         }

         GitRepository repository = this.owner.repositories.open(workingTree);
         try {
            // a newer task has taken over in the meantime
            if (!OpenFileDialog.isCurrent(this.owner, this)) {
               return;
            }

            this.owner.setStatus(null, this);
            new HistoryScanner(repository, this.scope).scan(this.query, new SearchResultListener(this, this, monitor));
            OpenFileDialog.postStatus(this.owner, null, this);
         } finally {
            repository.release();
         }

         // Reached only when the scan finishes without an exception; it asks the owner's status
         // job to run at once.
         this.owner.statusJob.requestImmediate();
      } catch (UserException ex) {
         ErrorDialogs.report(ex, false, this.owner.errorShell);
      } finally {
         synchronized (OpenFileDialog.stateLock) {
            if (this.owner.activeTask == this) {
               this.owner.activeTask = null;
            }
         }
      }
   }
}
