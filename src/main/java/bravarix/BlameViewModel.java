/*
 * Computes the blame details for the file selected in the shared view model. It looks up that
 * file's blame revision, passes the revision's path, tree id and parent id to the base class's
 * applyBlame, and returns a heading with the author, the formatted commit id and a colour. A run
 * is skipped when neither the resolved file nor the in-progress flag has changed since the
 * previous run, unless it is forced. setInProgress changes that flag and calls refresh.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class BlameViewModel extends AsyncViewModel {
   private final ViewModel model;
   @NotNull
   private final BlameColors colors;
   /**
    * The selection at the last computed run, or null when that run found no blame revision; the
    * skip check compares against it.
    */
   private RepoContext lastFile;
   private boolean lastInProgress;
   private boolean inProgress;

   public BlameViewModel(@NotNull ViewModel model, @NotNull AvatarCache cache, @NotNull Storage storage, @NotNull Scheduler scheduler, @NotNull BlameColors colors) {
      super(cache, storage, scheduler, "no file selected");
      this.model = model;
      this.colors = colors;
   }

   @Override
   protected DetailsHeading computeBlame(ComputeMonitor monitor, boolean force) {
      RepoContext selected = this.model.getSelected();
      BlameState blame = this.model.getBlameData();
      RepoRef ref = selected != null ? selected.getRepoRef() : null;
      // Stays null when nothing is selected, the selection has no ref or no blame data exists, and
      // the blame is then cleared with nulls.
      BlameRevision line = ref != null && blame != null ? blame.findRevision(ref) : null;
      RepoContext target = line != null ? selected : null;
      // The colour is looked up even on runs that are skipped below, and a null path is passed
      // when nothing is selected.
      LineColor color = this.colors.getColor(selected != null ? selected.getPath() : null);
      // nothing changed since the last run
      if (!force && Objects.equals(target, this.lastFile) && this.inProgress == this.lastInProgress) {
         return null;
      }

      this.lastFile = target;
      this.lastInProgress = this.inProgress;
      monitor.setTask("Blame " + (this.lastInProgress ? "(" + Messages.translate("in progress") + ")" : "for"));
      monitor.setProgress(1);
      String author;
      String commitId;
      if (line == null) {
         this.applyBlame(null, null, null, null, monitor);
         author = null;
         commitId = null;
      } else {
         Revision revision = line.getRequest().getRevision();
         this.applyBlame(ref.getPath(), revision.getTreeId(), revision.getParentId(), revision, monitor);
         author = revision.getAuthorName();
         commitId = GitObjectIds.format(revision.getId());
      }

      return new DetailsHeading(author, commitId, color);
   }

   public void setInProgress(boolean inProgress) {
      this.inProgress = inProgress;
      this.refresh();
   }
}
