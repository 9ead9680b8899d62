/*
 * Generates a fluent builder class that wraps one instance of the annotated bean in a private
 * final field and forwards fluent calls to it. visitForType wires the class to the generated
 * interface when that is enabled and declares the field. visitForConstructors mirrors each bean
 * constructor, optionally behind static factory methods, and visitMethod adds one chaining setter
 * per writable property. visitMethods then adds the optional validation method and the build
 * method. The validation members rely on the validator factory constant, which comes from the
 * interface when it is enabled and otherwise from this class.
 */
package se.lannetra.didactic.generator.fluent.basic;

import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.MarkerAnnotationExpr;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.ast.type.Type;

import java.util.List;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeMirror;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import se.lannetra.didactic.generator.APIConfiguration;
import se.lannetra.didactic.generator.JavaBeanModel;
import se.lannetra.didactic.generator.Property;
import se.lannetra.didactic.generator.fluent.AbstractFluentObjectModelVisitor;

public class BasicFluentObjectModelVisitor extends AbstractFluentObjectModelVisitor<BasicFluentAPIImplementationConfiguration> {

    public BasicFluentObjectModelVisitor(BasicFluentAPIImplementationConfiguration config, TypeElement resultType) {
        super(config, resultType);
    }

    @Override
    public void visitForType(JavaBeanModel model) {
        super.visitForType(model);
        // With the interface enabled, the class implements it parameterised with the bean, for
        // example BeanBuilder<Person>, which binds the interface's build return type to Person.
        if(config.getAPI().isEnabled()) {
            this.compilationUnit.addImport(config.getAPI().getQualifiedName());
            String implementedType = config.getAPI().getName() + "<" + this.getResultType().getSimpleName() + ">";
            this.myClass.addImplementedType(implementedType);
        }

        addValidatorFactoryField();
        String javaBeanName = this.getResultType().getSimpleName().toString();
        // The wrapped bean field is final, so only the generated constructors assign it, and build
        // hands out this same instance.
        myClass.addField(javaBeanName, config.getFieldName(), Modifier.Keyword.PRIVATE, Modifier.Keyword.FINAL);

    }

    /**
     * Adds nothing: the builder stores no copies of bean fields, because each setter writes
     * straight into the wrapped bean.
     */
    @Override
    public void visitField(Property property) {
    }

