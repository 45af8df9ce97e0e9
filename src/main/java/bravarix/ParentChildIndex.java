/*
 * Groups child commits under their parent's row in a list of RowLinks, filled by addLink and
 * queried by row or row range. Lookups scan the list linearly and match on the parent's row
 * number, so a different parent commit on an existing row joins that row's entry.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ParentChildIndex
{
    private final List links = new ArrayList();
    
    public void addLink(@NotNull GraphCommit parent, @NotNull GraphCommit child)
    {
        RowLinks links = findRow(parent.getRow());
        if(links == null) {
            links = new RowLinks(parent);
            this.links.add(links);
        }
        // Uses equals on the children list, so repeated links add a child once.
        if(!links.children.contains(child)) {
            links.children.add(child);
        }
    }
    
    public boolean containsRow(int row)
    {
        return findRow(row) != null;
    }
    
    @NotNull
    public List linksBetween(int fromRow, int toRow)
    {
        List list = null;
        for(Iterator iterator = links.iterator(); iterator.hasNext();) {
            RowLinks rowLinks = (RowLinks)iterator.next();
            int row = rowLinks.commit.getRow();
            if(fromRow <= row && row <= toRow) {
                if(list == null) {
                    list = new ArrayList();
                }
                list.addAll(rowLinks.children);
            }
        }
        
        // Example: children A and B under row 3 and C under row 8; the range 3 to 5 yields A, B,
        // and the range 0 to 2 yields an unmodifiable empty list.
        return list != null ? list : Collections.emptyList();
    }
    
    List getLinks()
    {
        // Returns the live internal list, so changes made by callers affect the index.
        return links;
    }
    
    @Nullable
    private RowLinks findRow(int row)
    {
        for(Iterator iterator = links.iterator(); iterator.hasNext();) {
            RowLinks rowLinks = (RowLinks)iterator.next();
            if(rowLinks.commit.getRow() == row) {
                return rowLinks;
            }
        }
        
        return null;
    }
}
