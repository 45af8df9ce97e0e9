/*
 * Pairs a parent commit with a growable list of its children, initially empty.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

class RowLinks
{
    public final GraphCommit commit;
    public final List children;
    
    RowLinks(GraphCommit commit)
    {
        this.commit = commit;
        children = new ArrayList();
    }
}
