/*
 * Holds the prefix and suffix that a renamer wraps around an element's name; both are required,
 * but an empty string is accepted as no affix.
 */
package se.lannetra.didactic.generator;

public abstract class AbstractRenamer implements Renamer {
	
	protected final String prefix, postFix;

	public AbstractRenamer(String prefix, String postFix) {
		if (prefix == null) {
			throw new IllegalArgumentException("You need to specify the prefix of the class name");
		}
		if (postFix == null) {
			throw new IllegalArgumentException("You need to specify the postFix of the class name");
		}
		this.prefix = prefix;
		this.postFix = postFix;
	}
	
}
