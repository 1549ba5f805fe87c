package app.models;

import java.io.Serializable;

public class Album implements Serializable {

    private final String id, name, image, imageThumb, artist;

    public Album(String id, String name, String image, String imageThumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
        this.artist = artist;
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

    public String getImageThumb() {
        return imageThumb;
    }

    public String getArtist() {
        return artist;
    }
}
