/*
 * Holds the settings for the shared builder interface and writes that interface as source during
 * annotation processing. Each setting is read once from a system property when the class
 * initialises, with a default when the property is absent, and a single instance serves them.
 * write hands off to an inner writer whose constructor fills the compilation unit with the
 * interface: a type parameter R bounded by Serializable and a bodiless build method returning R.
 * With validation on, it also adds a validator factory constant and a bodiless boolean validation
 * method.
 */
package se.lannetra.didactic.generator.fluent.basic;

import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.ast.type.TypeParameter;

import java.io.IOException;
import java.io.Serializable;

import javax.annotation.processing.ProcessingEnvironment;
import javax.validation.Validation;

import se.lannetra.didactic.generator.APIConfiguration;
import se.lannetra.didactic.generator.AbstractFunctionalAPICodeWriter;
import se.lannetra.didactic.generator.FunctionalAPIConfiguration;

public class BasicFluentAPIConfiguration implements FunctionalAPIConfiguration {

    private static final String INTERFACE_FLUENT_NAME_KEY = "se.lannetra.didactic.generator.builder.basic.interface.name";
    private static final String INTERFACE_FLUENT_PACKAGE_KEY = "se.lannetra.didactic.generator.builder.basic.interface.package";
    private static final String INTERFACE_FLUENT_GENERATE_KEY = "se.lannetra.didactic.generator.builder.basic.interface.generate";
    private static final String INTERFACE_FLUENT_MESSAGE_KEY = "se.lannetra.didactic.generator.builder.basic.interface.message";
    private static final String INTERFACE_FLUENT_VALIDATION_KEY = "se.lannetra.didactic.generator.builder.basic.interface.validation.enable";
    private static final String INTERFACE_FLUENT_VALIDATION_MESSAGE_KEY = "se.lannetra.didactic.generator.builder.basic.interface.validation.message";


    /**
     * Text properties are trimmed, so surrounding spaces in a supplied value do not reach
     * generated names.
     */
    private static final String INTERFACE_FLUENT_NAME = System
            .getProperty(INTERFACE_FLUENT_NAME_KEY, "BeanBuilder")
            .trim();
    private static final String INTERFACE_FLUENT_PACKAGE = System
            .getProperty(INTERFACE_FLUENT_PACKAGE_KEY, "se.lannetra.didactic")
            .trim();
    /**
     * Boolean.parseBoolean gives true only for the text true in any case, so any other supplied
     * value, such as yes, turns generation off.
     */
    private static final boolean GENERATE_INTERFACE_FLUENT = Boolean.parseBoolean(System
            .getProperty(INTERFACE_FLUENT_GENERATE_KEY, "true"));

    private static final boolean ENABLE_VALIDATION =
            Boolean.parseBoolean(System.getProperty(INTERFACE_FLUENT_VALIDATION_KEY, "true"));

    private static final String INTERFACE_FLUENT_MESSAGE = System
            .getProperty(INTERFACE_FLUENT_MESSAGE_KEY, "build")
            .trim();

    private static final String INTERFACE_VALIDATION_MESSAGE = System
            .getProperty(INTERFACE_FLUENT_VALIDATION_MESSAGE_KEY,"isValid").trim();

    /**
     * Eagerly created singleton, shared with the implementation configuration through its getAPI
     * method.
     */
    private static final BasicFluentAPIConfiguration instance = new BasicFluentAPIConfiguration();

    public static BasicFluentAPIConfiguration getInstance() {
        return instance;
    }


    @Override
    public String getName() {
        return INTERFACE_FLUENT_NAME;
    }

    @Override
    public String getPackageName() {
        return INTERFACE_FLUENT_PACKAGE;
    }

    @Override
    public boolean isEnabled() {
        return GENERATE_INTERFACE_FLUENT;
    }

    public boolean isValidationEnabled() {
        return ENABLE_VALIDATION;
    }

    public String getValidationMessage() {
        return INTERFACE_VALIDATION_MESSAGE;
    }

    @Override
    public String getMessageName() {
        return INTERFACE_FLUENT_MESSAGE;
    }

    @Override
    public void write(ProcessingEnvironment processingEnv) throws IOException {
        new FluentFunctionalAPICodeWriter().write(processingEnv);
    }
    private class FluentFunctionalAPICodeWriter extends
            AbstractFunctionalAPICodeWriter<BasicFluentAPIConfiguration> {

        /**
         * compilationUnit, inherited from the superclass, is filled here; when isEnabled is false
         * nothing is added to it.
         */
        public FluentFunctionalAPICodeWriter() {
            super(BasicFluentAPIConfiguration.this);
            if (isEnabled()) {

                ClassOrInterfaceDeclaration myInterface =
                        compilationUnit.addInterface(BasicFluentAPIConfiguration.this.getName());
                if (BasicFluentAPIConfiguration.this.isValidationEnabled()) {

                    // Interface fields are implicitly public static final, so implementing
                    // builders share this one factory; BasicFluentObjectModelVisitor adds its own
                    // copy only when no interface is generated.
                    myInterface.tryAddImportToParentCompilationUnit(Validation.class);
                    Type validatorFactoryType = APIConfiguration.convert("javax.validation.ValidatorFactory");
                    FieldDeclaration fd = myInterface.addField(validatorFactoryType, "VALIDATOR_FACTORY");

                    fd.setJavadocComment("The validation factory");
                    VariableDeclarator var = fd.getVariables().get(0);
                    var.setInitializer("Validation.buildDefaultValidatorFactory()");
                    MethodDeclaration method = myInterface.addMethod(BasicFluentAPIConfiguration.this.getValidationMessage());
                    method.setType(PrimitiveType.booleanType());
                    method.setJavadocComment("Validates the builder");
                    // A null body leaves the method abstract, so each implementing builder must
                    // supply it.
                    method.setBody(null);
                }
                MethodDeclaration method = myInterface.addMethod(BasicFluentAPIConfiguration.this.getMessageName());
                method.setJavadocComment("Builds the object.");
                // R is declared on the interface rather than the method, so an implementing class
                // fixes it, as in BeanBuilder<Person>, where Person must then implement
                // Serializable to satisfy the bound.
                TypeParameter typeParameter = new TypeParameter("R");
                NodeList<ClassOrInterfaceType> typeBound = new NodeList<>();

                Type type = APIConfiguration.convert(Serializable.class.getName());

                ClassOrInterfaceType serializableType = type.asClassOrInterfaceType();
                typeBound.add(serializableType);
                typeParameter.setTypeBound(typeBound);

                myInterface.addTypeParameter(typeParameter);
                // build returns R, so an implementation may narrow the return type to the concrete
                // bean type.
                method.setType(typeParameter.getNameAsString());

                method.setBody(null);


            }
        }


    }
}
