/*
 * Turns a JGit commit into a Revision holding its id, tree, parent ids, author, committer, time,
 * message and signature. The raw message goes through splitMessage, which removes the first
 * git-svn-id line and caps the length. A commit whose message cannot be decoded still yields a
 * Revision that carries the error text instead of failing.
 */
package bravarix;

import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

public class CommitInfos {
	private static final Logger log = LoggerFactory.getLogger("bravarix.repository");

	/**
	 * Read once when the class loads. The truncation step needs this limit to be at least the
	 * marker's length, otherwise its substring end would be negative.
	 */
	private static final int maxMessageLength;

	static {
		maxMessageLength = Preferences.getInt("log.maxCommitMessageLength", "...<truncated>".length(), Integer.MAX_VALUE, 65536);
	}

	@NotNull
	public static Revision fromCommit(@NotNull RevCommit commit) {
		final GitObjectId id = ShaUtil.fromObjectId(commit);
		final GitObjectId tree = ShaUtil.fromAnyObjectId(commit.getTree());
		final RevCommit[] rawParents = CommitOrder.getParents(commit);
		final List parents;
		// A root commit has no parents and gets a shared empty list.
		if (rawParents == null || rawParents.length == 0) {
			parents = Collections.emptyList();
		} else {
			parents = new ArrayList(rawParents.length);
			for (RevCommit p: rawParents) {
				parents.add(ShaUtil.fromObjectId(p));
			}
		}
		final String rawMessage;
		// Decoding the message can fail on an unknown charset name. The commit then becomes a
		// placeholder with no people, time 0, the error as summary and no signature, so callers
		// still get a Revision.
		try {
			rawMessage = commit.getFullMessage();
		} catch (IllegalCharsetNameException e) {
			log.warn(e.getMessage(), e);
			return new Revision(
					id, tree,
					Revision.NO_PERSON, Revision.NO_PERSON, 0,
					"Invalid commit: " + e.getMessage(), "",
					null, parents);
		}

		final SelectionResult message = splitMessage(rawMessage);
		final PersonIdent committer = commit.getCommitterIdent();
		final PersonIdent author = commit.getAuthorIdent();
		final GpgSignature signature = GpgSignature.fromCommit(commit);
		return new Revision(
				id, tree,
				author, committer, commit.getCommitTime(),
				(String) message.getFirst(), (String) message.getSecond(),
				signature, parents);
	}

	/**
	 * Example: "Fix\n\ngit-svn-id: x" finds the marker at index 4, takes "git-svn-id: x" up to the
	 * end, walks back over both newlines, and leaves the message "Fix". The result pairs the
	 * message with the svn line, or with null when there is none.
	 */
	static SelectionResult splitMessage(@NotNull String message) {
		final int svnid = message.indexOf("\ngit-svn-id");
		String svnInfo = null;
		if (svnid >= 0) {
			final int newLine = message.indexOf("\n", svnid + 1);
			final int end = newLine >= 0 ? newLine : message.length();
			svnInfo = message.substring(svnid + 1, end);
			int firstNonNewline = svnid;
			// Strips the blank lines before the svn line so the kept text has no trailing
			// newlines.
			while (firstNonNewline >= 0 && message.charAt(firstNonNewline) == '\n') {
				firstNonNewline--;
			}
			String truncatedMessage = message.substring(0, firstNonNewline + 1);
			if (end + 1 < message.length()) {
				truncatedMessage += message.substring(end + 1);
			}
			message = truncatedMessage;
		}
		// The truncated text plus the 14-character marker is exactly maxMessageLength long. With a
		// limit of 20, it keeps 6 characters.
		if (message.length() > maxMessageLength) {
			message = message.substring(0, maxMessageLength - "...<truncated>".length()) + "...<truncated>";
		}
		return new SelectionResult(message, svnInfo);
	}
}
