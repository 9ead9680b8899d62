/*
 * A @Fluent JPA entity from which the processors write the builders, DTO, TO and assembler that
 * Main uses. The name is required and is the constructor argument. Oid and age are optional. The
 * address refers to another entity, so the DTO carries its own AddressDTO.
 */
package example;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.validation.constraints.NotNull;

import se.lannetra.didactic.annotation.fluent.Fluent;
import se.lannetra.didactic.annotation.fluent.FluentConstructorArgument;

@Entity
@Fluent
public class Person implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Integer oid;

    @NotNull
    private String name;

    private Integer age;

    /**
     * Holds another entity, which the assembler turns into an AddressDTO rather than copying the
     * Address.
     */
    private Address address;

    public Person() {
    }

    /**
     * Marks name as the argument that PersonBuilder.person takes.
     */
    @FluentConstructorArgument(fieldName = "name")
    public Person(String name) {
        this.name = name;
    }

    public Integer getOid() {
        return oid;
    }

    public void setOid(Integer oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
