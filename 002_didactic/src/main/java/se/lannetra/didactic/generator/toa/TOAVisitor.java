/*
 * Generates a converter class that has no fields or constructors and one public method, named by
 * the API message name, which takes a model instance `from` and returns the matching DTO.
 * `visitForType` sets up the class and, when the API is enabled, makes it implement the generic
 * API over the result type and the DTO name. `visitMethods` runs through the readable,
 * non-iterable properties twice, in model order. The first pass emits one local per property,
 * converting referenced entities through their own generated converter. The second pass passes
 * those locals in the same order to the DTO constructor. `addVar` and `convert` are static helpers
 * used during the first pass.
 */
package se.lannetra.didactic.generator.toa;

import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.MarkerAnnotationExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.NullLiteralExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.stmt.IfStmt;

import java.util.Optional;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.persistence.Entity;

import se.lannetra.didactic.generator.AbstractJavaBeanModelVisitor;
import se.lannetra.didactic.generator.JavaBeanModel;
import se.lannetra.didactic.generator.Property;
import se.lannetra.didactic.generator.dto.DTOImplementationConfiguration;

/**
 * Generates a TOA class based on a persistent Java bean class.
 */
public class TOAVisitor extends AbstractJavaBeanModelVisitor<TOAAPIImplementationConfiguration> {

    /**
     * Constructs a visitor for the result type of a persistent Java bean class.
     *
     * @param config The instance of the TOA API implementation configuration this visitor uses.
     * @param resultType The persistent type this visitor generates for.
     */
    public TOAVisitor(final TOAAPIImplementationConfiguration config,
                      final TypeElement resultType) {
        super(config, resultType);
    }

    @Override
    public void visitForConstructors(JavaBeanModel model) {
        // No constructors.
    }

    @Override
    public void visitForType(final JavaBeanModel model) {
        super.visitForType(model);

        isSingleton();
        // The API import and the implements clause are added only when the API is enabled, and the
        // same flag decides `@Override` in `visitMethods`, so the generated method claims to
        // override only when the interface is actually implemented.
        if (config.getAPI().isEnabled()) {
            compilationUnit.addImport(config.getAPI().getQualifiedName());
            final DTOImplementationConfiguration instance = DTOImplementationConfiguration.getInstance();
            String dtoClass = instance.getClassRenamer().rename(model);

            // For example, API name `Toa`, result type `Person` and DTO name `PersonDTO` give
            // `Toa<Person, PersonDTO>`.
            final String implementedType = config.getAPI().getName() + "<" + getResultType().getSimpleName() + ", " +
                dtoClass + ">";
            myClass.addImplementedType(implementedType);
        }
    }

    @Override
    public void visitField(Property property) {
        // No fields.
    }

    @Override
    public void visitMethod(Property property) {
        // No methods per property.
    }

    /**
     *  Adds a variable declaration to the body.
     */
    public static void addVar(BlockStmt body, VariableDeclarator variableEntityDeclarator) {
        // `VariableDeclarationExpr` holds a list of declarators, so the single declarator is
        // wrapped in a one-element `NodeList`. The statement is appended to the end of the body,
        // so the order of `addVar` calls is the order of the emitted declarations.
        VariableDeclarationExpr d = new VariableDeclarationExpr();
        NodeList<VariableDeclarator> nl = new NodeList<>();
        nl.add(variableEntityDeclarator);
        d.setVariables(nl);
        body.addStatement(d);
    }

    /**
     * Yields a type element only for a declared type whose element is a `TypeElement`. `NONE`,
     * primitives, arrays and other mirror kinds give an empty Optional, so an `int` field is later
     * copied directly from the getter.
     */
    public static Optional<TypeElement> convert(TypeMirror mirror) {
        TypeElement result = null;
        if (mirror.getKind() != TypeKind.NONE) {
            if (mirror instanceof DeclaredType) {
                DeclaredType declared = (DeclaredType) mirror;
                Element element = declared.asElement();
                if (element instanceof TypeElement) {
                    result = (TypeElement) element;
                }
            }
        }
        return Optional.ofNullable(result);
    }

