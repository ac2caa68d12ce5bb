/*
 * Runs a loopback HTTP server for streaming and builds URLs that point at it. start binds the
 * first free localhost port from 9001 upward, installs the subclass's handler at the root path
 * with a cached thread pool, and records the port that getStreamUrl puts into each URL, so start
 * has to run before getStreamUrl for the URL to carry the bound port. getStreamUrl makes sure the
 * playable has a database id, because the handler looks the item up by that id. stop clears the
 * alive flag and shuts the server down off the calling thread.
 */
package com.mivavan.explorer.core.fs.service.streaming;

import android.content.Context;

import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.MiscUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.Executors;

public abstract class HttpServerWrapper {

    private Context mContext;
    private HttpServer mServer;
    private boolean isAlive = false;

    public HttpServerWrapper(Context context) {
        mContext = context;
    }

    public String getStreamUrl(Playable playable) {
        // -1 means the playable has no row yet; inserting it gives the id that the handler later
        // passes to loadPlayable.
        long id = DbHelper.getInstance(mContext).queryPlayableId(playable);
        if (id == -1) {
            id = DbHelper.getInstance(mContext).insertPlayable(playable);
        }
        String url = MiscUtils.getStringBuilder("http://localhost:").append(mPort).append('/').append(MiscUtils.encodeURL(playable.getName()))
                .append("?id=").append(id)
                .append("&rand=").append(new Random().nextInt(Integer.MAX_VALUE)).toString();
        return url;
    }

    public abstract StreamHandler getStreamingHandler(Context context);

    public boolean isAlive() {
        return isAlive;
    }

    private int mPort;

    public void start() throws IOException {
        mPort = 9001;
        if (mServer == null) {
            boolean created = false;
            // try successive ports until one can be bound
            do {
                try {
                    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), mPort), 0);
                    mServer.createContext("/", getStreamingHandler(mContext));
                    mServer.setExecutor(Executors.newCachedThreadPool());
                    mServer.start();
                    isAlive = true;
                    created = true;
                } catch (BindException e) {
                    // A taken port moves the search on: 9001, 9002, ... up to 9999. Once mPort
                    // reaches 10000 the loop ends and an IOException is thrown; other IOExceptions
                    // from create propagate at once.
                    ++mPort;
                }
            } while (!created && mPort < 10000);

            if (!created) {
                throw new IOException("Can not create local media server.");
            }
        }
    }

    public void stop() {
        isAlive = false;
        // The field is cleared before the background stop so a later start builds a fresh server,
        // and the caller does not wait on the shutdown.
        HttpServer server = mServer;
        mServer = null;
        new Thread() {
            public void run() {
                try {
                    server.stop(0);
                } catch (Exception e) {
                }
            }
        } .start();
    }
}
