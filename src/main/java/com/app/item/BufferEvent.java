package com.app.item;

/**
 * Posted sticky by PlayerService. Type "buffer": value is whether the player is loading; any
 * other type: value is whether it is playing.
 */
public class BufferEvent {

    public String type;
    public Boolean value;

    public BufferEvent(String type, Boolean value) {
        this.type = type;
        this.value = value;
    }
}
