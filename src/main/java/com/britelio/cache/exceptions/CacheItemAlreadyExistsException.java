/*
 * Checked exception that Cache.add throws when the key already exists and no override was asked
 * for; its constructors pass through to Exception.
 */
package com.britelio.cache.exceptions;

public class CacheItemAlreadyExistsException extends Exception {

    public CacheItemAlreadyExistsException() {
        super();
    }

    public CacheItemAlreadyExistsException(String s) {
        super(s);
    }

    public CacheItemAlreadyExistsException(Throwable throwable) {
        super(throwable);
    }

    public CacheItemAlreadyExistsException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
