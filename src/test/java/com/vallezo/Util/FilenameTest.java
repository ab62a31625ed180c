/*
 * Checks Filename's string-only path helpers. They are expected to accept both / and \ as
 * separators, to compare directories without regard to case when relativising, and to leave a
 * relative path unchanged when it climbs above the base's root. The main is also run in a separate
 * JVM to check its printed relative path.
 */
package com.vallezo.Util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class FilenameTest
{
    @Test
    public void namePartsAndRelativePaths() throws Exception {
        String path_ = "c:/lib\\dir.v1/chip.csl";
        assertEquals("chip.csl", Filename.getSimpleFilename(path_));
        assertEquals("chip", Filename.getFilenameRoot(path_));
        assertEquals(".csl", Filename.getSuffix(path_));
        // A dot inside a directory name is not a suffix when the last segment has none.
        assertEquals("", Filename.getSuffix("a.b/c"));
        assertEquals("c:/lib\\dir.v1", Filename.getParentDirPath(path_));
        assertEquals("c:/lib\\dir.v1/chip.dog", Filename.replaceSuffix(path_, ".dog"));
        assertEquals("chip.x", Filename.replaceSuffix("chip.csl", ".csl", ".x"));

        assertEquals("foo.csl", Filename.absToRelPath("/T/P/code", "/T/P/code/foo.csl"));
        // /T/P and /t/p are treated as the same prefix, so only code is climbed out of.
        assertEquals("../fcp/foo.csl", Filename.absToRelPath("/T/P/code", "/t/p/fcp/foo.csl"));
        assertEquals("../../../x/y", Filename.absToRelPath("/a/b/c/d", "/a/x/y"));
        assertEquals("/T/fcp/foo.csl", Filename.relToAbsPath("/T/P/code/", "../../fcp/foo.csl"));
        assertEquals("/T/P/foo.csl", Filename.relToAbsPath("/T/P", "foo.csl"));
        // Four ".." steps from /T/P go above the root, so the input is expected back unchanged.
        assertEquals("../../../../x", Filename.relToAbsPath("/T/P", "../../../../x"));

        String out_ = Programs.run(new File("."), null, "com.vallezo.Util.Filename");
        assertTrue(out_, out_.contains("Relative Pathname = ../fcp/foo.csl"));
    }
}
