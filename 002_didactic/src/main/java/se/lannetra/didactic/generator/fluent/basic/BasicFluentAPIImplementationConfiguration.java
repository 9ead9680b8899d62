/*
 * Holds the settings for generated builder classes: package, naming rules for the class and its
 * fluent setters, the wrapped field name, and the public, final and static flags. Values come from
 * system properties read once at class initialisation. When a property is absent, defaults apply,
 * such as result for the field, Builder as the class postfix and with as the setter prefix. A
 * single eagerly created instance serves them and links to the interface settings through getAPI.
 */
package se.lannetra.didactic.generator.fluent.basic;

import se.lannetra.didactic.generator.DefaultRenamer;
import se.lannetra.didactic.generator.MethodRenamer;
import se.lannetra.didactic.generator.Renamer;
import se.lannetra.didactic.generator.fluent.FluentAPIImplementationConfiguration;

public class BasicFluentAPIImplementationConfiguration implements FluentAPIImplementationConfiguration {
    private static final String IMPL_PACKAGE_KEY = "se.lannetra.didactic.generator.builder.basic.class.package";
    private static final String CLASS_POSTFIX_NAME_KEY = "se.lannetra.didactic.generator.builder.basic.class.name.postfix";
    private static final String CLASS_PREFIX_NAME_KEY = "se.lannetra.didactic.generator.builder.basic.class.name.prefix";
    private static final String FIELD_NAME_KEY = "se.lannetra.didactic.generator.builder.basic.class.fieldname";

    private static final String CLASS_POSTFIX_MESSAGE_KEY = "se.lannetra.didactic.generator.builder.basic.class.message.postfix";
    private static final String CLASS_PREFIX_MESSAGE_KEY = "se.lannetra.didactic.generator.builder.basic.class.message.prefix";

    private static final String CLASS_STATIC_KEY = "se.lannetra.didactic.generator.builder.basic.class.static";
    private static final String CLASS_PUBLIC_KEY = "se.lannetra.didactic.generator.builder.basic.class.public";
    private static final String CLASS_FINAL_KEY = "se.lannetra.didactic.generator.builder.basic.class.final";

    /**
     * Only the text true, in any case, yields true, so a property set to anything else turns the
     * flag off.
     */
    private static final boolean FINAL = Boolean.parseBoolean(System
            .getProperty(CLASS_FINAL_KEY, "true"));
    private static final boolean PUBLIC = Boolean.parseBoolean(System
            .getProperty(CLASS_PUBLIC_KEY, "true"));
    private static final boolean STATIC = Boolean.parseBoolean(System
            .getProperty(CLASS_STATIC_KEY, "true"));
    private static final String FIELD_NAME = System
            .getProperty(FIELD_NAME_KEY, "result")
            .trim();
    /**
     * An empty prefix is the default, so unless configured, class names are altered only by the
     * postfix.
     */
    private static final String PREFIX = System
            .getProperty(CLASS_PREFIX_NAME_KEY, "")
            .trim();
    private static final String POSTFIX = System
            .getProperty(CLASS_POSTFIX_NAME_KEY, "Builder")
            .trim();
    private static final String PREFIX_MESSAGE = System
            .getProperty(CLASS_PREFIX_MESSAGE_KEY, "with")
            .trim();
    private static final String POSTFIX_MESSAGE = System
            .getProperty(CLASS_POSTFIX_MESSAGE_KEY, "")
            .trim();
    private static final String PACKAGE_NAME = System
            .getProperty(IMPL_PACKAGE_KEY, "se.lannetra.didactic")
            .trim();

    /**
     * Declared after the constants it reads because static initialisers run in textual order;
     * moving this above them would hand null prefixes and postfixes to the renamers.
     */
    private static final BasicFluentAPIImplementationConfiguration instance
            = new BasicFluentAPIImplementationConfiguration();
    private Renamer classRenamer;
    private Renamer messageRenamer;

    private BasicFluentAPIImplementationConfiguration() {
        this.classRenamer = new DefaultRenamer(PREFIX, POSTFIX);
        this.messageRenamer = new MethodRenamer(PREFIX_MESSAGE, POSTFIX_MESSAGE);
    }


    public static BasicFluentAPIImplementationConfiguration getInstance() {
        return instance;
    }

    /**
     * Names the fluent setter generated for each writable property, built from the with prefix and
     * an empty postfix by default.
     */
    public Renamer getMessageRenamer() {
        return this.messageRenamer;
    }

    @Override
    public Renamer getClassRenamer() {
        return classRenamer;
    }

    @Override
    public BasicFluentAPIConfiguration getAPI() {
        return BasicFluentAPIConfiguration.getInstance();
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
     * Delegates to the interface settings so the class and the interface agree on whether
     * validation members exist.
     */
    public boolean isValidationEnabled() {
        return getAPI().isValidationEnabled();
    }


    /**
     * When true, the visitor makes builder constructors private and adds public static factory
     * methods instead.
     */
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
