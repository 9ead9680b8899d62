package se.lannetra.didactic.generator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.lang.model.type.TypeMirror;

public class CompilerOrder implements Iterable<JavaBeanModel> {

	private LinkedList<JavaBeanModel> list = new LinkedList<>();

	private TreeMap<String, JavaBeanModel> map = new TreeMap<>();

	public CompilerOrder() {
	}

	/**
	 * Adds a model.
	 * 
	 * @param model
	 */
	public void addModel(JavaBeanModel model) {
		// The first model goes in directly. A later model with the same qualified name replaces
		// the map entry, but both stay in the list.
		if (list.isEmpty()) {
			list.add(model);
			map.put(model.getQualifiedName(), model);
		} else {
			int index = -1;
			// Only models added earlier can be found, since lookups use the type string against
			// the map of qualified names.
			for (Property property : model) {
				final TypeMirror fieldType = property.getFieldType();
				String typeName = fieldType.toString();
				if (map.containsKey(typeName)) {
					final JavaBeanModel dependency = map.get(typeName);
					final int dependencyIndex = list.indexOf(dependency);
					// there is a case where the index is bigger. Then we are OK
					if (index >= 0 && index < dependencyIndex) {
						// we have passed it
						continue;
					}
					index = dependencyIndex;
				}

			}

			// we can now insert it.
			map.put(model.getQualifiedName(), model);
			// With no known dependency the model goes first. Otherwise it takes that dependency's
			// place: [A, B] plus C referring to B gives [A, C, B].
			if (index == -1) {
				list.addFirst(model);
			} else {
				list.add(index, model);
			}
		}
	}

	@Override
	public Iterator<JavaBeanModel> iterator() {
		return list.iterator();
	}

	public Stream<JavaBeanModel> stream() {
		return list.stream();
	}
}
