/*
 * Holds the user's id, name, email and phone, each set once in the constructor and only read back
 * through getters.
 */
package app.models;

/** The signed-in user; a signed-out user has the id "". */
public class User {

    private final String id, name, email, phone;

    public User(String id, String name, String email, String phone) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    /**
     * FavouriteFragment sends this id with its favourite-list requests.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
