// Stand-in for the Fetch2 download library, which no registry serves: only the members this app calls.
// What to download (url) and where to write it (file).
package com.tonyodev.fetch2;

public class Request {

    final String url;
    final String file;
    Priority priority = Priority.NORMAL;
    NetworkType networkType = NetworkType.ALL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }
}