    @Override
    public void visitForConstructors(JavaBeanModel model) {
        // Each constructor the compiler lists for the bean yields a builder constructor with the
        // same parameter types, with names passed through toParameterName.
        List<? extends Element> classElements = getResultType().getEnclosedElements();
            classElements.stream().filter(x -> x.getKind() == ElementKind.CONSTRUCTOR)
            .forEach(element -> {
                ExecutableElement constructor = (ExecutableElement) element;
                BlockStmt body = new BlockStmt();
                StringBuilder initializer = new StringBuilder();
                initializer.append("this.");
                initializer.append(config.getFieldName()).append(" = new ");
                initializer.append(getResultType().getSimpleName().toString()).append('(');
                ConstructorDeclaration declaration = this.myClass.addConstructor();

                // With static factories enabled, constructors are private, so callers must go
                // through the factory methods below.
                if (config.isStatic()) {
                    declaration.setPrivate(true);
                } else {
                    declaration.setPublic(true);
                }

                List<? extends VariableElement> parameters = constructor.getParameters();

                // For Person(String name, int age), with names left as they are, the statement
                // built is this.result = new Person(name, age); the comma is added only when
                // another parameter follows.
                for (int i = 0; i < parameters.size(); i++) {
                    VariableElement paramElement = parameters.get(i);
                    String identifier = paramElement.getSimpleName().toString();
                    identifier = APIConfiguration.toParameterName(identifier);
                    initializer.append(identifier);
                    TypeMirror parameterType = paramElement.asType();

                    Type type = APIConfiguration.convert(parameterType);
                    Parameter parameter = new Parameter(type, identifier);

                    declaration.addParameter(parameter);

                    if (i + 1 < parameters.size()) {
                        initializer.append(", ");
                    }
                }
                initializer.append(");");

                body.addStatement(initializer.toString());
                declaration.setBody(body);
            });

        // A second pass over the same constructors gives each one a public static factory named
        // after the bean with its first letter lowercased, so Person gives person(...), returning
        // a new builder with the same arguments.
        if(config.isStatic()) {
            classElements.stream().filter(x -> x.getKind() == ElementKind.CONSTRUCTOR)
                    .forEach(element -> {
                        ExecutableElement constructor = (ExecutableElement) element;
                        String rest = getResultType().getSimpleName().toString();
                        StringBuilder builder = new StringBuilder();
                        char c = Character.toLowerCase(rest.charAt(0));

                        builder.append(c);
                        builder.append(rest.subSequence(1,rest.length()));
                        MethodDeclaration declaration = this.myClass.addMethod(builder.toString());
                        declaration.setPublic(true);
                        declaration.setStatic(true);


                        // The return type is the generated class itself, so the body reads return
                        // new followed by the builder class name and arguments, calling the
                        // private constructor made in the first pass.
                        Type returnType = APIConfiguration.convert(this.myClass.getNameAsString());
                        declaration.setType(returnType);
                        BlockStmt body = new BlockStmt();
                        StringBuilder initializer = new StringBuilder();
                        initializer.append("return new ");
                        initializer.append(returnType.toString()).append('(');

                        List<? extends VariableElement> parameters = constructor.getParameters();

                        for (int i = 0; i < parameters.size(); i++) {
                            VariableElement paramElement = parameters.get(i);
                            String identifier = paramElement.getSimpleName().toString();
                            identifier = APIConfiguration.toParameterName(identifier);
                            initializer.append(identifier);
                            TypeMirror parameterType = paramElement.asType();

                            Type type = APIConfiguration.convert(parameterType);
                            Parameter parameter = new Parameter(type, identifier);

                            declaration.addParameter(parameter);

                            if (i + 1 < parameters.size()) {
                                initializer.append(", ");
                            }
                        }
                        initializer.append(");");

                        body.addStatement(initializer.toString());
                        declaration.setBody(body);
                    });
        }

        // A public no-argument constructor is added only when the bean lists no constructor at
        // all; it is added even when static factories are enabled, and no factory is generated for
        // it.
        long constructorCount = classElements.stream().filter(x -> x.getKind() == ElementKind.CONSTRUCTOR).count();

        if(constructorCount == 0) {
            addDefaultConstructor();
        }



    }

    @Override
    public void visitMethod(Property property) {
        // Read-only properties get no fluent method.
        if (property.isWriteable()) {
            String fluentMethodName = config.getMessageRenamer().rename(property);
            MethodDeclaration method = this.myClass.addMethod(fluentMethodName);
            method.setPublic(true);
            Type returnType = APIConfiguration.convert(this.myClass.getNameAsString());
            // The parameter type is derived from the field type text; an OID type is given an
            // Integer parameter.
            String simple = property.getFieldType().toString();
            if (simple.equals("OID")) {
                simple = "Integer";
            }
            String [] parts  = simple.split(".");

            if(parts.length > 1) {
                simple = parts[parts.length -1];

            }


            Type type = APIConfiguration.convert(simple);
            String paramName = property.getParameterName();


            Parameter parameter = new Parameter(type, paramName);

            method.addParameter(parameter);

            method.setType(returnType);

            // For a property with setter setName and parameter name name, the body is
            // this.result.setName(name); return this; so calls can be chained.
            BlockStmt body = new BlockStmt();
            StringBuilder stm = new StringBuilder();
            stm.append("this.");
            stm.append(config.getFieldName()).append('.');
            stm.append(property.getSetMethodName()).append('(').append(paramName).append(");");

            body.addStatement(stm.toString());
            body.addStatement("return this;");


            method.setBody(body);

        }
    }

