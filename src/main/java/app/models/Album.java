/*
 * Holds an album's id, name and thumbnail path; the constructor's image and artist arguments are
 * not kept. Serializable, so it can travel in a Bundle.
 */
package app.models;

import java.io.Serializable;

public class Album implements Serializable {

    private final String id, name, imageThumb;

    public Album(String id, String name, String image, String imageThumb, String artist) {
        this.id = id;
        this.name = name;
        this.imageThumb = imageThumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageThumb() {
        return imageThumb;
    }
}
