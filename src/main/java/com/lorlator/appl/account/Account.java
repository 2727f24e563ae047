package com.lorlator.appl.account;

import com.lorlator.appl.user.name.PersonName;

import java.sql.Timestamp;

/**
 * An account as its row mapper (AccountMapper) reads it: id, code, key, password, type, the
 * holder's name, its date and its description.
 */
public class Account
{
    public final String id;
    public final String code;
    public final String key;
    public final String password;
    public final String type;
    public final PersonName name;
    public final Timestamp date;
    public final String description;

    /**
     * All parameters are positional and most are Strings, so swapped arguments still compile.
     * Nothing is checked, and date is stored as given.
     */
    public Account(String id, String code, String key, String password, String type, PersonName name,
        Timestamp date, String description)
    {
        this.id = id;
        this.code = code;
        this.key = key;
        this.password = password;
        this.type = type;
        this.name = name;
        this.date = date;
        this.description = description;
    }
}
