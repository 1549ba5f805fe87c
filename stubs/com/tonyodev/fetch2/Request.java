// Stand-in for the Fetch2 download library, which no registry serves: only the members this app calls.
// What to download (url) and where to write it (file).
package com.tonyodev.fetch2;

public class Request {

    final String url;
    final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setPriority(Priority priority) {
    }

    public void setNetworkType(NetworkType networkType) {
    }
}
