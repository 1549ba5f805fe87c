package com.evnolia.utils;

import org.greenrobot.eventbus.EventBus;

/** The one event bus of the app. */
public class AppEventHub {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
