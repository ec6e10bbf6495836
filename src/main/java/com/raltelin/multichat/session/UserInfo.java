/*
 * Holds a user's name, contact details, address, profile text, status and timestamps as plain
 * strings, and does not extend ParsedResult. Every field starts null.
 */
package com.raltelin.multichat.session;

public class UserInfo
{
    final Scope scope;

    public String name;
    public String nickname;
    public String email;
    public String phone;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String country;
    public String website;
    public String bio;
    public String avatar;
    /**
     * createdAt and updatedAt are kept as strings, not parsed dates.
     */
    public String createdAt;
    public String updatedAt;

    public String status;

    public UserInfo(Scope initScope)
    {
        scope = initScope;

        name = null;
        nickname = null;
        email = null;
        phone = null;
        address = null;
        city = null;
        state = null;
        zip = null;
        country = null;
        website = null;
        bio = null;
        avatar = null;
        createdAt = null;
        updatedAt = null;

        status = null;
    }
}
