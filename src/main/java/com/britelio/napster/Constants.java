/*
 * Package-private names for the limit, offset, apikey and trackId parameters and the Authorization
 * header, usable only inside this package.
 */
package com.britelio.napster;

class Constants {
  public final static String LIMIT = "limit";
  public final static String OFFSET = "offset";
  public final static String APIKEY = "apikey";
  public final static String TRACK_ID = "trackId";
  public final static String AUTHORIZAION = "Authorization";
}
