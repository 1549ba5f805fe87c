// Stand-in for the Fetch2 download library, which no registry serves: only the members this app calls.
// Why a download failed: the HTTP response (code and status line) or the exception text.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Downloader;

public class Error {

    private final Downloader.Response httpResponse;

    Error(Downloader.Response httpResponse) {
        this.httpResponse = httpResponse;
    }

    public Downloader.Response getHttpResponse() {
        return httpResponse;
    }
}
