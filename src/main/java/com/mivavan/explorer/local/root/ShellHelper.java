/*
 * Front end to the pooled shell sessions: it quotes arguments, waits for a free ShellSession and
 * runs a formatted command in it. getSession retries every 25 ms for as long as the pool throws
 * ShellBusyException, so it blocks until a session frees up. runCommand and getProcessOutput mark
 * the session busy with lock and unlock it in finally.
 */
package com.mivavan.explorer.local.root;

import java.io.IOException;

public class ShellHelper
{
	/**
	 * Thrown when every pooled session is in use; getSession catches it and retries.
	 */
	public static class ShellBusyException extends IOException
	{
		private static final long serialVersionUID = 261229952592577549L;	
	}
	
	public static String normalizeParameter(String parameter)
	{
		// inside double quotes the shell still expands $ and backticks, so escape them too
		String normalized = parameter.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("$", "\\$").replace("`", "\\`");
		// Wraps the escaped text in double quotes, so the input a"b$c becomes "a\"b\$c".
		return "\"" + normalized + "\"";
	}
	
	public static ShellSession getSession() throws IOException
	{
		ShellSession shell;
		while (true)
		{
			try
			{
				shell = ShellSession.getSession();
				break;
			} catch (ShellBusyException e)
			{
				try
				{
					Thread.sleep(25);
				} catch (Exception e2) {}
			}
		}
		return shell;
	}
	
	public static void runCommand(String command, Object... parameters) throws IOException
	{
		ShellSession session = getSession();
		
		try {
			session.lock();
			// Parameters are substituted with String.format, so a literal % in a template has to
			// be written as %%.
			session.runCommand(String.format(command, parameters));
		} finally {
			session.unlock();
		}
	}
	
	public static String getProcessOutput(String command, Object... parameters) throws IOException
	{
		String result = null;
		ShellSession session = getSession();
		
		try {
			session.lock();
			result = session.getProcessOutput(String.format(command, parameters));
		} finally {
			session.unlock();
		}
		
		return result;
	}
	
}
