/*
 * Callback for a category request; the success list is a raw List, so its element type is
 * unchecked.
 */
package com.britelio.audio;

import java.util.List;

public interface CategoryListener {

    void succeeds(List categories);
    void fails(String reason);

}
