/*
 * Runs formatted shell commands on the session from ShellSession, holding its lock for each
 * command and retrying every 50 ms while getSession reports the session busy.
 */
package com.mivavan.explorer.core.fs.local.root;

import com.mivavan.explorer.core.util.MiscUtils;

import java.io.IOException;

public class ShellHelper {
    public static String getProcessOutput(String command, Object... parameters) throws IOException {
        ShellSession session = getSession();
        try {
            session.lock();
            return session.getProcessOutput(String.format(command, parameters));
        } finally {
            session.unlock();
        }
    }
    
    public static class ShellBusyException extends IOException {
        
    }

    public static ShellSession getSession() throws IOException {
        // Loops with no limit until a session is free; other IOExceptions propagate to the caller.
        while (true) {
            try {
                return ShellSession.getSession();
            } catch (ShellBusyException e) {
                MiscUtils.trySleep(50);
            }
        }
    }

    // Wraps the value in double quotes, escaping characters the shell would still interpret there
    public static String normalizeParameter(String param) {
        // For example a"b$c becomes "a\"b\$c"; backslashes are escaped first so the backslashes
        // added by later replacements are not doubled.
        return "\"" + param.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`") + "\"";
    }

    public static void runCommand(String command, Object... parameters) throws IOException {
        ShellSession session = getSession();
        try {
            session.lock();
            session.runCommand(String.format(command, parameters));
        } finally {
            session.unlock();
        }
    }
}
