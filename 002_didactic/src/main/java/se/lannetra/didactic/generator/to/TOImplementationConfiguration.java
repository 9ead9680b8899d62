/*
 * Settings for the generated TO classes, read once from system properties when the class loads: a
 * name prefix (default empty), a postfix (default TO) and a package. One shared instance gives a
 * renamer built from the prefix and postfix, and links to the TOAPIConfiguration singleton.
 */
package se.lannetra.didactic.generator.to;

import se.lannetra.didactic.generator.DefaultRenamer;
import se.lannetra.didactic.generator.FunctionalAPIImplementationConfiguration;
import se.lannetra.didactic.generator.Renamer;

public class TOImplementationConfiguration implements FunctionalAPIImplementationConfiguration {

	private static final String TO_PACKAGE_KEY = "se.lannetra.didactic.generator.to.class.package";
	private static final String CLASS_POSTFIX_NAME_KEY = "se.lannetra.didactic.generator.to.class.name.postfix";
	private static final String CLASS_PREFIX_NAME_KEY = "se.lannetra.didactic.generator.to.class.name.prefix";

	private static final String PREFIX = System.getProperty(CLASS_PREFIX_NAME_KEY, "").trim();
	private static final String POSTFIX = System.getProperty(CLASS_POSTFIX_NAME_KEY, "TO").trim();
	private static final String PACKAGE_NAME = System.getProperty(TO_PACKAGE_KEY, "se.lannetra.didactic").trim();

	/**
	 * Keep this below PREFIX and POSTFIX. Static fields initialise in textual order, and this
	 * constructor runs the classRenamer initialiser, which would otherwise receive null.
	 */
	private static final TOImplementationConfiguration instance = new TOImplementationConfiguration();
	private Renamer classRenamer = new DefaultRenamer(PREFIX, POSTFIX);

	private TOImplementationConfiguration() {
		// singleton
	}

	public static TOImplementationConfiguration getInstance() {
		return instance;
	}

	@Override
	public Renamer getClassRenamer() {
		return classRenamer;
	}

	@Override
	public TOAPIConfiguration getAPI() {
		return TOAPIConfiguration.getInstance();
	}

	@Override
	public String getPackageName() {
		return PACKAGE_NAME;
	}

	/**
	 * Unlike the TOA settings, the TO class is always public and final; no property changes this.
	 */
	@Override
	public boolean isPublic() {
		return true;
	}

	@Override
	public boolean isFinal() {
		return true;
	}
}
