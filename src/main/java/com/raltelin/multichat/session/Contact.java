/*
 * Holds one contact's name, presence and personal details, and does not extend ParsedResult. Every
 * string starts null and age starts at 0.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.ChangeType;

public class Contact
{
    final Scope scope;

    public String name;
    public String nickname;
    public ChangeType presence;
    public String email;
    public String phone;
    public String address;
    public int age;
    public String city;
    public String country;
    public String zipCode;
    public String website;
    public String bio;

    public Contact(Scope initScope)
    {
        scope = initScope;

        name = null;
        nickname = null;
        // Presence starts as ChangeType.NONE rather than null, so readers can compare it without a
        // null check.
        presence = ChangeType.NONE;
        email = null;
        phone = null;
        address = null;
        age = 0;
        city = null;
        country = null;
        zipCode = null;
        website = null;
        bio = null;
    }


}
