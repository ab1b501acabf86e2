package at.cyveto.elb_base.tools;

// runtime exception caught by the SequenceReader methods, which then return a default result
public class SequenceReaderGuardException extends RuntimeException {
}
