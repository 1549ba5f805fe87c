// Stand-in for the Fetch2 download library, which no registry serves: only the members this app calls.
// One byte range of a download; this stand-in downloads in one piece, so none are reported.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
