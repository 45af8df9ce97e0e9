/*
 * Three-value scope passed with a search to HistoryScanner.
 */
package bravarix;

public enum HeadFilter {
   all,
   onlyHead,
   notInHead;
}
