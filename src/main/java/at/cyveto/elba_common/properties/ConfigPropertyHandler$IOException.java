/*
 * Unchecked exception type that several ConfigPropertyHandler methods catch, returning null or
 * false instead.
 */
package at.cyveto.elba_common.properties;

public class ConfigPropertyHandler$IOException extends RuntimeException {}
