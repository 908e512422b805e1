/*
 * Checked exception that Cache.get and Cache.remove throw when the key is absent; its constructors
 * pass through to Exception.
 */
package com.britelio.cache.exceptions;

public class CacheItemNotFoundException extends Exception {

    public CacheItemNotFoundException() {
        super();
    }

    public CacheItemNotFoundException(String s) {
        super(s);
    }

    public CacheItemNotFoundException(Throwable throwable) {
        super(throwable);
    }

    public CacheItemNotFoundException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
