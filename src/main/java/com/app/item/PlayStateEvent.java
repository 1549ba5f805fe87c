package com.app.item;

/**
 * Posted sticky by PlayerService when the playing song or the play/pause state changes, so song
 * lists redraw their playing row.
 */
public class PlayStateEvent {
}
