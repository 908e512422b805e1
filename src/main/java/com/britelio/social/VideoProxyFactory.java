/*
 * Lazily builds one HttpProxyCacheServer that keeps at most 30 cached files. Every later call
 * returns that same instance and ignores the Context it is given.
 */
package com.britelio.social;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class VideoProxyFactory {

    private static HttpProxyCacheServer proxy;

    private VideoProxyFactory() {
    }

    public static HttpProxyCacheServer getProxy(Context context) {
       return proxy == null ? (proxy = new HttpProxyCacheServer.Builder(context).maxCacheFilesCount(30).build()) : proxy;
    }

}
