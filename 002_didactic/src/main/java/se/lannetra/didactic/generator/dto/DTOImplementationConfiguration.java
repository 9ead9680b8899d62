/*
 * Holds the settings for generated DTO classes, read once from system properties: a class name
 * prefix (none by default), a postfix ("DTO" by default) and a package. The constructor builds the
 * class renamer from the prefix and postfix. getAPI links to the interface settings so the classes
 * can implement that interface, and the generated classes are declared public and final.
 */
package se.lannetra.didactic.generator.dto;

import se.lannetra.didactic.generator.DefaultRenamer;
import se.lannetra.didactic.generator.FunctionalAPIImplementationConfiguration;
import se.lannetra.didactic.generator.Renamer;

/*
 * This class configures the generation of the Data Transferable Object (DTO) classes objects.
 */
public class DTOImplementationConfiguration implements FunctionalAPIImplementationConfiguration {
  private static final String TO_PACKAGE_KEY =
      "se.lannetra.didactic.generator.dto.class.package";
  private static final String CLASS_POSTFIX_NAME_KEY =
      "se.lannetra.didactic.generator.dto.class.name.postfix";
  private static final String CLASS_PREFIX_NAME_KEY =
      "se.lannetra.didactic.generator.dto.class.name.prefix";

  private static final String PREFIX = System.getProperty(CLASS_PREFIX_NAME_KEY, "").trim();
  private static final String POSTFIX = System.getProperty(CLASS_POSTFIX_NAME_KEY, "DTO").trim();

  private static final String PACKAGE_NAME =
      System.getProperty(TO_PACKAGE_KEY, "se.lannetra.didactic").trim();

  /**
   * This field must stay below PREFIX and POSTFIX. Static fields initialise in declaration order,
   * so the constructor sees them already set.
   */
  private static final DTOImplementationConfiguration instance = new DTOImplementationConfiguration();
  private Renamer classRenamer;

  private DTOImplementationConfiguration() {
    this.classRenamer = new DefaultRenamer(PREFIX, POSTFIX);
  }

  public static DTOImplementationConfiguration getInstance() {
    return instance;
  }

  @Override
  public Renamer getClassRenamer() {
    return classRenamer;
  }

  @Override
  public DTOAPIConfiguration getAPI() {
    // Whether the interface is generated, and what its method is called, come from the system
    // properties read by DTOAPIConfiguration.
    return DTOAPIConfiguration.getInstance();
  }

  @Override
  public String getPackageName() {
    return PACKAGE_NAME;
  }

  @Override
  public boolean isPublic() {
    return true;
  }

  @Override
  public boolean isFinal() {
    return true;
  }
}
