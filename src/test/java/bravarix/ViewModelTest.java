/*
 * Tests ViewModel against a real Git repository made in a temporary directory. `commit` writes
 * `f.txt`, commits it and returns the position of that file at the new commit. `blame` stands in
 * for the producer: it computes a `BlameState` and passes it to `updateBlame` together with the
 * model's own current location, position and change count. Each test moves the model with
 * `setBlamePosition` first and then calls `blame`, so each position change has a blame result
 * before the next assertion. The last test checks that `ViewState.sameState` compares change lists
 * by instance.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewModelTest {
    @TempDir
    Path dir;

    private Git git;
    private BlameState state;
    private final ViewModel model = new ViewModel(new BlameCache(), new TopicRouter(),
            () -> new DateFormatProvider.Formats("yyyy-MM-dd"), new SettingsBuilder());

    private BlamePosition commit(final String content) throws Exception {
        Files.writeString(dir.resolve("f.txt"), content);
        git.add().addFilepattern("f.txt").call();
        final RevCommit c = git.commit().setMessage(content).call();
        return new BlamePosition(RepoContext.of(null, null, new RepoPath(dir), null),
                new RepoRef(ShaUtil.fromObjectId(c), TreePath.of("f.txt")));
    }

    /** What the blame producer does for the model: blame the current position and hand the result over. */
    private void blame(final BlamePosition head) throws Exception {
        // The state is computed only on the first call and kept in the field. Every later call
        // passes that same state again.
        if (state == null) {
            state = BlameProducer.compute(new GitRepo(git.getRepository()), head, false, true, StandardCharsets.UTF_8, true);
        }
        // The location, position and change count are read back from the model itself, so the
        // update matches the position that was just set.
        model.updateBlame(state, model.getBlameLocation(), model.getBlamePosition(), model.getChangeCount(),
                RefMapping.EMPTY, BlameMode.DEFAULT);
    }

    @Test
    void blameContentHoldsTheInlineChangeOfAChangedLine() throws Exception {
        git = Git.init().setDirectory(dir.toFile()).call();
        commit("one\ntwo three\nfour\n");
        final BlamePosition head = commit("one\ntwo THREE\nfour\n");
        model.setBlamePosition(head, null, false, true);
        blame(head);

        final InlineChanges inline = model.getBlameContent().getInlineChanges();
        assertEquals(1, inline.getEdits().size());
        // "three" -> "THREE" at bytes 4..9 of the changed line on both sides
        assertEquals(List.of(new Edit(4, 9, 4, 9)), inline.getResult().getEdits().get(0));
        git.close();
    }

    @Test
    void backAndForwardOverThreePositions() throws Exception {
        git = Git.init().setDirectory(dir.toFile()).call();
        final BlamePosition p1 = commit("a\n");
        final BlamePosition p2 = commit("a\nb\n");
        final BlamePosition p3 = commit("a\nb\nc\n");
        final NavigationHistory history = new NavigationHistory(model, model.getBlameCache(), () -> new DateFormatProvider.Formats("yyyy-MM-dd"));
        model.setBlamePosition(p3, null, false, true);
        blame(p3);
        // The model visits p3, then p2, then p1. p1 is the newest entry, so Forward starts
        // disabled.
        for (BlamePosition p : List.of(p2, p1)) {
            model.setBlamePosition(p, null, false, false);
            blame(p3);
        }
        final ActionContext back = history.getBackAction();
        final ActionContext forward = history.getForwardAction();
        assertFalse(forward.isEnabled());

        // Each navigation is followed by `blame(p3)`, so the model holds a blame result before its
        // position is checked.
        back.execute();
        blame(p3);
        assertEquals(p2, model.getBlamePosition());
        forward.execute();
        blame(p3);
        assertEquals(p1, model.getBlamePosition());
        assertFalse(forward.isEnabled());
        back.execute();
        blame(p3);
        // Two steps back from p1 reach p3, the first position. Back is then disabled and Forward
        // is enabled.
        back.execute();
        blame(p3);
        assertEquals(p3, model.getBlamePosition());
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        git.close();
    }

    /** View states match when flags and repositories match and each repository holds the same change list instance. */
    @Test
    void viewStatesMatchOnTheSameChangeLists() {
        final RepoContext repo = RepoContext.of(null, null, new RepoPath(dir), null);
        final List<Change> changes = List.of(new Change() { });
        final ViewState state = new ViewState(Map.of(repo, changes), Set.of("blame"));
        assertTrue(ViewState.sameState(state, new ViewState(Map.of(repo, changes), Set.of("blame"))));
        // A copied list with equal content still counts as a different state, because the lists
        // are compared by instance.
        assertFalse(ViewState.sameState(state, new ViewState(Map.of(repo, new ArrayList<>(changes)), Set.of("blame"))));
        assertFalse(ViewState.sameState(state, new ViewState(Map.of(repo, changes), Set.of())));
        // A null change map matches an empty one.
        assertTrue(ViewState.sameState(new ViewState(null, Set.of()), new ViewState(Map.of(), Set.of())));
    }
}
