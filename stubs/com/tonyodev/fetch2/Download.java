// Stand-in for the Fetch2 download library, which no registry serves: only the members this app calls.
// The download a listener callback is about.
package com.tonyodev.fetch2;

public class Download {

    private final String file;

    Download(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
