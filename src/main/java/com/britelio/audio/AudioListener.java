/*
 * Callback for an audio request: the item list on success, or a failure reason.
 */
package com.britelio.audio;

import java.util.List;

public interface AudioListener {

    void succeeds(List<AudioItem> audios);
    void fails(String reason);

}
