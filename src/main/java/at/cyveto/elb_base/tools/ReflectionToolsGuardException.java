package at.cyveto.elb_base.tools;

// runtime exception caught by the ReflectionTools methods, which then return a default result
public class ReflectionToolsGuardException extends RuntimeException {
}
