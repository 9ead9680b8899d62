/*
 * Compiles small Person entities together with code that uses what the processors write for them,
 * then checks that code's results as strings. The shared PERSON and USE sources are compiled once
 * before all tests, and the first four tests call static methods of user.Use through that one
 * shared loader. The later tests each build a variant Person with person(), add the other sources
 * they need, and compile everything anew through run with a generated Use class. Generated types
 * such as PersonBuilder, PersonDTO and Person2PersonDTOTOA are reached through the import of
 * se.lannetra.didactic.*.
 */
package se.lannetra.didactic.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each processor on a small annotated entity, as javac starts them on a user's sources.
 */
class ProcessorsTest {

	/**
	 * The person of the inputs: a name, and what the input puts in place of the markers.
	 */
	static String person(String superclass, String properties) {
		// The first %s goes right after "class Person", so it takes an extends or implements
		// clause. The second %s goes before the closing brace, so it takes extra members. Either
		// may be empty. The name is required through @NotNull, and the annotated constructor is
		// what lets the tests call PersonBuilder.person("Ada").
		return """
				package user;

				import java.io.Serializable;
				import javax.persistence.*;
				import javax.validation.constraints.NotNull;
				import se.lannetra.didactic.annotation.fluent.*;

				@Entity
				@Fluent
				public class Person %s {
					@NotNull
					private String name;

					public Person() {
					}

					@FluentConstructorArgument(fieldName = "name")
					public Person(String name) {
						this.name = name;
					}

					public String getName() { return name; }
					public void setName(String name) { this.name = name; }
				%s
				}
				""".formatted(superclass, properties);
	}

	/**
	 * Indented member text for an Integer oid with its getter and setter, meant to be joined in
	 * front of further members in the second slot of person().
	 */
	static final String OID = """
				private Integer oid;
				public Integer getOid() { return oid; }
				public void setOid(Integer oid) { this.oid = oid; }
			""";

	/**
	 * Person with an oid and an age. SettingsTest reuses it.
	 */
	static final String PERSON = person("implements Serializable", OID + """
				private Integer age;
				public Integer getAge() { return age; }
				public void setAge(Integer age) { this.age = age; }
			""");

	/**
	 * Each method returns a string that one test compares. In basic, the second build has no name
	 * and is expected to throw IllegalStateException. If it does not throw, the returned "built an
	 * invalid person" makes the assertion fail with that text.
	 */
	static final String USE = """
			package user;

			import java.util.Arrays;
			import se.lannetra.didactic.*;

			public class Use {
				public static String basic() {
					Person person = PersonBuilder.person("Ada").withAge(36).build();
					try {
						PersonBuilder.person().withAge(3).build();
						return "built an invalid person";
					} catch (IllegalStateException refused) {
						return person.getName() + " " + person.getAge();
					}
				}

				public static String deluxe() {
					Person person = DeluxePersonBuilder.person().withName("Grace").withAge(85).validate().build();
					return person.getName() + " " + person.getAge();
				}

				public static String transferable() {
					DataTransferableObject<Integer> dto = new PersonDTO(36, "Ada", 7);
					PersonTO to = new PersonTO(36, "Ada");
					return dto.getOid() + " " + dto + " " + to.getName() + " " + to.hasAge() + " " + to;
				}

				public static String assembled() {
					Person person = new Person("Ada");
					person.setOid(7);
					person.setAge(36);
					PersonDTO dto = Person2PersonDTOTOA.getInstance().assemble(person);
					return dto.getOid() + " " + dto.getName() + " " + dto.getAge() + " "
							+ Person2PersonDTOTOA.getInstance().assemble(Arrays.asList(person, new Person("Grace")));
				}
			}
			""";

	/**
	 * Set once in compile() and read by the four tests that call user.Use by method name.
	 */
	static ClassLoader loader;

	@BeforeAll
	static void compile() throws Exception {
		// An empty settings list makes Javac.compile use the system compiler inside this JVM. A
		// non-zero exit fails with javac's output as the message.
		loader = Javac.compile(List.of(), PERSON, USE);
	}

