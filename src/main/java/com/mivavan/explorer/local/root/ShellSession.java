/*
 * Keeps a pool of up to five long-lived shell processes and runs one command at a time in each,
 * finding the end of its output by echoing a marker line after the command. getSession hands out
 * the first session flagged available, else starts a new one while the pool has fewer than five,
 * else throws ShellBusyException. Each command call revives a closed session with reNew, starts a
 * reader thread on the merged output stream, writes the command and then the echo, and polls until
 * the reader has seen the marker. releaseSessions closes and drops every pooled session.
 */
package com.mivavan.explorer.local.root;

import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class ShellSession
{
	/**
	 * This text must never appear as a whole output line of a command, or reading stops early at
	 * that point.
	 */
	private static final String END_SIGNAL = "--END_SHELL_COMMAND--";
	private static final String ECHO_END_SIGNAL = "echo " + END_SIGNAL + "\n";
	
	/**
	 * Guarded by its own monitor in getSession and releaseSessions, in addition to the class lock
	 * those static synchronized methods hold.
	 */
	private static ArrayList<ShellSession> shellPool = new ArrayList<ShellSession>();
	
	public synchronized static ShellSession getSession() throws IOException
	{
		synchronized(shellPool)
		{
			for(ShellSession session:shellPool)
			{
				// Availability is only the lock flag; getSession does not set it, and callers do
				// that through lock.
				if(session.isAvailable())
					return session;
			}
			
			// Five is the pool limit, so the sixth concurrent request gets ShellBusyException.
			if(shellPool.size() < 5)
			{
				ShellSession session = new ShellSession();
				session.start();
				shellPool.add(session);
				return session;
			}
			else
				throw new ShellHelper.ShellBusyException();
		}
	}
	
	public synchronized static void releaseSessions()
	{
		synchronized(shellPool)
		{
			for(int i = 0;i < shellPool.size();i++)
			{
				ShellSession session = shellPool.get(i);
				session.close();
			}
			
			shellPool.clear();
		}
	}
	
	private Process mProcess;
	private InputStream mResultStream;
	private OutputStream mCommandStream;
	/**
	 * Cleared by lock and set by unlock; a new session starts out available.
	 */
	private boolean mIsAvailable = true;
	private boolean mIsClosed = false;
	
	ShellSession() {}
	
	public boolean isAvailable()
	{
		return mIsAvailable;
	}
	
	public void lock()
	{
		mIsAvailable = false;
	}
	
	public void unlock()
	{
		mIsAvailable = true;
	}
	
	public void start() throws IOException
	{
		// ShellInterface.shell names the program to run; stderr is merged into the result stream,
		// so error text is read like normal output.
		mProcess = new ProcessBuilder().command(ShellInterface.shell).redirectErrorStream(true).start();
		mCommandStream = mProcess.getOutputStream();
		mResultStream = mProcess.getInputStream();
	}
	
	public void reNew() throws IOException
	{
		// A closed session starts a fresh process; an open one only restores missing stream
		// references.
		if(mIsClosed || mProcess == null)
		{
			start();
			mIsClosed = false;
		}
		else
		{
			if(mCommandStream == null)
				mCommandStream = mProcess.getOutputStream();
			if(mResultStream == null)
				mResultStream = mProcess.getInputStream();
		}
	}
	
	public void close()
	{
		if(!mIsClosed)
		{
			// Set first, so a second close, including the one from finalize, does nothing.
			mIsClosed = true;
			try
			{
				if(mResultStream != null)
				{
					mResultStream.close();
					mResultStream = null;
				}
				if(mCommandStream != null)
				{
					mCommandStream.close();
					mCommandStream = null;
				}
				if(mProcess != null)
				{
					mProcess.destroy();
					mProcess = null;
				}
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		close();
	}
	
	public synchronized String getProcessOutput(String command) throws IOException
	{
		reNew();
		
		String result = null;
		// A new reader thread per command reads up to the marker line; passing false makes it
		// collect the text instead of discarding it.
		InputStreamHandler out = new InputStreamHandler(mResultStream,false);
        out.start();
        
        // The command goes out as UTF-8 with a trailing newline, and the echo line follows so the
        // marker prints after the command's own output.
        byte[] bytes = EncodingUtils.getBytes(command + "\n", Xml.Encoding.UTF_8.name());
        mCommandStream.write(bytes);
        mCommandStream.flush();
        mCommandStream.write(ECHO_END_SIGNAL.getBytes());
        mCommandStream.flush();
        
        // Polls every 5 ms until the reader thread ends; if the marker never arrives and the
        // stream stays open, this waits indefinitely.
        while (out.isAlive())
        {
        	try
			{
				Thread.sleep(5);
			} catch (Exception e) {}
        }
        
        // The result is the lines before the marker joined with newlines and no trailing newline;
        // no output gives an empty string.
        result = out.getOutput();
        
		return result;
	}
	
	public synchronized void runCommand(String command) throws IOException
	{
		reNew();
		
		String result = null;
		InputStreamHandler out = new InputStreamHandler(mResultStream,false);
        out.start();
        
        byte[] bytes = EncodingUtils.getBytes(command + "\n", Xml.Encoding.UTF_8.name());
        mCommandStream.write(bytes);
        mCommandStream.flush();
        mCommandStream.write(ECHO_END_SIGNAL.getBytes());
        mCommandStream.flush();
        
        while (out.isAlive())
        {
        	try
			{
				Thread.sleep(5);
			} catch (Exception e) {}
        }
        
        // Any printed text, once trimmed, counts as failure: commands such as mv or chmod print
        // nothing on success, so any message becomes the IOException text.
        result = out.getOutput().trim();
        if(!TextUtils.isEmpty(result))
        	throw new IOException(result);
	}
	
	/**
	 * Reads one command's output from a shared stream and has to stop at the marker rather than at
	 * end of stream, because the shell keeps the stream open for later commands.
	 */
	private static class InputStreamHandler extends Thread
    {
		/**
		 * Created only in non-sink mode, so getOutput works only on readers made with sink set to
		 * false.
		 */
		StringBuilder output;
		public String getOutput()
		{
			return output.toString();
		}
		
        private final InputStream stream;
        private final boolean sink;

        InputStreamHandler (InputStream stream, boolean sink)
        {
            this.sink = sink;
            this.stream = stream;
        }

        @Override
        public void run()
        {
            try
            {
                if (sink)
                {
                    while (stream.read() != -1);
                }
                else
                {
                	output = new StringBuilder();
                    BufferedReader b = new BufferedReader(new InputStreamReader(stream));
                    String s;
                    boolean first = true;
                    while ((s = b.readLine()) != null)
                    {
                        // The marker line itself is dropped and reading stops, leaving the stream
                        // at the start of the next command's output.
                        if(END_SIGNAL.equals(s))
                            break;

                        //if first we don't want to put a line feed
                        if (first)
                        {
                            first = false;
                        }
                        else
                        {
                            output.append("\n");
                        }
                        output.append(s);
                    }
                }
            }
            catch (IOException e)
            {
            	// After a read error the thread ends, and the caller returns whatever was
            	// collected up to that point.
            	e.printStackTrace();
            }
        }
    }
}
