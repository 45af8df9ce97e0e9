/*
 * Bundles a blob's repository reference, git object id and file mode into final fields.
 */
package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

class BlobRef {
  final RepoRef source;
  final ObjectId objectId;
  final FileMode mode;

  public BlobRef( RepoRef source, ObjectId objectId, FileMode mode ) {
    this.source = source;
    this.objectId = objectId;
    this.mode = mode;
  }
}
