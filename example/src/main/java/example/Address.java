/*
 * A JPA entity marked @Fluent, with a required city and an Integer id. Main builds it through
 * DeluxeAddressBuilder, and Person refers to it.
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
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Left unset by the builders, so it stays null until a caller sets it.
     */
    @Id
    private Integer oid;

    @NotNull
    private String city;

    public Address() {
    }

    /**
     * Makes city the argument that the fluent builders take at creation.
     */
    @FluentConstructorArgument(fieldName = "city")
    public Address(String city) {
        this.city = city;
    }

    public Integer getOid() {
        return oid;
    }

    public void setOid(Integer oid) {
        this.oid = oid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
