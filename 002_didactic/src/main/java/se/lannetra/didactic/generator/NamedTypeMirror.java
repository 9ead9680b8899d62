package se.lannetra.didactic.generator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.List;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.type.TypeVisitor;

/**
 * A type known only by its name, such as a class that is generated in this round. It carries no
 * annotations, and its name is what toString gives.
 */
public class NamedTypeMirror implements TypeMirror {

	private final String name;

	public NamedTypeMirror(String name) {
		this.name = name;
	}

	/**
	 * The names it carries are class names, so the kind is always DECLARED.
	 */
	@Override
	public TypeKind getKind() {
		return TypeKind.DECLARED;
	}

	@Override
	public <R, P> R accept(TypeVisitor<R, P> v, P p) {
		return v.visitUnknown(this, p);
	}

	@Override
	public List<? extends AnnotationMirror> getAnnotationMirrors() {
		return Collections.emptyList();
	}

	@Override
	public <A extends Annotation> A getAnnotation(Class<A> annotationType) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <A extends Annotation> A[] getAnnotationsByType(Class<A> annotationType) {
		return (A[]) Array.newInstance(annotationType, 0);
	}

	@Override
	public String toString() {
		return name;
	}

}
