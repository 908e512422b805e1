/*
 * Plain data holder for one audio category; toString gives a short debug line of name, id and
 * icon.
 */
package com.britelio.audio;

public class CategoryItem {

    public String id;
    public String name;
    public String icon;
    public String color;
    public int providerType;

    @Override
    public String toString() {
        return "Cat: " + name + ", id: " + id + ", ico: " + icon;
    }

}
