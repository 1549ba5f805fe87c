package app.models;

import java.io.Serializable;

/**
 * A song of the server, of the device or of the downloads. Ratings travel as strings: the average
 * and the user's rating as whole numbers, the count of ratings as a number or "".
 */
public class Song implements Serializable {

    private final String id, title, artist, description, url, imageSmall, imageBig;
    private String averageRating, totalRate, userRating, filePath;
    private boolean isFavourite;

    public Song(String id, String title, String artist, String description, String url, String imageSmall,
                String imageBig, String averageRating, String totalRate, String userRating, boolean isFavourite) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.description = description;
        this.url = url;
        this.imageSmall = imageSmall;
        this.imageBig = imageBig;
        this.averageRating = averageRating;
        this.totalRate = totalRate;
        this.userRating = userRating;
        this.isFavourite = isFavourite;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getImageBig() {
        return imageBig;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public void setTotalRate(String totalRate) {
        this.totalRate = totalRate;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public Boolean getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    /** The downloaded file of this song, or null while it has none. */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
