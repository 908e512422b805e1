package com.britelio.videogen;

import com.britelio.network.FrameInfoHistoryToSend;

/**
 * Holds the recorded frame sequence, with its audio, that imageBuilder expands.
 */
public class jsonElaboration {
    protected FrameInfoHistoryToSend frameSequenceHistory = new FrameInfoHistoryToSend();
}