	@Test
	void basicBuilderBuildsAValidBeanAndRefusesAnInvalidOne() throws Exception {
		// "Ada 36" can only come from the catch branch, so a match also proves that the nameless
		// build was refused.
		assertEquals("Ada 36", Javac.call(loader, "user.Use", "basic"));
	}

	@Test
	void deluxeChainBuildsTheBean() throws Exception {
		assertEquals("Grace 85", Javac.call(loader, "user.Use", "deluxe"));
	}

	@Test
	void dtoAndToCarryTheValues() throws Exception {
		// Both strings list properties as age, name, oid, which is the order the PersonDTO
		// constructor takes in USE. The TO has no oid, and hasAge is true for age 36.
		assertEquals("7 PersonDTO [ age=36 name=Ada oid=7] Ada true PersonTO [ age=36 name=Ada]",
				Javac.call(loader, "user.Use", "transferable"));
	}

	@Test
	void assemblerTurnsEntitiesIntoDtos() throws Exception {
		// Grace was built with only a name, so her DTO shows age=null and oid=null. Assembling a
		// list gives one DTO per entity, in list order.
		assertEquals("7 Ada 36 [PersonDTO [ age=36 name=Ada oid=7], PersonDTO [ age=null name=Grace oid=null]]",
				Javac.call(loader, "user.Use", "assembled"));
	}

	/**
	 * A second entity that Person can refer to. Its city is required and is the fluent constructor
	 * argument.
	 */
	static final String ADDRESS = """
			package user;

			import java.io.Serializable;
			import javax.persistence.Entity;
			import javax.validation.constraints.NotNull;
			import se.lannetra.didactic.annotation.fluent.Fluent;
			import se.lannetra.didactic.annotation.fluent.FluentConstructorArgument;

			@Entity
			@Fluent
			public class Address implements Serializable {
				private Integer oid;
				@NotNull
				private String city;

				public Address() {
				}

				@FluentConstructorArgument(fieldName = "city")
				public Address(String city) {
					this.city = city;
				}

				public Integer getOid() { return oid; }
				public void setOid(Integer oid) { this.oid = oid; }
				public String getCity() { return city; }
				public void setCity(String city) { this.city = city; }
			}
			""";

	/**
	 * A generic superclass that carries the oid, typed by its parameter. It is used where Person
	 * extends Base<Integer>.
	 */
	static final String BASE = """
			package user;

			public class Base<OID extends java.io.Serializable> implements java.io.Serializable {
				private OID oid;
				public OID getOid() { return oid; }
				public void setOid(OID oid) { this.oid = oid; }
			}
			""";

	/**
	 * Each call compiles the given sources and a fresh user.Use in this JVM, then returns what
	 * Use.run returns.
	 */
	static Object run(String use, String... sources) throws Exception {
		return Javac.run(List.of(), use, sources);
	}

	@Test
	void referencesToOtherEntitiesKeepTheirTypesAndAssembleTheirDtos() throws Exception {
		String person = person("implements Serializable", OID + """
					private Address address;
					public Address getAddress() { return address; }
					public void setAddress(Address address) { this.address = address; }
				""");
		// The Address given to both builders keeps its type, so getCity works on it. The assembled
		// address prints as an AddressDTO with oid=null because that Address never got an oid. Cy
		// has no address, so the last part is null.
		assertEquals("Oslo Bergen AddressDTO [ city=Oslo oid=null] null", run("""
				public static String run() {
					Person basic = PersonBuilder.person("Ada").withAddress(new Address("Oslo")).build();
					Person deluxe = DeluxePersonBuilder.person().withName("Bo").withAddress(new Address("Bergen")).build();
					AddressDTO address = Person2PersonDTOTOA.getInstance().assemble(basic).getAddress();
					return basic.getAddress().getCity() + " " + deluxe.getAddress().getCity() + " " + address + " "
							+ Person2PersonDTOTOA.getInstance().assemble(new Person("Cy")).getAddress();
				}
				""", person, ADDRESS));
	}

