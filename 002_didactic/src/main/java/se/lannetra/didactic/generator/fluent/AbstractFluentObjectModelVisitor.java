/*
 * Supplies shared steps for visitors that generate a fluent builder class around a result bean
 * type. visitForType extends the base setup by importing the bean type and applying the configured
 * final and public flags to the generated class. addDefaultConstructor gives subclasses a public
 * no-argument constructor that creates the wrapped bean.
 */
package se.lannetra.didactic.generator.fluent;

import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.stmt.BlockStmt;

import javax.lang.model.element.TypeElement;

import se.lannetra.didactic.generator.AbstractJavaBeanModelVisitor;
import se.lannetra.didactic.generator.JavaBeanModel;

public  abstract class AbstractFluentObjectModelVisitor<C extends FluentAPIImplementationConfiguration> extends
        AbstractJavaBeanModelVisitor<C> {

    public AbstractFluentObjectModelVisitor(C config, TypeElement resultType) {
        super(config,resultType);
    }

    @Override
    public void visitForType(JavaBeanModel model) {
        super.visitForType(model);
        this.compilationUnit.addImport(this.getResultType().toString());
        this.myClass.setFinal(config.isFinal());
        this.myClass.setPublic(config.isPublic());
        isSerializable();

    }

    /**
     * Emits a public constructor whose only statement, with the default field name and a bean
     * named Person, is this.result = new Person(); so the bean needs an accessible no-argument
     * constructor.
     */
    protected void addDefaultConstructor() {
        BlockStmt body = new BlockStmt();
        String javaBeanName = this.getResultType().getSimpleName().toString();

        StringBuilder initializer = new StringBuilder();
        initializer.append("this.");
        initializer.append(config.getFieldName()).append(" = new ");
        initializer.append(javaBeanName).append("();");

        ConstructorDeclaration declaration = this.myClass.addConstructor(Modifier.Keyword.PUBLIC);

        body.addStatement(initializer.toString());
        declaration.setBody(body);
    }
}
