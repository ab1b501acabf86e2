/*
 * Declares an unchecked exception type that adds no members of its own.
 */
package at.cyveto.elb_base.tools;

/**
 * QuotedReader's setQuote, setReplacements, matches and pushBack catch and ignore it, while
 * readRaw returns 0.
 */
public class QuotedReader$ArrayOutOfBoundsException extends RuntimeException {}
