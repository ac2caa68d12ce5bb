package com.mivavan.explorer.core.fs.factory;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Responsible to surf through all available factories.<br>
 * Should access {@link #getInstance()} to get an instance.
 */
public class MasterFactory {

    /**
     * Lazily created shared instance returned by getInstance().
     */
    private static MasterFactory instance = null;
    private ArrayList<FactoryImpl> factories;

    public MasterFactory() {
        factories = new ArrayList<FactoryImpl>();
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
    public void registerFactory(FactoryImpl factory) {
        // Registration order matters: getFactory() returns the first factory that accepts a type,
        // so earlier registrations win. Duplicates are kept.
        factories.add(factory);
    }

    /**
     * Get the first registered factory whose protocol is the given {@link ProtocolType}.
     *
     * @param type A protocol type
     * @return The matching factory, or null if none accepts the type
     */
    public ExplorerFactory getFactory(ProtocolType type) {
        // Linear scan in registration order. A null result makes the delegating methods below
        // return null instead of throwing.
        for (FactoryImpl factory : factories) {
            if (factory.getProtocol() == type) {
                return factory;
            }
        }
        return null;
    }

    /**
     * Create an {@link ExplorerEntry} through the factory of the given protocol; the three strings
     * are that factory's own parameters (a path first).
     *
     * @return The entry, or null if no factory is registered for the protocol
     * @throws IOException If there are any problems when opening an entry
     */
    public ExplorerEntry createEntry(Context context, ProtocolType type, String path, String param0, String param1)
            throws IOException {
        ExplorerFactory factory = getFactory(type);
        return factory != null ? factory.createEntry(context, path, param0, param1) : null;
    }

    /**
     * @return The playable, or null if no factory is registered for the protocol or it plays nothing
     */
    public Playable createPlayable(Context context, ProtocolType type, String path, String name, String mimeType) {
        ExplorerFactory factory = getFactory(type);
        return factory != null ? factory.createPlayable(context, path, name, mimeType) : null;
    }

    public abstract static class OnEntryCreatedListener<T extends ExplorerEntry> extends TaskCallBack.SimpleTaskCallback<T> {
        @Override
        public abstract void onSuccess(T entry);
    }

    /**
     * Async create an explorer entry
     *
     * @param callback A callback to interact when completed
     */
    @SuppressWarnings("unchecked")
    public void createAsync(Context context, ProtocolType type, String filePath, String param0, String param1,
                            final OnEntryCreatedListener callback) {
        final ServiceAsynTask creatingTask = new ServiceAsynTask(context, type, param0, param1);
        creatingTask.setCallback(callback);
        creatingTask.execute(filePath);
        // Watchdog: after 10 s it cancels a task that is still running, and onCancelled then
        // reports "Time out".
        new BaseTask.TimeoutThread(creatingTask, 1000 * 10).start();

    }

    private class ServiceAsynTask extends BaseTask.SimpleTask<String, ExplorerEntry> {

        private ProtocolType mType;
        private String mParam0;
        private String mParam1;

        public ServiceAsynTask(Context context, ProtocolType type, String param0, String param1) {
            super(context);
            mType = type;
            mParam0 = param0;
            mParam1 = param1;
        }

        @Override
        protected ExplorerEntry doInBackground(String... params) {
            try {
                ExplorerEntry result = MasterFactory.this.createEntry(getContext(), mType, params[0], mParam0, mParam1);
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

}
