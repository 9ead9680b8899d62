/*
 * Runs the generated builders, assembler and TO on Person and Address and prints each result. An
 * Address is built first so that Ada can refer to it. Ada and Grace then flow into the assembler,
 * singly and as a list, and the TO is filled from the DTO's values.
 */
package example;

import java.util.Arrays;
import java.util.List;

import se.lannetra.didactic.DeluxeAddressBuilder;
import se.lannetra.didactic.DeluxePersonBuilder;
import se.lannetra.didactic.Person2PersonDTOTOA;
import se.lannetra.didactic.PersonBuilder;
import se.lannetra.didactic.PersonDTO;
import se.lannetra.didactic.PersonTO;

/**
 * Uses what the four processors wrote from Person and the Address it refers to.
 */
public class Main {

    public static void main(String[] args) {
        Address oslo = DeluxeAddressBuilder.address().withCity("Oslo").build();
        // The name goes into the constructor argument, and the other properties are set through
        // with-steps before build.
        Person ada = PersonBuilder.person("Ada").withOid(1).withAge(36).withAddress(oslo).build();
        System.out.println("basic builder: " + ada.getName() + ", " + ada.getAge());
        try {
            // No name is given, so build throws IllegalStateException. Its message is printed, and
            // nothing is assigned.
            PersonBuilder.person().withAge(3).build();
        } catch (IllegalStateException e) {
            System.out.println("basic builder refused: " + e.getMessage());
        }

        Person grace = DeluxePersonBuilder.person().withName("Grace").withAge(85).validate().build();
        System.out.println("deluxe builder: " + grace.getName() + ", " + grace.getAge());

        PersonDTO dto = Person2PersonDTOTOA.getInstance().assemble(ada);
        System.out.println("assembler: " + dto);
        // The arguments are address, age and name, taken from the DTO. The TO gets no oid.
        PersonTO to = new PersonTO(dto.getAddress(), dto.getAge(), dto.getName());
        System.out.println("TO: " + to);

        List<PersonDTO> dtos = Person2PersonDTOTOA.getInstance().assemble(Arrays.asList(ada, grace));
        System.out.println("assembler on a list: " + dtos);
    }
}
