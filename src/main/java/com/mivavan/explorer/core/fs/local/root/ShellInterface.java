/*
 * Runs shell commands through a child process and detects root by trying su binaries.
 * isSuAvailable calls checkSu, which sets the static shell field to each su path in turn. For each
 * path, isRootUid runs an id command through that shell and checks whether it reports uid 0. The
 * field stays on the first su that passes, or falls back to sh. getProcessOutput starts a fresh
 * process of whatever shell currently holds, feeds it the commands, collects stdout on one reader
 * thread and drains stderr on another. ShellSession also starts its processes from shell, so the
 * value chosen here decides the shell its sessions run.
 */
package com.mivavan.explorer.core.fs.local.root;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class ShellInterface {

    /**
     * matches() must cover the whole output and '.' does not cross line breaks, so only
     * single-line output starting with uid= is parsed; e.g. "uid=0(root) gid=0(root)" captures
     * "0".
     */
    private static final Pattern UID_PATTERN = Pattern.compile("^uid=(\\d+).*?");
    private static final String[] SU_COMMANDS = new String[]{"su", "/system/xbin/su", "/system/bin/su"};
    private static final String[] TEST_COMMANDS = new String[]{"id", "/system/xbin/id", "/system/bin/id"};

    /**
     * Shared, mutable command used to launch every shell process here and in ShellSession; checkSu
     * rewrites it.
     */
    public static String shell = "sh";

    private static boolean checkSu() {
        boolean result = false;

        for (String command : SU_COMMANDS) {
            // The field is changed before testing because isRootUid runs id through whatever shell
            // currently holds.
            shell = command;
            if (isRootUid()) {
                result = true;
                break;
            }
        }

        if (!result){
            shell = "sh";
        }

        return result;
    }

    public static String getProcessOutput(String... commands) {
        String result = null;
        DataOutputStream os = null;
        Process process = null;
        try {
            // Each call starts a new process; nothing is reused between calls.
            process = Runtime.getRuntime().exec(shell);
            os = new DataOutputStream(process.getOutputStream());
            InputStreamHandler outputGrabber = new InputStreamHandler(process
                    .getInputStream(), false);
            outputGrabber.start();
            InputStreamHandler errorGrabber = new InputStreamHandler(process
                    .getErrorStream(), true);
            errorGrabber.start();
            for (String command : commands) {

                // Each command is sent as UTF-8 followed by a newline, so it runs as its own shell
                // line.
                os.write(EncodingUtils.getBytes(command + "\n", Xml.Encoding.UTF_8.name()));
                os.flush();
            }
            // exit ends the shell, so stdout reaches end of stream and the reader thread can
            // finish.
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            process.waitFor();
            while (outputGrabber.isAlive()) {
                Thread.sleep(1);
            }
            // Lines are joined with \n and carry no trailing newline; any exception above leaves
            // result null.
            result = outputGrabber.getOutput();
        } catch (Exception ignore) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception ignore) {
            }
        }

        return result;
    }

    private static boolean isRootUid() {
        boolean result = false;
        String output = null;
        for (String command : TEST_COMMANDS) {
            // The first test command that gives non-empty output is used; later paths are only
            // tried when earlier ones give null or nothing.
            output = getProcessOutput(command);
            if (output != null && output.length() > 0) {
                break;
            }
        }
        if (output == null || output.length() == 0) {
            result = false;
        } else {
            Matcher matcher = UID_PATTERN.matcher(output);
            if (matcher.matches()) {
                // "uid=2000(shell) gid=2000(shell)" captures "2000" and yields false; only a
                // captured "0" counts as root.
                result = "0".equals(matcher.group(1));
            }
        }

        return result;
    }

    private static synchronized boolean isSu() {
        boolean result = false;

        if (shell != null) {
            for (String command : SU_COMMANDS) {
                if (shell.equals(command)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static synchronized boolean isSuAvailable() {
        // checkSu runs only when the current shell is not one of the su paths, so an su already
        // found is not tested again.
        if (!isSu()) {
            checkSu();
        }

        return isSu();
    }

    static class InputStreamHandler extends Thread {
        private final boolean sink;
        private final InputStream stream;
        /**
         * Created only in run when sink is false; before the thread runs, or on a sink handler, it
         * is null.
         */
        StringBuffer output;

        InputStreamHandler(InputStream stream, boolean sink) {

            this.sink = sink;
            this.stream = stream;
        }

        public String getOutput() {
            return output.toString();
        }

        @Override
        public void run() {
            String line;
            try {
                if (!sink) {
                    boolean isFirst = true;
                    output = new StringBuffer();
                    BufferedReader input = new BufferedReader(new InputStreamReader(stream));
                    while (null != (line = input.readLine())) {
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            output.append("\n");
                        }
                        output.append(line);
                    }
                } else {
                    while (-1 != stream.read()) {
                    }
                }
            } catch (IOException ignore) {
            }
        }
    }
}
