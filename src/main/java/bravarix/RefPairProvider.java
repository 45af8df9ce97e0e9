/*
 * Declares the single call that builds the ref pairs for a given graph row.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RefPairProvider {
  @NotNull
  List createRefPairs(@NotNull GraphEntry currentRow);
}
