// Stand-in for the DLNA sender API (not served by any registry): media kinds and renderer states.
package com.pelnemex.dlnasender.api;

public class Constant {

    public enum MediaType {
        VIDEO
    }

    public enum State {
        Loading,
        Play,
        Pause,
        Stop,
        Complete
    }
}
