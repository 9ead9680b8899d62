package se.lannetra.didactic.generator;

/**
 * Anything with a simple name that a Renamer can turn into another name.
 */
@FunctionalInterface
public interface NamedElement {

	/**
	 * Get name.
	 * 
	 * @return The name.
	 */
	public String getName();

}
