/*
 * Element of the Genres list; Gson fills each public field from the JSON key of the same name.
 */
package com.britelio.napster;

public class Genre {
  public String id;
  public String genre;
  public String name;
  public Object links;
  public String description;
  public String href;
  public String shortcut;
}
