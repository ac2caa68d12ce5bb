/*
 * Keeps a pool of up to five long-lived shell processes, started from ShellInterface.shell with
 * stderr merged into stdout, and runs commands on them one at a time. getSession returns the first
 * pooled session whose availability flag is set, otherwise starts and pools a new one, and throws
 * ShellBusyException once five exist. Callers set that flag themselves through lock and unlock.
 * After each command an end marker is echoed, and a reader thread collects lines until it sees
 * that marker, so the process stays open for the next call. reNew restarts a closed session before
 * use, and releaseSessions closes and forgets them all.
 */
package com.mivavan.explorer.core.fs.local.root;

import android.text.TextUtils;
import android.util.Xml;

import com.mivavan.explorer.core.CoreApplication;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;

public class ShellSession {
    /**
     * Holds ShellSession objects; every access synchronizes on the list itself.
     */
    private static ArrayList shellPool = new ArrayList();
    private OutputStream mCommandStream;
    private Process mProcess;
    private InputStream mResultStream;
    private boolean mIsAvailable = true;
    private boolean mIsClosed = false;

    ShellSession() {
    }

    public static synchronized ShellSession getSession() throws IOException {
        CoreApplication.isRooted();
        synchronized (shellPool) {
            Iterator iterator = shellPool.iterator();
            while (iterator.hasNext()) {
                ShellSession session = (ShellSession) iterator.next();
                // getSession does not call lock, so a caller that needs a session to itself must
                // lock it and unlock it when done.
                if (session.isAvailable()) {
                    return session;
                }
            }

            // Reached only when no pooled session is available; with five sessions all locked, a
            // sixth request fails instead of waiting.
            if (shellPool.size() >= 5) {
                throw new ShellHelper.ShellBusyException();
            }

            ShellSession session = new ShellSession();
            session.start();
            shellPool.add(session);
            return session;
        }
    }

    public static synchronized void releaseSessions() {
        synchronized (shellPool) {
            for (int i = 0; i < shellPool.size(); i++) {
                ((ShellSession) shellPool.get(i)).close();
            }

            // Clearing after closing means later getSession calls start fresh processes.
            shellPool.clear();
        }
    }

    public void close() {
        // This guard makes repeated calls, including the one from finalize, do nothing after the
        // first.
        if (!mIsClosed) {
            mIsClosed = true;
            try {
                if (mResultStream != null) {
                    mResultStream.close();
                    mResultStream = null;
                }

                if (mCommandStream != null) {
                    mCommandStream.close();
                    mCommandStream = null;
                }
                if (mProcess != null) {
                    mProcess.destroy();
                    mProcess = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    /**
     * Synchronized per session so two commands never share the same pipes at once.
     */
    public synchronized String getProcessOutput(String command) throws IOException {
        reNew();
        // A new reader thread is started for each command; it stops at the end marker and leaves
        // the stream open for the next command.
        InputStreamHandler grabber = new InputStreamHandler(mResultStream, false);
        grabber.start();

        byte[] bytes = EncodingUtils.getBytes(command + "\n", Xml.Encoding.UTF_8.name());
        mCommandStream.write(bytes);
        mCommandStream.flush();
        // The marker is echoed after the command, so the command's output comes before it; with
        // stderr merged, error text is part of the result too.
        mCommandStream.write("echo --END_SHELL--\n".getBytes());
        mCommandStream.flush();

        // Polls every 10 ms until the reader has seen the marker, an empty line or end of stream.
        while (grabber.isAlive()) {
            MiscUtils.trySleep(10);
        }

        return grabber.getOutput();
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void lock() {
        mIsAvailable = false;
    }

    public void reNew() throws IOException {
        // A closed session, or one never started, gets a new process; otherwise only streams set
        // to null are taken again from the running process.
        if (mIsClosed || mProcess == null) {
            start();
        } else {
            if (mCommandStream == null) {
                mCommandStream = mProcess.getOutputStream();
            }

            if (mResultStream == null) {
                mResultStream = mProcess.getInputStream();
            }
        }
    }

    public synchronized void runCommand(String command) throws IOException {
        reNew();
        InputStreamHandler grabber = new InputStreamHandler(mResultStream, false);
        grabber.start();
        byte[] bytes = EncodingUtils.getBytes(command + "\n", Xml.Encoding.UTF_8.name());
        mCommandStream.write(bytes);
        mCommandStream.flush();
        mCommandStream.write("echo --END_SHELL--\n".getBytes());
        mCommandStream.flush();

        while (grabber.isAlive()) {
            MiscUtils.trySleep(10);
        }
        // With stderr merged into stdout, any text printed before the marker counts as failure;
        // e.g. a command printing "No such file or directory" throws an IOException with that
        // text, while a silent command returns normally.
        String error = grabber.getOutput().trim();
        if (!TextUtils.isEmpty(error)) {
            throw new IOException(error);
        }
    }

    public void start() throws IOException {
        // Reads ShellInterface.shell at call time, so sessions started after isSuAvailable has
        // found su run under su.
        mProcess = new ProcessBuilder().command(ShellInterface.shell).redirectErrorStream(true).start();
        mCommandStream = mProcess.getOutputStream();
        mResultStream = mProcess.getInputStream();
        mIsClosed = false;
    }


    public void unlock() {
        mIsAvailable = true;
    }

    static class InputStreamHandler extends Thread {
        private final boolean sink;
        private final InputStream stream;
        StringBuilder output;

        InputStreamHandler(InputStream stream, boolean sink) {
            this.sink = sink;
            this.stream = stream;
        }

        public String getOutput() {
            return output.toString();
        }

        @Override
        public void run() {
            try {
                String line;
                if (!sink) {
                    boolean isFirst = true;
                    output = new StringBuilder();
                    BufferedReader input = new BufferedReader(new InputStreamReader(stream));
                    while (true) {
                        line = input.readLine();
                        // stop at the end marker echoed after each command
                        if (TextUtils.isEmpty(line) || "--END_SHELL--".equals(line)) {
                            break;
                        }
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            output.append('\n');
                        }
                        output.append(line);
                    }
                } else {
                    while (-1 != stream.read()) {
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
