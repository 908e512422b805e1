package com.britelio.database.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * The signed-in account of the old login: its credentials and the session code the server gave.
 */
public class User {
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    String username;

    @DatabaseField
    String password;

    @DatabaseField
    String code;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
