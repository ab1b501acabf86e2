/*
 * Contract for accepting or rejecting a name given as a string.
 */
package at.cyveto.elb_base.io;

public interface NameFilter {

    public boolean accept(String name);

}