	@Test
	void derivedPropertiesAreReadOnly() throws Exception {
		// A @Fluent method with no backing field, whose value depends on the name.
		String person = person("implements Serializable", OID + """
					@Fluent
					public boolean isVip() { return name.startsWith("V"); }
				""");
		// "Vi" starts with V and "Bo" does not, which gives "true false" read from the DTOs.
		assertEquals("true false", run("""
				public static String run() {
					Person deluxe = DeluxePersonBuilder.person().withName("Vi").build();
					return Person2PersonDTOTOA.getInstance().assemble(deluxe).isVip() + " "
							+ Person2PersonDTOTOA.getInstance().assemble(PersonBuilder.person("Bo").build()).isVip();
				}
				""", person));
	}

	@Test
	void embeddedValuesAreCopied() throws Exception {
		String person = person("implements Serializable", OID + """
					@Embedded
					private Money salary;
					public Money getSalary() { return salary; }
					public void setSalary(Money salary) { this.salary = salary; }
					@Embedded
					private Note note;
					public Note getNote() { return note; }
					public void setNote(Note note) { this.note = note; }
				""");
		// Money carries @Fluent without a voType, and Note is no embeddable of this round: both
		// keep their own types.
		String money = """
				package user;

				@javax.persistence.Embeddable
				@se.lannetra.didactic.annotation.fluent.Fluent
				public class Money implements java.io.Serializable {
					private Integer amount;
					public Integer getAmount() { return amount; }
					public void setAmount(Integer amount) { this.amount = amount; }
				}
				""";
		// The amount 12 travels through the deluxe chain, the basic builder and the assembler. The
		// identity check shows that the DTO holds the very Note instance that was given to the
		// builder.
		assertEquals("12 true", run("""
				public static String run() {
					Money money = new Money();
					money.setAmount(12);
					Note note = new Note();
					Person person = DeluxePersonBuilder.person().withName("Ada").withSalary(money).build();
					PersonDTO dto = Person2PersonDTOTOA.getInstance().assemble(PersonBuilder.person("Ada").withSalary(
							person.getSalary()).withNote(note).build());
					return dto.getSalary().getAmount() + " " + (dto.getNote() == note);
				}
				""", person, money, "package user;\npublic class Note implements java.io.Serializable {\n}"));
	}

	@Test
	void anOidFromAGenericBaseClassIsAnInteger() throws Exception {
		// The oid is required, so the deluxe chain takes it as a step and the constructor takes it.
		String requiredOid = BASE.replace("private OID", "@javax.validation.constraints.NotNull private OID");
		// Swaps the one-argument constructor for one that takes the oid too. The inserted
		// annotation marks oid as a second fluent argument, and setOid from Base stores it, so
		// PersonBuilder.person takes ("Ada", 7).
		String person = person("extends Base<Integer>", "").replace("public Person(String name) {",
				"@FluentConstructorArgument(fieldName = \"oid\")\npublic Person(String name, Integer oid) {\nsetOid(oid);");
		// 7 is read from the entity and 7 from its DTO, and 8 comes from the deluxe chain's
		// withOid step.
		assertEquals("7 7 8", run("""
				public static String run() {
					Person person = PersonBuilder.person("Ada", 7).build();
					return person.getOid() + " " + Person2PersonDTOTOA.getInstance().assemble(person).getOid() + " "
							+ DeluxePersonBuilder.person().withName("Bo").withOid(8).build().getOid();
				}
				""", person, requiredOid));
	}

	@Test
	void theDtoKeepsALongOidAndADate() throws Exception {
		// No OID block here: the oid is a Long, and born is a Date.
		String person = person("implements Serializable", """
					private Long oid;
					private java.util.Date born;
					public Long getOid() { return oid; }
					public void setOid(Long oid) { this.oid = oid; }
					public java.util.Date getBorn() { return born; }
					public void setBorn(java.util.Date born) { this.born = born; }
				""");
		// new Date(0) has getTime 0. Assigning the DTO to DataTransferableObject<Long> only
		// compiles if the DTO is typed by the Long oid.
		assertEquals("7 0", run("""
				public static String run() {
					Person person = PersonBuilder.person("Ada").withOid(7L).withBorn(new java.util.Date(0)).build();
					PersonDTO dto = Person2PersonDTOTOA.getInstance().assemble(person);
					DataTransferableObject<Long> identified = dto;
					return identified.getOid() + " " + dto.getBorn().getTime();
				}
				""", person));
	}
}
