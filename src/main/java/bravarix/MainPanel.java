/*
 * Builds the main repository view by registering panels and actions under ViewKey slots in a fixed
 * order. The open-file action and the file list, file tree and stash panels are added in every
 * case. Exit, commits, shortcuts and history are added only when Platform.isStandalone() returns
 * false. Reset, push and confirm are added only when feature flags are enabled, and copy, export
 * and revert only when the extended flag is set as well.
 */
package bravarix;

import com.miratra.bravarix.RepositoryModel;
import com.miratra.sc.application.Shortcuts;

import org.jetbrains.annotations.NotNull;

class MainPanel extends RepositoryView {
   public MainPanel(@NotNull ActionContext actionContext, @NotNull ViewKey panelId, @NotNull AcceleratorStore accelerators, @NotNull Context context, @NotNull RepositoryModel model) {
      super(actionContext, panelId, accelerators, context.getAppContext(), context, model);
      // This one action listener from the context is shared by every panel below that takes one.
      ActionListener actions = context.getActions();
      this.addPanel(ViewKey.OPEN, new OpenFileAction(context, model.getPool(), model.getStore(), model.getIndex(), model.getExecutor()));
      if (!Platform.isStandalone()) {
         this.addPanel(ViewKey.EXIT, ButtonFactory.createCloseAction(context.getParentShell(), "Exit " + Product.getName(), "Exit " + Product.getName()));
         this.addPanel(ViewKey.COMMITS, new CommitsAction(model.getLog(), actions));
         this.addPanel(ViewKey.SHORTCUTS, Shortcuts.create(model.getRepository(), actions));
         this.addPanel(ViewKey.HISTORY, new HistoryAction(model.getHistory(), actions));
      }

      // The list and the tree each get their own ChangeFilter over the same model file filter, and
      // both report to the shared listener.
      this.addPanel(ViewKey.FILE_LIST, new FileListPanel(model.getFiles(), new ChangeFilter(model.getModel().getFileFilter(), actions), actions));
      this.addPanel(ViewKey.FILE_TREE, new FileTreePanel(model.getFiles(), new ChangeFilter(model.getModel().getFileFilter(), actions), actions, false));
      this.addPanel(ViewKey.STASHES, new StashesPanel(model));
      if (FeatureFlags.isEnabled()) {
         this.addPanel(ViewKey.RESET, new ResetBranchAction(Icons.getIcons()));
         this.addPanel(ViewKey.PUSH, new PushAction(model.getRepository(), Icons.getIcons(), actions));
         this.addPanel(ViewKey.CONFIRM, new ConfirmAction());
         if (FeatureFlags.extended) {
            this.addPanel(ViewKey.COPY, new CopyAction(model.getModel().getSelectionModel()));
            this.addPanel(ViewKey.EXPORT, new ExportAction(model.getModel().getSelectionModel()));
            this.addPanel(ViewKey.REVERT, new RevertAction());
         }
      }
   }
}
