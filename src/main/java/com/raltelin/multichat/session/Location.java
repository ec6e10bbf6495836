/*
 * Holds a place's name, street address and contact details, and does not extend ParsedResult.
 * Every field starts null.
 */
package com.raltelin.multichat.session;

public class Location
{
    final Scope scope;

    public String name;
    public String city;
    public String phone;
    public String email;
    public String street;
    public String zip;
    public String country;

    public Location(Scope initScope)
    {
        scope = initScope;

        name = null;

        city = null;
        street = null;
        zip = null;
        country = null;

        phone = null;
        email = null;
    }
}
