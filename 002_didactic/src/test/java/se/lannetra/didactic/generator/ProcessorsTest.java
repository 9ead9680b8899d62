package se.lannetra.didactic.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each processor on a small annotated entity, as javac starts them on a user's sources.
 */
class ProcessorsTest {

	static final String PERSON = """
			package user;

			import java.io.Serializable;
			import javax.persistence.Entity;
			import javax.validation.constraints.NotNull;
			import se.lannetra.didactic.annotation.fluent.Fluent;
			import se.lannetra.didactic.annotation.fluent.FluentConstructorArgument;

			@Entity
			@Fluent
			public class Person implements Serializable {
				private Integer oid;
				@NotNull
				private String name;
				private Integer age;

				public Person() {
				}

				@FluentConstructorArgument(fieldName = "name")
				public Person(String name) {
					this.name = name;
				}

				public Integer getOid() { return oid; }
				public void setOid(Integer oid) { this.oid = oid; }
				public String getName() { return name; }
				public void setName(String name) { this.name = name; }
				public Integer getAge() { return age; }
				public void setAge(Integer age) { this.age = age; }
			}
			""";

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

	static ClassLoader loader;

	@BeforeAll
	static void compile() throws Exception {
		loader = Javac.compile(List.of(), PERSON, USE);
	}

	@Test
	void basicBuilderBuildsAValidBeanAndRefusesAnInvalidOne() throws Exception {
		assertEquals("Ada 36", Javac.call(loader, "user.Use", "basic"));
	}

	@Test
	void deluxeChainBuildsTheBean() throws Exception {
		assertEquals("Grace 85", Javac.call(loader, "user.Use", "deluxe"));
	}

	@Test
	void dtoAndToCarryTheValues() throws Exception {
		assertEquals("7 PersonDTO [ age=36 name=Ada oid=7] Ada true PersonTO [ age=36 name=Ada]",
				Javac.call(loader, "user.Use", "transferable"));
	}

	@Test
	void assemblerTurnsEntitiesIntoDtos() throws Exception {
		assertEquals("7 Ada 36 [PersonDTO [ age=36 name=Ada oid=7], PersonDTO [ age=null name=Grace oid=null]]",
				Javac.call(loader, "user.Use", "assembled"));
	}
}
