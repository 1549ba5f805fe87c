package app.models;

import java.io.Serializable;

/** A playlist of the server. Travels in Intents under "item", so it is Serializable. */
public class Playlist2 implements Serializable {

    private final String id, name, image;

    public Playlist2(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /** What tells this playlist's songs apart in the play queue's source key. */
    public String getKey() {
        return id;
    }
}
