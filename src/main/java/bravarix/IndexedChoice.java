/*
 * Named item that stands for one indexed choice with a fixed checked state; applying it asks the
 * given Proposal to apply that index.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class IndexedChoice extends NamedItem {

    final boolean checked;
    final int index;
    final TextCompletionHandler owner;

    IndexedChoice( TextCompletionHandler owner, String label, boolean checked, int index ) {
        super( label );
        this.owner = owner;
        this.checked = checked;
        this.index = index;
    }

    protected String describe( @NotNull Proposal item ) {
        // The description is empty for every item.
        return "";
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    protected void apply( @NotNull Proposal item, @NotNull ApplyContext ctx ) {
        item.apply( index, ctx );
    }

    @Override
    protected void apply( @NotNull Object item, @NotNull ApplyContext ctx ) {
        // The Object overloads cast to Proposal, so passing any other type throws
        // ClassCastException.
        apply( ( Proposal )item, ctx );
    }

    @Override
    protected String describe( @NotNull Object item ) {
        return describe( ( Proposal )item );
    }

}
