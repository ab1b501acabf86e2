/*
 * Lets an object that is not a Component hand one out.
 */
package at.grz.utils;

import java.awt.Component;

public interface AWTComponentAdaptable {
    Component getComponent();
}
