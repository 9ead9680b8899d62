/*
 * Gives a generator configuration its package name and supplies static helpers: one builds a
 * parameter name from an identifier, and two parse a type's text into a JavaParser Type with one
 * shared parser.
 */
package se.lannetra.didactic.generator;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.type.Type;

import javax.lang.model.type.TypeMirror;

public interface APIConfiguration {
	
	static final JavaParser PARSER = new JavaParser();

	String getPackageName();
	
	
	/**
	 * Converts the identified to a variable name.
	 * 
	 * @param identifier
	 * @return
	 */
	@Deprecated
	static String toParameterName(String identifier) {
		StringBuilder builder = new StringBuilder("a");
		// Vowels get "an", so "item" becomes "anItem" and "name" becomes "aName"; an empty
		// identifier throws at charAt(0).
		char c = Character.toUpperCase(identifier.charAt(0));
		String cased;
		switch (c) {
		case 'A':
		case 'E':
		case 'I':
		case 'O':
		case 'U':
			cased = "n" + c;
			break;
		default:
			cased = "" + c;
			break;
		}
		builder.append(cased);
		builder.append(identifier.subSequence(1, identifier.length()));
		return builder.toString();
	}

	static Type convert(TypeMirror tm) {
		String typeString = tm.toString();
		return convert(typeString);
	}

	static Type convert(String typeString) {
		return PARSER.parseType(typeString).getResult().get();
	}
}
