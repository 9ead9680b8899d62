/*
 * Settings for the generated TOA classes, read once from system properties when the class loads:
 * the package, the name prefix and postfix, and whether the class is public and final. The shared
 * instance builds each class name from the model name and the DTO class name, and links to the
 * TOAAPIConfiguration singleton for the interface.
 */
package se.lannetra.didactic.generator.toa;

import se.lannetra.didactic.generator.FunctionalAPIImplementationConfiguration;
import se.lannetra.didactic.generator.NamedElement;
import se.lannetra.didactic.generator.Renamer;
import se.lannetra.didactic.generator.dto.DTOImplementationConfiguration;

public class TOAAPIImplementationConfiguration implements FunctionalAPIImplementationConfiguration {

	private static final String IMPL_PACKAGE_KEY = "se.lannetra.didactic.generator.toa.class.package";

	private static final String CLASS_POSTFIX_NAME_KEY = "se.lannetra.didactic.generator.toa.class.name.postfix";
	private static final String CLASS_PREFIX_NAME_KEY = "se.lannetra.didactic.generator.toa.class.name.prefix";

	private static final String CLASS_PUBLIC_KEY = "se.lannetra.didactic.generator.toa.class.public";
	private static final String CLASS_FINAL_KEY = "se.lannetra.didactic.generator.toa.class.final";

	/**
	 * Boolean.parseBoolean gives true only for the text true, in any letter case. Any other value,
	 * a typo included, turns the flag off. The default is true.
	 */
	private static final boolean FINAL = Boolean.parseBoolean(System.getProperty(CLASS_FINAL_KEY, "true"));
	private static final boolean PUBLIC = Boolean.parseBoolean(System.getProperty(CLASS_PUBLIC_KEY, "true"));

	private static final String PREFIX = System.getProperty(CLASS_PREFIX_NAME_KEY, "").trim();
	private static final String POSTFIX = System.getProperty(CLASS_POSTFIX_NAME_KEY, "TOA").trim();
	private static final String PACKAGE_NAME = System.getProperty(IMPL_PACKAGE_KEY, "se.lannetra.didactic").trim();

	/**
	 * The name is PREFIX, the model name, 2, the DTO class name and POSTFIX in that order. For a
	 * model named Order whose DTO renamer gives OrderDTO, the defaults (empty prefix, TOA postfix)
	 * produce Order2OrderDTOTOA.
	 */
	private Renamer classRenamer = new Renamer() {

		@Override
		public String rename(NamedElement model) {
			// Reads the DTO configuration singleton on each call, so the DTO naming properties
			// also shape these names.
			String dtoClass = DTOImplementationConfiguration.getInstance().getClassRenamer().rename(model);
			return new StringBuilder(PREFIX).append(model.getName()).append("2").append(dtoClass).append(POSTFIX)
					.toString();
		}
	};

	private static final TOAAPIImplementationConfiguration instance = new TOAAPIImplementationConfiguration();

	private TOAAPIImplementationConfiguration() {

	}

	public static TOAAPIImplementationConfiguration getInstance() {
		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPackageName() {
		return PACKAGE_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Renamer getClassRenamer() {
		return classRenamer;
	}

	@Override
	public TOAAPIConfiguration getAPI() {
		return TOAAPIConfiguration.getInstance();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPublic() {
		return PUBLIC;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isFinal() {
		return FINAL;
	}
}
