/*
 * Starts a fresh JVM with the test classpath in a chosen working directory, feeds it optional
 * stdin, and returns its combined stdout and stderr as text.
 */
package com.vallezo.Util;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Runs a program's main in its own JVM, as a user would, and gives what it printed. */
class Programs
{
    static String run(File iDir, String iInput, String... iArgs) throws Exception {
        String[] command_ = new String[iArgs.length + 3];
        command_[0] = System.getProperty("java.home") + "/bin/java";
        command_[1] = "-cp";
        command_[2] = System.getProperty("java.class.path");
        System.arraycopy(iArgs, 0, command_, 3, iArgs.length);
        Process process_ = new ProcessBuilder(command_).directory(iDir).redirectErrorStream(true).start();
        // Closing stdin, even with no input, lets a program that reads it see end of stream
        // instead of waiting.
        try (OutputStream in_ = process_.getOutputStream()) {
            if (iInput != null) in_.write(iInput.getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor(), so a child that fills the pipe buffer cannot block
        // forever.
        String out_ = new String(process_.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process_.waitFor();
        return out_;
    }
}
