/*
 * Holds one persisted camera resolution: a width, a height and a resolution type label, set
 * through the three-argument constructor and read back through getters, while ORMLite uses the
 * empty constructor and fills the generated id.
 */
package com.britelio.database.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

public class CameraSettings{
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    int resWidth;
    @DatabaseField
    int resHeight;
    @DatabaseField
    String typeResolution;

    private Dao<CameraSettings, Integer> mDao;

    public CameraSettings(){

    }

    public CameraSettings(int w, int h, String typeres){
        resWidth=w;
        resHeight=h;
        typeResolution=typeres;
    }


    public int getWidth(){
        return this.resWidth;
    }

    public int getHeight(){
        return this.resHeight;
    }

    public String getTypeResolution(){
        return this.typeResolution;
    }
}
