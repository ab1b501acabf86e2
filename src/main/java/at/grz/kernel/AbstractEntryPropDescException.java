package at.grz.kernel;

/**
 * exception for entry property descryptors
 */
@SuppressWarnings("serial")
public class AbstractEntryPropDescException extends RuntimeException {
}
//CHECKSTYLE.ON: AbbrvMultipleProperties
