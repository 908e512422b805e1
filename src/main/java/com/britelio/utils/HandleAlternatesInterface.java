/*
 * Callback through which an implementer receives a boolean menu state.
 */
package com.britelio.utils;

public interface HandleAlternatesInterface {

    public void alternates(boolean menuState);
}
