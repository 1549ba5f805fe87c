/*
 * Keeps an artist's id, name and thumbnail path; the constructor's full image argument is dropped,
 * so GridAdapter and CardAdapter only ever get the thumbnail.
 */
package app.models;

import java.io.Serializable;

/** Travels in Bundles under "item", so it is Serializable. */
public class Artist implements Serializable {

    private final String id, name, imageThumb;

    public Artist(String id, String name, String image, String imageThumb) {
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
