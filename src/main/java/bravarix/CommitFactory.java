/*
 * Builds the commit object that a commit walk uses for each id.
 */
package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;

public interface CommitFactory {
  Object create(AnyObjectId id);
}
