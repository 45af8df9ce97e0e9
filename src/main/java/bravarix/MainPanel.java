package bravarix;

import com.miratra.bravarix.RepositoryModel;
import com.miratra.sc.application.Shortcuts;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the panels of the repository view; which ones appear depends on platform and feature
 * flags.
 */
class MainPanel extends RepositoryView {
   public MainPanel(@NotNull ActionContext actionContext, @NotNull PanelId panelId, @NotNull Preferences2 preferences, @NotNull Context context, @NotNull RepositoryModel model) {
      super(actionContext, panelId, preferences, context.getAppContext(), context, model);
      ActionListener actions = context.getActions();
      this.addPanel(PanelId.INDEX, new IndexTask(context, model.getConfig(), model.getStore(), model.getIndex(), model.getCache()));
      // Exit, commits, shortcuts and history panels exist only when not running standalone.
      if (!Platform.isStandalone()) {
         this.addPanel(PanelId.EXIT, ButtonFactory.create(context.getParentShell(), "Exit " + Product.getName(), "Exit " + Product.getName()));
         this.addPanel(PanelId.COMMITS, new CommitsAction(model.getLog(), actions));
         this.addPanel(PanelId.SHORTCUTS, Shortcuts.create(model.getRepository(), actions));
         this.addPanel(PanelId.HISTORY, new HistoryAction(model.getHistory(), actions));
      }

      // List and tree get separate ChangeFilter instances over the same file filter.
      this.addPanel(PanelId.FILE_LIST, new FileListPanel(model.getFiles(), new ChangeFilter(model.getModel().getFileFilter(), actions), actions));
      this.addPanel(PanelId.FILE_TREE, new FileTreePanel(model.getFiles(), new ChangeFilter(model.getModel().getFileFilter(), actions), actions, false));
      this.addPanel(PanelId.STASHES, new StashesPanel(model));
      // Reset, push and confirm need the feature flag; copy, export and revert additionally need
      // the extended flag.
      if (FeatureFlags.isEnabled()) {
         this.addPanel(PanelId.RESET, new ResetAction(Icons.getIcons()));
         this.addPanel(PanelId.PUSH, new PushAction(model.getRepository(), Icons.getIcons(), actions));
         this.addPanel(PanelId.CONFIRM, new ConfirmAction());
         if (FeatureFlags.extended) {
            this.addPanel(PanelId.COPY, new CopyAction(model.getModel().getSelectionModel()));
            this.addPanel(PanelId.EXPORT, new ExportAction(model.getModel().getSelectionModel()));
            this.addPanel(PanelId.REVERT, new RevertAction());
         }
      }
   }
}
