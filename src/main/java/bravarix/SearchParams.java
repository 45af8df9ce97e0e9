/*
 * Holder of search inputs (path, head scope, pattern, exclude list and recursive flag), each set
 * once by the protected constructor.
 */
package bravarix;

import java.util.List;

public class SearchParams {
   final String path;
   final HeadFilter scope;
   final String pattern;
   final List excludes;
   final boolean recursive;

   protected SearchParams(String path, HeadFilter scope, String pattern, List excludes, boolean recursive) {
      this.path = path;
      this.scope = scope;
      this.pattern = pattern;
      this.excludes = excludes;
      this.recursive = recursive;
   }
}
