/*
 * Passes settings to Javac.run for each test, so compilation runs in a separate javac process that
 * receives them as -J-D system properties. Each test turns off one generated interface or renames
 * the TO class, then checks that code using the output still compiles and gives the expected
 * string.
 */
package se.lannetra.didactic.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The generators with their interfaces turned off, and a renamed TO class. The configurations read
 * their settings once, when their classes load, so each case runs javac in a JVM of its own.
 */
class SettingsTest {

	/**
	 * Each setting is this prefix plus a suffix and "=value", as in
	 * "builder.basic.interface.generate=false".
	 */
	static final String KEY = "se.lannetra.didactic.generator.";

	@Test
	void basicBuilderWithoutItsInterfaceValidates() throws Exception {
		// Even without the interface, a build without the required name must throw, and the named
		// build must keep its name.
		assertEquals("Ada", Javac.run(List.of(KEY + "builder.basic.interface.generate=false"), """
				public static String run() {
					try {
						PersonBuilder.person().build();
						return "built an invalid person";
					} catch (IllegalStateException refused) {
						return PersonBuilder.person("Ada").build().getName();
					}
				}
				""", ProcessorsTest.PERSON));
	}

	@Test
	void deluxeBuilderWithoutItsInterfaceBuildsOnTheBuilderClass() throws Exception {
		// The chain's result is cast to DeluxePersonBuilder before validate() and build() are
		// called.
		assertEquals("Ada 3", Javac.run(List.of(KEY + "builder.deluxe.interface.generate=false"), """
				public static String run() {
					user.Person person = ((DeluxePersonBuilder) DeluxePersonBuilder.person().withName("Ada").withAge(3))
							.validate().build();
					return person.getName() + " " + person.getAge();
				}
				""", ProcessorsTest.PERSON));
	}

	@Test
	void dtoWithoutItsInterfaceTypesAnOidFromABaseClassInteger() throws Exception {
		// Person gets its oid from Base<Integer>. The assignment to Integer only compiles if the
		// DTO's getOid keeps that type without the interface.
		assertEquals("7 Ada", Javac.run(List.of(KEY + "dto.interface.generate=false"), """
				public static String run() {
					PersonDTO dto = Person2PersonDTOTOA.getInstance().assemble(PersonBuilder.person("Ada").withOid(7).build());
					Integer oid = dto.getOid();
					return oid + " " + dto.getName();
				}
				""", ProcessorsTest.person("extends Base<Integer>", ""), ProcessorsTest.BASE));
	}

	@Test
	void assemblerWithoutItsInterfaceAssembles() throws Exception {
		assertEquals("Ada", Javac.run(List.of(KEY + "toa.interface.generate=false"), """
				public static String run() {
					return Person2PersonDTOTOA.getInstance().assemble(new user.Person("Ada")).getName();
				}
				""", ProcessorsTest.PERSON));
	}

	@Test
	void toClassTakesItsNameAndPackageFromItsSettings() throws Exception {
		// Package, prefix and postfix together give the class user.values.PlainPersonValue, and
		// its toString uses that name.
		List<String> settings = List.of(KEY + "to.class.package=user.values", KEY + "to.class.name.prefix=Plain",
				KEY + "to.class.name.postfix=Value");
		assertEquals("PlainPersonValue [ age=36 name=Ada]", Javac.run(settings, """
				public static String run() {
					return new user.values.PlainPersonValue(36, "Ada").toString();
				}
				""", ProcessorsTest.PERSON));
	}
}
