/*
 * Holds a banner's id, name and image path: BannerPagerAdapter loads the image and passes id and
 * name as extras.
 */
package app.models;

public class Banner {

    private final String id, name, image;

    public Banner(String id, String name, String image) {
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
}
