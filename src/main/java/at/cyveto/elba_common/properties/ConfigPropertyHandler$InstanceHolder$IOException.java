/*
 * Unchecked exception type caught by ConfigPropertyHandler's shutdown task, which then just
 * returns.
 */
package at.cyveto.elba_common.properties;

public class ConfigPropertyHandler$InstanceHolder$IOException extends RuntimeException {}