    @Override
    public void visitMethods(final JavaBeanModel model) {
        // The API message name is also used for the calls on referenced converters further down,
        // so every generated converter is expected to share this method name.
        final MethodDeclaration method = myClass.addMethod(config.getAPI().getMessageName());
        method.setPublic(true);
        method.setJavadocComment("Assembles an object To based on a From object.");

        if (config.getAPI().isEnabled()) {
            final AnnotationExpr override = new MarkerAnnotationExpr("Override");
            method.addAnnotation(override);
        }

        // The parameter is typed with the model's name and always called `from`, which every
        // emitted getter call relies on.
        method.addParameter(model.getName(), "from");

        final DTOImplementationConfiguration dtoConfig = DTOImplementationConfiguration.getInstance();
        final String dtoClass = dtoConfig.getClassRenamer().rename(model);
        // The return type set below is the simple DTO name, so its qualified name must be imported
        // here for the generated code to resolve it.
        compilationUnit.addImport(dtoConfig.getPackageName() + "." + dtoClass);
        compilationUnit.addImport(getResultType().toString());

        System.out.println("Processing TOA for " + model.getQualifiedName());

        method.setType(dtoClass);

        BlockStmt body = new BlockStmt();

        // The null check is emitted first, so every later `from.getX()` statement runs only on a
        // non-null source.
        body.addStatement("if(from == null) { throw new IllegalStateException(\"From is void.\");}");

        for (Property property : model) {
            // This filter must stay identical to the one in the constructor-argument loop below,
            // otherwise the argument list names locals that were never declared.
            if (!property.isIterable() && property.isReadable()) {
                TypeMirror fieldType = property.getFieldType();
                Optional<TypeElement> actualType = convert(fieldType);
                boolean processedAsEntity = false;
                if (actualType.isPresent()) {
                    TypeElement typeElement = actualType.get();
                    // A property counts as an entity reference only when its resolved type carries
                    // the JPA `@Entity` annotation.
                    Entity entity = typeElement.getAnnotation(Entity.class);
                    if (entity != null) {
                        String entityType = typeElement.getSimpleName().toString();
                        System.out.println("Detected referenced entity");
                        processedAsEntity = true;
                        // For a property `owner` this emits the locals `ownerEntity`, `ownerToa`
                        // and `owner`; the last one is the name the constructor call later passes.
                        String propertyEntityName = property.getParameterName() + "Entity";
                        VariableDeclarator variableEntityDeclarator = new VariableDeclarator();
                        variableEntityDeclarator.setName(propertyEntityName);
                        variableEntityDeclarator.setType(fieldType.toString());
                        String entityGetter = new StringBuilder("from.").append(property.getGetMethodName()).append("()").toString();
                        variableEntityDeclarator.setInitializer(entityGetter);
                        addVar(body, variableEntityDeclarator);

                        final TOAAPIImplementationConfiguration toaAPIImplConfig = TOAAPIImplementationConfiguration.getInstance();
                        // The class renamer is applied to the referenced entity's simple name,
                        // through a lambda, to get the name of that entity's generated converter
                        // class.
                        String toaClassName = toaAPIImplConfig.getClassRenamer().rename(() -> entityType);
                        String toaName = property.getParameterName() + "Toa";
                        compilationUnit.addImport(toaAPIImplConfig.getPackageName() + "." + toaClassName);
                        VariableDeclarator variableTOADeclarator = new VariableDeclarator();

                        variableTOADeclarator.setName(toaName);
                        variableTOADeclarator.setType(toaClassName);
                        // Emits `OwnerToa.getInstance()`, for example, which requires the
                        // referenced converter class to expose a static `getInstance`.
                        String toGetter = new StringBuilder(toaClassName).append(".getInstance()").toString();
                        variableTOADeclarator.setInitializer(toGetter);
                        addVar(body, variableTOADeclarator);

                        final DTOImplementationConfiguration dtoConf = DTOImplementationConfiguration.getInstance();
                        String dtoClassName = dtoConf.getClassRenamer().rename(() -> entityType);

                        // For an optional reference the DTO local starts as null and is converted
                        // only when the entity is non-null, so a missing reference reaches the
                        // constructor as null. A non-optional reference is converted
                        // unconditionally.
                        if (property.isOptional()) {
                            compilationUnit.addImport(dtoConfig.getPackageName() + "." + dtoClassName);
                            StringBuilder toaDTOLine = new StringBuilder(dtoClassName);
                            toaDTOLine.append(" ");
                            toaDTOLine.append(property.getParameterName());
                            toaDTOLine.append(" = null;");
                            body.addStatement(toaDTOLine.toString());

                            NameExpr simpleName = new NameExpr(variableEntityDeclarator.getNameAsString());
                            BinaryExpr bin = new BinaryExpr(simpleName, new NullLiteralExpr(), BinaryExpr.Operator.NOT_EQUALS);

                            BlockStmt thenStmt = new BlockStmt();
                            StringBuilder initer = new StringBuilder();
                            initer.append(property.getParameterName());
                            initer.append(" = ").append(toaName).append(".").append(config.getAPI().getMessageName()).append("(").append(propertyEntityName).append(");");
                            thenStmt.addStatement(initer.toString());
                            // The null else branch produces an if statement with no else part.
                            IfStmt ifStatement = new IfStmt(bin, thenStmt, null);
                            body.addStatement(ifStatement);
                        } else {
                            String dtoQN = dtoConfig.getPackageName() + "." + dtoClassName;
                            compilationUnit.addImport(dtoQN);
                            StringBuilder toaDTOLine = new StringBuilder(dtoClassName);
                            toaDTOLine.append(" ");
                            toaDTOLine.append(property.getParameterName());
                            toaDTOLine.append(" = ").append(toaName).append(".").append(config.getAPI().getMessageName()).append("(").append(propertyEntityName).append(");");
                            body.addStatement(toaDTOLine.toString());
                        }
                    }
                } else {
                    // A type that `convert` cannot resolve is still declared by the plain copy
                    // below.
                    System.out.println("Not detected actual type in compiler");
                }

                // Covers non-entity declared types, unresolved types and primitives: the getter
                // result is assigned to a local of the field's own type.
                if (!processedAsEntity) {
                    String type = property.getFieldType().toString();
                    // A field type whose string is exactly `OID` is declared as `Integer` in the
                    // generated code.
                    if (type.equals("OID")) {
                        type = "Integer";
                    }
                    StringBuilder propertyLine = new StringBuilder(type);
                    propertyLine.append(" ");
                    propertyLine.append(property.getParameterName());
                    propertyLine.append(" = from.");
                    propertyLine.append(property.getGetMethodName());
                    propertyLine.append("();");
                    body.addStatement(propertyLine.toString());
                }
            }
        }

        // Builds the constructor call, for example `PersonDTO result = new
        // PersonDTO(name,ownerEntity... )`. The locals appear in property order, so the DTO
        // constructor's parameter order must match the model's property order.
        StringBuilder initializer = new StringBuilder(dtoClass);
        initializer.append(" result = new ").append(dtoClass).append("(");
        boolean hasParams = false;
        for (Property property : model) {
            if (!property.isIterable() && property.isReadable()) {
                initializer.append(property.getParameterName());
                initializer.append(',');
                hasParams = true;
            }
        }
        // Without any qualifying property there is no trailing comma to strip, and the call
        // becomes `new PersonDTO();`.
        if (hasParams) {
            // Drop the trailing comma.
            initializer = new StringBuilder(initializer.substring(0, initializer.length() - 1));
        }
        initializer.append(");");
        body.addStatement(initializer.toString());
        body.addStatement("return result;");
        method.setBody(body);
    }

}
