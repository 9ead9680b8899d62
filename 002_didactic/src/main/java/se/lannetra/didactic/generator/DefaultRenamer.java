/*
 * Names generated classes as prefix plus element name plus suffix; for example, prefix "Base" and
 * suffix "Impl" turn Person into BasePersonImpl.
 */
package se.lannetra.didactic.generator;

public class DefaultRenamer extends AbstractRenamer {

	public DefaultRenamer(String prefix, String postFix) {
		super(prefix, postFix);
	}

	@Override
	public String rename(NamedElement namedElement) {
		return new StringBuilder(prefix).append(namedElement.getName()).append(postFix).toString();
	}

}
