package se.lannetra.didactic.generator;

/**
 * Rename according to method naming convention.
 */
public class MethodRenamer extends AbstractRenamer {

	/**
	 * Defines renamer.
	 * 
	 * @param prefix  The prefix to use.
	 * @param postFix The postfix to use.
	 */
	public MethodRenamer(String prefix, String postFix) {
		super(prefix, postFix);
	}

	/**
	 * Rename the element.
	 * 
	 * @param namedElement The element to rename.
	 * @return The new name.
	 */
	@Override
	public String rename(NamedElement namedElement) {
		StringBuilder builder = new StringBuilder(prefix);
		String name = namedElement.getName();
		if (prefix.isEmpty()) {
			builder.append(name);
		} else {
			// Needs a non-empty name whenever a prefix is given.
			char c = Character.toUpperCase(name.charAt(0));
			builder.append(c);
			builder.append(name.subSequence(1, name.length()));
		}
		builder.append(postFix);
		return builder.toString();
	}

}
