package com.app.item;

/** Posted sticky when the playing list grew, so the player's song pager recounts its pages. */
public class PagerChangedEvent {
}