    /**
     * Validation is added before build, whose body calls the validation method when validation is
     * on.
     */
    @Override
    public void visitMethods(JavaBeanModel model) {
        addValidationMethod();
        addBuildMethod();
    }

    private void addValidatorFactoryField() {
        // The factory field is declared here only when no interface is generated; otherwise the
        // interface constant of the same name is inherited, and declaring both would hide it.
        if (config.isValidationEnabled() && !config.getAPI().isEnabled()) {

            this.myClass.tryAddImportToParentCompilationUnit(Validation.class);
            Type validatorFactoryType = APIConfiguration.convert("javax.validation.ValidatorFactory");
            FieldDeclaration fd = myClass.addField(validatorFactoryType, "VALIDATOR_FACTORY");

            fd.setJavadocComment("The validation factory");
            VariableDeclarator var = fd.getVariables().get(0);
            var.setInitializer("Validation.buildDefaultValidatorFactory()");

        }
    }

    private void addValidationMethod() {
        if (config.isValidationEnabled()) {

            // Named by the interface settings so the implementation matches the abstract interface
            // method; @Override is added only when that interface exists.
            MethodDeclaration method = this.myClass.addMethod(config.getAPI().getValidationMessage());
            method.setType(PrimitiveType.booleanType());
            method.setJavadocComment("Validates the builder");
            method.setPublic(true);

            if (config.getAPI().isEnabled()) {
                AnnotationExpr override = new MarkerAnnotationExpr("Override");
                method.addAnnotation(override);

            }
            this.myClass.tryAddImportToParentCompilationUnit(Set.class);
            this.myClass.tryAddImportToParentCompilationUnit(Validator.class);
            this.myClass.tryAddImportToParentCompilationUnit(ConstraintViolation.class);
            BlockStmt body = new BlockStmt();
            // Validates the wrapped bean, not the builder, returning true only when the Bean
            // Validation validator reports no constraint violations.
            body.addStatement("Validator validator = VALIDATOR_FACTORY.getValidator();");
            body.addStatement("Set<ConstraintViolation<Object>> violations = " + "validator.validate(this." + config.getFieldName() + ");");
            body.addStatement("return violations.isEmpty();");
            method.setBody(body);

        }

    }

    private void addBuildMethod() {
        // The method takes its name from the interface settings, build by default, so it overrides
        // the interface's R-returning method.
        MethodDeclaration method = this.myClass.addMethod(config.getAPI().getMessageName());

        if (config.getAPI().isEnabled()) {

            AnnotationExpr override = new MarkerAnnotationExpr("Override");
            method.addAnnotation(override);
        }

        // Returns the concrete bean type, which narrows the interface's R once R is bound to the
        // bean.
        Type returnType = APIConfiguration.convert(getResultType().asType());

        StringBuilder jd = new StringBuilder();
        jd.append("Builds a ").append(this.getResultType().getSimpleName()).append(". ");

        if (config.isValidationEnabled()) {
            jd.append("Can cause a Illegalstate exception. Note calling the method more than one, you will get the same reference back.");
        }

        method.setJavadocComment( jd.toString());
        method.setPublic(true);
        method.setType(returnType);






        BlockStmt body = new BlockStmt();
        // With validation on, build throws IllegalStateException naming the bean class when
        // validation fails; otherwise it returns the wrapped instance, the same reference on every
        // call.
        if (config.isValidationEnabled()) {
            body.addStatement("if("
                    + "!" + config.getAPI().getValidationMessage() + "()) " + "{throw new IllegalStateException(\"Invalid object state of \" + this." + config.getFieldName() + ".getClass().getName());}");
        }

        body.addStatement("return this." + config.getFieldName() + ";");
        method.setBody(body);
    }

}
