package app.models;

import java.io.Serializable;

/**
 * A playlist kept on the device in SQLite: online ones hold server songs, offline ones device
 * songs. Travels in Intents under "item", so it is Serializable.
 */
public class Playlist implements Serializable {

    private final String id, name;

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
