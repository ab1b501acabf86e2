/*
 * Two-way string conversion that Core holds statically through setCryptable and hands out through
 * getCryptable.
 */
package at.grz.core;

public interface Cryptable {
	public String encrypt(String s);
	
	public String decrypt(String s);
}
