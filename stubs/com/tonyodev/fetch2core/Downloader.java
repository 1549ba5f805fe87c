// Stand-in for the Fetch2 download library, which no registry serves: only the members this app calls.
// Only the nested Response, which carries the HTTP code and status line (or exception text).
package com.tonyodev.fetch2core;

public interface Downloader {

    final class Response {

        private final int code;
        private final String errorResponse;

        public Response(int code, String errorResponse) {
            this.code = code;
            this.errorResponse = errorResponse;
        }

        public String getErrorResponse() {
            return errorResponse;
        }

        @Override
        public String toString() {
            return "Response(code=" + code + ", errorResponse=" + errorResponse + ")";
        }
    }
}
