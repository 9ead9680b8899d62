/*
 * Holds the settings for the generated builder class and hands them to the visitor through one
 * shared instance. The settings are read once from system properties, with defaults, when the
 * class loads. Class and fluent method names come from two renamers built from the prefix and
 * postfix settings. The validation switch and the API itself come from the API configuration, so
 * both configurations agree on them.
 */
package se.lannetra.didactic.generator.fluent.deluxe;

import se.lannetra.didactic.generator.DefaultRenamer;
import se.lannetra.didactic.generator.MethodRenamer;
import se.lannetra.didactic.generator.Renamer;
import se.lannetra.didactic.generator.fluent.FluentAPIImplementationConfiguration;

public class DeluxeFluentAPIImplementationConfiguration implements FluentAPIImplementationConfiguration {

    private static final String IMPL_PACKAGE_KEY = "se.lannetra.didactic.generator.builder.deluxe.class.package";

    private static final String CLASS_POSTFIX_NAME_KEY = "se.lannetra.didactic.generator.builder.deluxe.class.name.postfix";

    private static final String CLASS_PREFIX_NAME_KEY = "se.lannetra.didactic.generator.builder.deluxe.class.name.prefix";

    private static final String FIELD_NAME_KEY = "se.lannetra.didactic.generator.builder.deluxe.class.fieldname";

    private static final String CLASS_POSTFIX_MESSAGE_KEY = "se.lannetra.didactic.generator.builder.deluxe.class.message.postfix";

    private static final String CLASS_PREFIX_MESSAGE_KEY = "se.lannetra.didactic.generator.builder.deluxe.class.message.prefix";

    private static final String CLASS_STATIC_KEY = "se.lannetra.didactic.generator.builder.deluxe.class.static";

    private static final String CLASS_PUBLIC_KEY = "se.lannetra.didactic.generator.builder.deluxe.class.public";

    private static final String CLASS_FINAL_KEY = "se.lannetra.didactic.generator.builder.deluxe.class.final";

    /**
     * The modifier switches default to true; Boolean.parseBoolean turns any value other than
     * "true", in any letter case, into false.
     */
    private static final boolean FINAL = Boolean.parseBoolean(System.getProperty(CLASS_FINAL_KEY, "true"));

    private static final boolean PUBLIC = Boolean.parseBoolean(System.getProperty(CLASS_PUBLIC_KEY, "true"));

    private static final boolean STATIC = Boolean.parseBoolean(System.getProperty(CLASS_STATIC_KEY, "true"));

    private static final String FIELD_NAME = System.getProperty(FIELD_NAME_KEY, "result").trim();

    private static final String PREFIX = System.getProperty(CLASS_PREFIX_NAME_KEY, "Deluxe").trim();

    private static final String POSTFIX = System.getProperty(CLASS_POSTFIX_NAME_KEY, "Builder").trim();

    private static final String PREFIX_MESSAGE = System.getProperty(CLASS_PREFIX_MESSAGE_KEY, "with").trim();

    /**
     * The message postfix defaults to the empty string, unlike the other trimmed name settings.
     */
    private static final String POSTFIX_MESSAGE = System.getProperty(CLASS_POSTFIX_MESSAGE_KEY, "").trim();

    private static final String PACKAGE_NAME = System.getProperty(IMPL_PACKAGE_KEY, "se.lannetra.didactic").trim();

    /**
     * The private constructor makes this the only instance.
     */
    private static final DeluxeFluentAPIImplementationConfiguration instance = new DeluxeFluentAPIImplementationConfiguration();

    /**
     * The renamers are built when the instance is created. The static settings they use are
     * already set, because they are declared above the instance field. Moving the instance field
     * above them would pass nulls.
     */
    private Renamer classRenamer = new DefaultRenamer(PREFIX, POSTFIX);

    private Renamer messageRenamer = new MethodRenamer(PREFIX_MESSAGE, POSTFIX_MESSAGE);

    private DeluxeFluentAPIImplementationConfiguration() {

    }

    public static DeluxeFluentAPIImplementationConfiguration getInstance() {
        return instance;
    }

    public Renamer getMessageRenamer() {
        return messageRenamer;
    }

    @Override
    public Renamer getClassRenamer() {
        return classRenamer;
    }

    @Override
    public DeluxeFluentAPIConfiguration getAPI() {
        return DeluxeFluentAPIConfiguration.getInstance();
    }

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }

    @Override
    public String getFieldName() {
        return FIELD_NAME;
    }

    /**
     * Delegates to the API configuration, so one system property governs validation for both the
     * interface and the class.
     */
    public boolean isValidationEnabled() {
        return getAPI().isValidationEnabled();
    }

    public boolean isStatic() {
        return STATIC;
    }

    @Override
    public boolean isPublic() {
        return PUBLIC;
    }

    @Override
    public boolean isFinal() {
        return FINAL;
    }

}
