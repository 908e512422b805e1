/*
 * Stand-in for danikula's video cache (com.danikula videocache is not served): only the builder
 * that the app calls. No caching proxy runs here.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
