/*
 * Holds a category's id, name and image, fixed at construction and only read back through getters.
 */
package app.models;

public class Category {

    private final String id, name, image;

    public Category(String id, String name, String image) {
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
