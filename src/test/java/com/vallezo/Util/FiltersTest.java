/*
 * Checks the wildcard name matchers, the file filters built on them, and FileFinder's search along
 * a semicolon-separated path. Matching is expected to ignore case, to cover the whole name, and to
 * take regex metacharacters literally.
 */
package com.vallezo.Util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FiltersTest
{
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void wildcardsExtensionsAndSearchPaths() throws Exception {
        // ? stands for one character and * for any run; the second case fails because the dot
        // before csl is missing.
        NameMatcher matcher_ = new NameMatcher("a?c*.csl");
        assertTrue(matcher_.match("ABCdef.CSL"));
        assertFalse(matcher_.match("abcxcsl"));
        // + [ ] ( | and $ are expected to match themselves, not act as regex operators.
        assertFalse(new NameMatcher("a+").match("a"));
        assertTrue(new NameMatcher("[x]").match("[X]"));
        assertTrue(new NameMatcher("a(1*").match("A(1).txt"));
        assertFalse(new NameMatcher("a|b$").match("a"));

        // Patterns are comma-separated and an empty element is skipped, but an entirely empty spec
        // is expected to throw.
        RegularExpressionFilter filter_ = new RegularExpressionFilter("*.jar,,*.zip");
        assertTrue(filter_.accept("lib.ZIP"));
        assertFalse(filter_.accept("lib.tjr"));
        try {
            new RegularExpressionFilter("");
            fail();
        } catch (Exception e) { }
        // Only the part after the last / or \ is matched.
        assertTrue(new REFilenameFilter("*.class").accept(null, "a/b\\C.class"));
        assertFalse(new REFilenameFilter("a*").accept(null, "a/b.class"));

        FileExtensionFilter ext_ = new FileExtensionFilter(".props");
        assertTrue(ext_.accept(null, "A.PROPS"));
        assertFalse(ext_.accept(null, "ps"));

        File one_ = _tmp.newFolder("one");
        File two_ = _tmp.newFolder("two");
        new File(two_, "x.txt").createNewFile();
        new File(one_, "y.txt").createNewFile();
        // The empty entry between the two semicolons is skipped. Folders are searched in order,
        // and null is returned when no folder has the file.
        FileFinder finder_ = new FileFinder(one_.getPath() + ";;" + two_.getPath());
        assertEquals(two_.getPath() + File.separator + "x.txt", finder_.findFile("x.txt"));
        assertEquals(one_.getPath() + File.separator + "y.txt", finder_.findFile("y.txt"));
        assertNull(finder_.findFile("z.txt"));
    }
}
