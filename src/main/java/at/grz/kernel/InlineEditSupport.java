/*
 * Lets an object say, per property, whether inline editing is allowed, and be told of edits.
 */
package at.grz.kernel;

public interface InlineEditSupport {
	public boolean isInlineEditable(String propName);
	public void propertyEdited(String propName);
}
