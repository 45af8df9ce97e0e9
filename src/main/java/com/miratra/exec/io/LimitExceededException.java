package com.miratra.exec.io;

import java.io.IOException;

/**
 * Exception to indicate that a specified limit (e.g. readCount) was exceeded.
 */
public final class LimitExceededException extends IOException {
	/**
	 * Extends IOException, so callers catching I/O errors will also catch it.
	 */
	public LimitExceededException(String message) {
		super(message);
	}
}
