package se.lannetra.didactic.generator;

/**
 * Derives a new name, such as a method name, from a NamedElement.
 */
@FunctionalInterface
public interface Renamer {

	/**
	 * Rename.
	 * 
	 * @param namedElement The element to rename.
	 * @return The new name.
	 */
	public String rename(NamedElement namedElement);

}
