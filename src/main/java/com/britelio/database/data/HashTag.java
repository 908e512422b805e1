/*
 * Persists a single hashtag name with a generated id; the name is set only through the constructor
 * and read through getHash.
 */
package com.britelio.database.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

public class HashTag {
    @DatabaseField(generatedId = true)
    int id;

    private Dao<HashTag, Integer> mDao;

    @DatabaseField
    String hashName;

    public HashTag(){

    }

    public HashTag(String hash){
        this.hashName = hash;
    }

    public String getHash(){
        return this.hashName;
    }


}
