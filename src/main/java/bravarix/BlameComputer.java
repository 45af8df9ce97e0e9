package bravarix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.exec.io.LimitExceededException;
import com.miratra.exec.io.Utf8Detector;
import lombok.SneakyThrows;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameComputer {

  private static final Logger blameLines = LoggerFactory.getLogger( "bravarix.blame.lines" );

  /**
   * Names of installed charsets whose decoders report exactly one char per byte, filled once at
   * class load.
   */
  private static final Set singleByteCharsets = new HashSet<>();

  private static final Set extraNames = new HashSet<>();

  static {
    // Each decoder is created only to read its average ratio; the set is built before any instance
    // exists.
    for( Charset charSet : Charset.availableCharsets().values() ) {
      if( charSet.newDecoder().averageCharsPerByte() == 1F ) {
        singleByteCharsets.add( charSet.name() );
      }
    }
  }

  private final BlameState state;
  private final GitRepo repository;
  private final RevWalk revWalk;

  private final LineSplitter lineSplitter;

  public BlameComputer( @NotNull BlameState state, @NotNull GitRepo repository, @NotNull LineSplitter lineSplitter ) {
    this.state = state;
    this.repository = repository;
    this.revWalk = repository.newRevWalk();
    this.lineSplitter = lineSplitter;
  }

  /**
   * Compare blobs and enrich the provided {@code BlameState} with blame information.
   *
   * @param previousContent The previous state to take most of the information from.
   * @param currentContent The current state to add to the cache.
   */
  @Nullable
  @SneakyThrows
  public GitObjectId blame(
      @Nullable BlobRef previousContent, @NotNull BlobRef currentContent, boolean realParent )
  {
    BlameRevision parentRev = null;
    List<TextLine> parentLines = null;
    boolean parentBinary = false;

    if( previousContent != null ) {
      parentRev = this.state.getRevision( previousContent.source );
    }
    if( parentRev != null ) {
      parentLines = new ArrayList<>();
      parentBinary = parentRev.isBinary();
      for( BlameLine blameLine : parentRev.getLines() ) {
        TextLine line = new TextLine( blameLine.getContent(), blameLine.getSource() );
        parentLines.add( line );
      }
    }

    boolean isBinary = false;
    List<TextLine> currentLines;
    BlameRevision currentRev;

    // The current blob must not be in the blame state yet; blaming the same source twice would add a
    // second revision for it.
    Assertions.assertTrue( this.state.findRevision( currentContent.source ) == null );

    RevCommit currentCommit = this.revWalk.parseCommit( ShaUtil.asSha( currentContent.source.getCommit() ) );
    Charset charset = this.state.getCharset();

    try {
      TreePath currentRef = currentContent.source.getPath();

      byte[] currentBytes = loadContent( currentContent );

      // A missing blob (non-regular file) counts as text and falls back to readLines below.
      isBinary = currentBytes != null && RawText.isBinary( currentBytes );
      if( isBinary ) {
        currentLines =
            textToLines( readLines( currentContent, this.repository ) );
      }
      else {
        boolean utf8 = false;
        int bomLen = 0;
        if( currentBytes != null ) {
          bomLen = Utf8Detector.bomLength( currentBytes );
          // A byte order mark alone is enough to treat the content as UTF-8, even if the detector
          // would reject the rest.
          utf8 = bomLen > 0 || Utf8Detector.isUtf8( currentBytes );
          if( utf8 ) {
            // a BOM or UTF-8 content forces the UTF-8 charset
            charset = StandardCharsets.UTF_8;
          }
        }
        if( currentBytes != null ) {
          // The BOM length is only skipped for UTF-8, so a non-UTF-8 file keeps its leading bytes.
          currentLines = this.lineSplitter.split( currentBytes, utf8 ? bomLen : 0 );
        }
        else {
          currentLines = textToLines( readLines( currentContent, this.repository ) );
        }
      }

      Revision commit = CommitInfos.fromCommit( currentCommit );
      BlameRequest request = new BlameRequest( commit, currentRef );
      currentRev = this.state.addRevision( request, isBinary, isRegularFile( currentContent ) );
    }
    catch( IOException e ) {
      throw new UserException( e );
    }

    // The parent link is set before lines are added, so both branches below see the final parent
    // of currentRev.
    this.state.setParent( currentRev, parentRev, realParent );

    // Without a parent every line originates in this commit and links only to itself.
    if( parentRev == null ) {
      for( TextLine line : currentLines ) {
        BlameLine addedLine =
            currentRev.addLine( line.getContent(), line.getSource(), null, charset );
        addedLine.setOrigin( currentRev.getRequest(), currentRev );
        addedLine.setOriginal( false );
        addedLine.linkTo( addedLine, currentRev, null, null, null, false );
      }
    }
    else {
      BlameRevision rootRevision = parentRev;
      // Walks up to the nearest root revision; a missing parent stops the walk at the last
      // revision found.
      while( !rootRevision.isRoot() ) {
        BlameRevision next = rootRevision.getParent( true );
        if( next == null ) {
          break;
        }
        rootRevision = next;
      }
      List<TextLine> rootLines;
      boolean rootBinary;

      // Reuses the lines already copied from parentRev instead of reading them a second time.
      if( rootRevision == parentRev ) {
        rootLines = parentLines;
        rootBinary = parentBinary;
      }
      else {
        rootLines = new ArrayList<>();
        rootBinary = rootRevision.isBinary();
        for( BlameLine rootLine : rootRevision.getLines() ) {
          TextLine line = new TextLine( rootLine.getContent(), rootLine.getSource() );
          rootLines.add( line );
        }
      }
      List<EditRegion> regions;
      // Binary content on either side is not diffed; the whole file becomes one changed region.
      // With an empty side the end index is -1.
      if( rootBinary || isBinary ) {
        regions =
            Collections.singletonList(
                new EditRegion( "different", 0, rootLines.size() - 1, 0, currentLines.size() - 1 )
            );
      }
      else {
        LineSet sharedSet = toSequence( rootLines );
        LineSet currentSet = toSequence( currentLines );

        // compute the differences
        regions = DiffAligner.align( sharedSet, currentSet );
      }
      BlameRevision sourceRevision = rootRevision;
      BlameRevision targetRevision = currentRev;

      // Edits are applied against the root revision, not the direct parent, so line indexes refer
      // to the root's lines.
      applyEdits( regions, rootLines, currentLines, sourceRevision, targetRevision, charset );
    }

    // Always returns null.
    return null;
  }

  /**
   * Load the content of a blob, or null if it is not a regular or executable file.
   */
  @Nullable
  private byte[] loadContent( BlobRef content ) throws UserException {
    if( isRegularFile( content ) ) {
      return GitRepo.readBlob( this.repository, content.objectId );
    }
    return null;
  }

  private static LineSet toSequence( List<TextLine> lines ) {
    LineSet set = new LineSet();
    for( TextLine line : lines ) {
      set.add( line.getSource() );
    }
    return set;
  }

  /**
   * Apply the edits to the new and old files, generating an updated revision.
   *
   * @param edits  The differences between old and new file.
   * @param oldLines       The lines of the old file.
   * @param newLines       The lines of the new file.
   * @param sourceRevision The old revision.
   * @param targetRevision The new revision.
   * @param charset        Default charset.
   */
  private static void applyEdits(
      List<EditRegion> edits,
      List<TextLine> oldLines,
      List<TextLine> newLines,
      BlameRevision sourceRevision,
      BlameRevision targetRevision,
      @Nullable Charset charset )
  {
    // Both cursors move together through unchanged lines, so unchanged stretches must have equal
    // length on each side.
    int oldLine = 0;
    int newLine = 0;

    List<EditRegion> removed = new ArrayList<>();

    for( EditRegion edit : edits ) {
      int oldStartLine = edit.getOldStart();

      // Copies the unchanged lines that lie between the previous region and this one.
      while( oldLine < oldStartLine ) {
        markLine( newLines.get( newLine ),
            oldLines.get( oldLine ),
            targetRevision,
            sourceRevision,
            charset,
            oldLine );

        oldLine++;
        newLine++;
      }

      int[][] targetMappings =
          mapLineRanges( edit.getNewStart(),
              edit.getNewEnd(),
              edit.getOldStart(),
              edit.getOldEnd() );

      for( int target = edit.getNewStart(); target <= edit.getNewEnd(); target++ ) {
        TextLine lineText = newLines.get( target );
        BlameLine newBlameLine = targetRevision.addLine( lineText.getContent(), lineText.getSource(), null, charset );
        newBlameLine.setOrigin( targetRevision.getRequest(), targetRevision );
        // A line counts as original only when the region replaces as many lines as it removes.
        newBlameLine.setOriginal( edit.getSourceCount() == edit.getTargetCount() );

        // Each new line in the region has one mapping entry, as the assertion after the loop
        // checks.
        int[] mapping = targetMappings[target - edit.getNewStart()];
        int mappedSource = mapping[0];
        int mappedEnd = mapping[1];
        int sourceLineCount = sourceRevision.getLineCount();

        Assertions.assertTrue(
              (mappedSource < sourceLineCount && mappedEnd < sourceLineCount) || sourceLineCount == 0
        );

        BlameLine originalLine = null;
        BlameLine previousEnd = null;
        BlameRevision originalRevision = null;

        // With an empty source revision the new line gets no bounds and links to nothing.
        if( sourceLineCount > 0 ) {
          originalLine = Assertions.notNull( sourceRevision.getLine( mappedSource ) );
          previousEnd = Assertions.notNull( sourceRevision.getLine( mappedEnd ) );
          originalRevision = sourceRevision;
          newBlameLine.setBounds( originalLine, previousEnd, sourceRevision );
        }

        newBlameLine.linkTo( newBlameLine, targetRevision,
            originalLine, previousEnd, originalRevision,
            edit.getSourceCount() == 0 );
      }

      Assertions.assertTrue( edit.getTargetCount() == targetMappings.length );

      if( edit.getTargetCount() == 0 ) {
        removed.add( edit );
      }

      // Indexes are inclusive, so the cursors resume just past each region's end.
      oldLine = edit.getOldEnd() + 1;
      newLine = edit.getNewEnd() + 1;
    }

    // remaining old lines after the last edit
    while( oldLine < oldLines.size() ) {
      markLine( newLines.get( newLine ),
          oldLines.get( oldLine ),
          targetRevision,
          sourceRevision,
          charset,
          oldLine );

      oldLine++;
      newLine++;
    }

    // Removed lines hang off a surviving line, so there is nothing to attach them to when the
    // target is empty.
    if( targetRevision.getLineCount() > 0 ) {
      // handle removed lines, fill the previous of a single line with all removed ones.
      for( EditRegion remove : removed ) {
        int index = remove.getNewStart();
        // A deletion at the end of the file starts past the last line, so it attaches to the
        // region end instead.
        if( index >= targetRevision.getLineCount() ) {
          index = remove.getNewEnd();
        }

        Assertions.assertTrue( index >= 0 && index <= targetRevision.getLineCount() );

        BlameLine line = targetRevision.getLine( index );

        for( int sourceLine = remove.getOldStart(); sourceLine <= remove.getOldEnd(); sourceLine++ ) {
          BlameLine sourceBlameLine = sourceRevision.getLine( sourceLine );
          // The removed source line is moved into the target revision and kept as a previous line
          // of the surviving one.
          sourceBlameLine.setRevision( targetRevision );
          line.addPrevious( sourceBlameLine );
        }
      }
    }

    Assertions.assertTrue( newLines.size() == targetRevision.getLineCount() );

    // attach the edit list when both revisions are non-binary roots and the source is the target's parent
    if( targetRevision.isRoot() && !targetRevision.isBinary()
        && sourceRevision.isRoot() && !sourceRevision.isBinary()
        && sourceRevision == targetRevision.getParent( true ) ) {
      targetRevision.setEdits( edits );
    }
  }

  /**
   * Map the changed source lines to the target.
   *
   * @param sourceStart Start of the (changed) source region.
   * @param sourceEnd   End of the (changed) source region.
   * @param targetStart Start of the (matching) target region.
   * @param targetEnd   End of the (matching) target region.
   *
   * @return An array of source line ranges mapped to the targets.
   */
  private static int[][] mapLineRanges( int sourceStart, int sourceEnd, int targetStart, int targetEnd ) {
    // Ends are inclusive: start 3 and end 5 give 3 lines, and end = start - 1 gives 0.
    int sourceLineCount = sourceEnd - sourceStart + 1;
    int targetLineCount = targetEnd - targetStart + 1;
    int[][] lineMappings = new int[sourceLineCount][2];

    // When there are fewer source lines than targets, each source covers a run up to the next
    // source's start, and the last one runs to targetEnd.
    if( sourceLineCount != 0 && sourceLineCount < targetLineCount ) {
      for( int source = 0; source < sourceLineCount; source++ ) {
        lineMappings[source][0] =
            RangeCalculator.mapLine(
                sourceStart,
                sourceEnd,
                sourceStart + source,
                targetStart,
                targetEnd
            );

        if( source > 0 ) {
          // Closes the previous run one line before this one starts, for example starts 10 and 13
          // give 10..12.
          lineMappings[source - 1][1] = lineMappings[source][0] - 1;
        }
      }
      lineMappings[sourceLineCount - 1][1] = targetEnd;
    }
    else {
      // Otherwise each source maps to a single target line, start and end equal.
      for( int source = 0; source < sourceLineCount; source++ ) {
        lineMappings[source][0] =
            lineMappings[source][1] =
                RangeCalculator.mapLine(
                    sourceStart,
                    sourceEnd,
                    sourceStart + source,
                    targetStart,
                    targetEnd
                );
      }
    }

    // debug code
    Set<Integer> mappings = FeatureFlags.isDebug() ? new HashSet<Integer>() : null;

    for( int[] mapping : lineMappings ) {
      Assertions.assertTrue( mapping[0] <= mapping[1] );

      if( mappings != null ) {
        for( int i = mapping[0]; i <= mapping[1]; i++ ) {
          mappings.add( i );
        }
      }
    }

    if( mappings != null && lineMappings.length > 0 ) {
      // every target line must be covered by a mapping
      for( int i = targetStart; i <= targetEnd; i++ ) {
        Assertions.assertTrue( mappings.contains( i ) );
      }
    }

    return lineMappings;
  }

  /**
   * Carry the old line at {@code oldLine} over to the target revision, adding a new line bound to it
   * if the content differs.
   */
  private static void markLine(
      TextLine lineText,
      TextLine originalLine,
      BlameRevision targetRevision,
      BlameRevision ref,
      @Nullable Charset charset,
      int oldLine )
  {
    // The old line is taken from ref by the same index, so oldLines and ref must list lines in the
    // same order.
    BlameLine blameLine = ref.getLine( oldLine );

    // Identical bytes reuse the existing blame line, so its history carries over unchanged.
    if( Arrays.equals( lineText.getContent(), originalLine.getContent() ) ) {
      targetRevision.addLine( blameLine );
    }
    else {
      BlameLine placeholder =
          targetRevision.addLine( lineText.getContent(), lineText.getSource(), null, charset );
      placeholder.setOrigin( targetRevision.getRequest(), targetRevision );
      placeholder.setOriginal( true );
      // Different content keeps the old line's origin, number, range and parent, but the new line
      // is still marked as original.
      placeholder.setBounds( blameLine, blameLine, ref );
      placeholder.copyFrom(
          blameLine.getOrigin(),
          blameLine.getNumber(),
          blameLine.getParentLine(),
          blameLine.getNextParentLine(),
          blameLine.getParentRevision(),
          false
      );
    }
  }

  private static boolean isRegularFile( BlobRef blobRef ) {
    // Executable files count as regular, so their content is blamed too.
    return blobRef.mode == FileMode.REGULAR_FILE || blobRef.mode == FileMode.EXECUTABLE_FILE;
  }

  /**
   * Reads the text lines of a blob.
   */
  @NotNull
  private static List<String> readLines( @NotNull final BlobRef blobRef, @NotNull final GitRepo localRepo )
      throws LimitExceededException, BlameWrappedException
  {
    final List<String> lines = new ArrayList<>();
    if( !isRegularFile( blobRef ) ) {
      // A non-regular blob gives one placeholder line instead of its content.
      return Collections.singletonList( "No file" );
    }
    else {
      StreamHelper.read( new ReadOptions(),
          lines,
          () -> {
            try {
              return new ByteArrayInputStream( GitRepo.readBlob( localRepo, blobRef.objectId ) );
            }
            catch( UserException e ) {
              // Wraps UserException so it can leave the stream supplier as a declared exception.
              throw new BlameWrappedException( e );
            }
          }
      );
    }
    return lines;
  }

  private static List<TextLine> textToLines( @NotNull final List<String> strings ) {
    List<TextLine> lines = new ArrayList<>();
    for( String content : strings ) {
      byte[] bytes = content.getBytes( StandardCharsets.UTF_8 );

      // Lines read as text are re-encoded as UTF-8 and given a LineKey whose first argument is
      // 0L.
      lines.add( new TextLine( bytes, new LineKey( 0L, bytes ) ) );
    }

    return lines;
  }

}
