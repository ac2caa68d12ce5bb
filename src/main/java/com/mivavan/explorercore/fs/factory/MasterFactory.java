package com.mivavan.explorercore.fs.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Responsible to surf through all available factories.<br>
 * Should access {@link #getInstance()} to get an instance.
 */
public class MasterFactory implements AbstractFactory {

    /**
     * Lazily created shared instance returned by getInstance().
     */
    private static MasterFactory instance = null;
    /**
     * Set once by registryPrototype(). URL.setURLStreamHandlerFactory throws an Error if called a
     * second time in the same process, so the handler must be installed at most once.
     */
    private static boolean registerHandler = false;
    private ArrayList<AbstractFactory> factories;

    public MasterFactory() {
        factories = new ArrayList<AbstractFactory>();
    }

    /**
     * Get {@link MasterFactory} instance
     *
     * @return {@link MasterFactory} instance
     */
    public static MasterFactory getInstance() {
        if (instance == null) {
            synchronized (MasterFactory.class) {
                instance = new MasterFactory();
            }
        }
        return instance;
    }

    /**
     * Register an factory for further use.
     *
     * @param factory The factory to add
     */
    public void registerFactory(AbstractFactory factory) {
        // Registration order matters: getFactory() returns the first factory that accepts a type,
        // so earlier registrations win. Duplicates are kept.
        factories.add(factory);
    }

    /**
     * Get the first registered factory that accepts the given {@link ProtocolType}.<br>
     * <br>
     * The returned factory can be used by {@link AbstractFactory#accept(ProtocolType)}
     * {@link AbstractFactory#getServicePackage()} and
     * {@link AbstractFactory#create(String)}
     *
     * @param type A protocol type
     * @return The matching factory, or null if none accepts the type
     */
    public AbstractFactory getFactory(ProtocolType type) {
        // Linear scan in registration order. A null result makes the delegating methods below
        // return null or false instead of throwing.
        for (AbstractFactory factory : factories) {
            if (factory.accept(type)) {
                return factory;
            }
        }
        return null;
    }

    /**
     * Same as {@link #create(String)} but reports the result to a listener. The service for the
     * path is bound on a separate thread.
     *
     * @param filePath A partial path require creating
     * @param listener A listener to interact when completed
     */
    public void create(final String filePath, OnEntryCreatedListener listener) {
        try {
            // bindService runs on its own thread while create() runs on the calling thread;
            // neither waits for the other.
            Thread thread = new Thread() {
                public void run() {
                    MasterFactory.this.bindService(filePath);
                }
            };
            thread.start();
            // Null when no registered factory accepts the path's protocol; onSuccess then receives
            // null.
            ExplorerEntry result = create(filePath);
            listener.onSuccess(result);
        } catch (Throwable ex) {
            // Catches Throwable, so runtime errors from create() also reach onFail. Exceptions
            // thrown inside the binding thread do not.
            listener.onFail(ex);
        }
    }

    public abstract static class OnEntryCreatedListener extends TaskCallBack.SimpleTaskCallback<ExplorerEntry> {

    }

    /**
     * Async create an explorer entry
     *
     * @param callback A callback to interact when completed
     */
    public void createAsync(Context context, final String filePath, final OnEntryCreatedListener callback) {
        // The task binds the service before doInBackground, then creates the entry from filePath.
        final ServiceAsynTask creatingTask = new ServiceAsynTask(context, filePath);
        creatingTask.setCallback(callback);
        creatingTask.execute(filePath);
        // Watchdog: after 10 s (1000 * 10 ms) it cancels a task that is still running, and
        // onCancelled then reports "Time out".
        new Thread("EntryCreatingTimeOutThread") {
            public void run() {
                try {
                    Thread.sleep(1000 * 10);
                    if ((!creatingTask.isCancelled()) && (!creatingTask.isDone())) {
                        creatingTask.cancel(true);
                    }
                } catch (Throwable ignore) {
                }
            }
        }.start();

    }

    @Override
    public String getServicePackage() {
        return null;
    }

    @Override
    public boolean accept(ProtocolType type) {
        // Always false, so this instance never matches in getFactory(), even if it is registered
        // into itself.
        return false;
    }

    /**
     * Create an {@link ExplorerEntry} from given path.
     *
     * @param path A full path
     * @return An {@link ExplorerEntry}
     * @throws IOException If there are any problems when opening an entry
     */
    @Override
    public ExplorerEntry create(String path) throws IOException {
        // The protocol is derived from the path. Returns null, not an exception, when no factory
        // matches.
        AbstractFactory factory = getFactory(ProtocolType.createProtocol(path));
        return factory != null ? factory.create(path) : null;

    }

    /**
     * Look up the entry at the given path through the factory matching its protocol.
     *
     * @param path A full path
     * @return An {@link ExplorerEntry}
     */
    @Override
    public ExplorerEntry isExist(String path) {
        AbstractFactory factory = getFactory(ProtocolType.createProtocol(path));
        return factory != null ? factory.isExist(path) : null;

    }

    /**
     * Same as {@link #isExist(String)}. But file name and path of entry are declared separately.
     *
     * @param parentPath A parent path
     * @param name       A file name. Maybe folder name
     * @return An {@link ExplorerEntry} that represent the name
     */
    @Override
    public ExplorerEntry isExist(String parentPath, String name) {
        // The protocol is taken from the parent path; the name is passed through unchanged.
        AbstractFactory factory = getFactory(ProtocolType.createProtocol(parentPath));
        return factory != null ? factory.isExist(parentPath, name) : null;

    }

    /**
     * No-op: the context is not forwarded to registered factories.
     */
    @Override
    public void setContext(Context context) {
    }

    @Override
    public void requestAuthentication(Context context, String filePath) {
        AbstractFactory facatory = getFactory(ProtocolType.createProtocol(filePath));
        if (facatory != null) {
            facatory.requestAuthentication(context, filePath);
        }
    }

    @Override
    public boolean bindService(String path) {
        AbstractFactory facatory = getFactory(ProtocolType.createProtocol(path));
        return facatory != null ? facatory.bindService(path) : false;
    }


    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        // Dispatches on the source entry's protocol only; the destination's protocol does not pick
        // the factory.
        AbstractFactory facatory = getFactory(src.getProtocolType());
        return facatory != null ? facatory.canCopy(src, dest) : false;
    }

    private class ServiceAsynTask extends BaseTask.SimpleTask<String, ExplorerEntry> {

        private String mPath;

        public ServiceAsynTask(Context context, String path) {
            super(context);
            mPath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Binding happens before doInBackground starts.
            MasterFactory.this.bindService(mPath);
        }

        @Override
        protected ExplorerEntry doInBackground(String... params) {
            try {
                ExplorerEntry result = MasterFactory.this.create(params[0]);
                // A null entry is reported through fail(), but null is still returned.
                if (result == null) {
                    fail(new IOException("Cannot open file"));
                }
                return result;
            } catch (IOException ex) {
                fail(ex);
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            // Any cancellation, not only the watchdog's, is reported as "Time out".
            mCallback.onFail(new Throwable("Time out"));
        }
    }

    /**
     * Registry file prototype
     */
    public static void registryPrototype() {
        if (!registerHandler) {
            // Set before installing, so a later call is a no-op.
            registerHandler = true;

            // Only these schemes get a handler. For other schemes the factory returns null and URL
            // falls back to its default handlers, which throw MalformedURLException for unknown
            // protocols.
            String[] protocols = {ProtocolType.SMB.toString(),
                    ProtocolType.FTP.toString(),
                    ProtocolType.SFTP.toString(),
                    ProtocolType.FTPS.toString(),

                    ProtocolType.MIVAVAN.toString(),

                    ProtocolType.BOX.toString(),
                    ProtocolType.DROPBOX.toString(),
                    ProtocolType.GOOGLEDATA.toString(),
                    ProtocolType.SKYDRIVE.toString()
            };

            final List<String> PROTOCOLS = Arrays.asList(protocols);

            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return PROTOCOLS.contains(protocol) ? new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            // These handlers only let URL parse the listed schemes; opening a
                            // connection yields null.
                            return null;
                        }
                    } : null;
                }
            });

        }
    }

}
