/*
 * Checks the master props lookup. A temporary root with a props file and a data folder is prepared
 * once per class and selected through the root system property. The tests then read typed values
 * with defaults and rooted directory names, and run the class's main in a separate JVM with and
 * without a props file. The second test checks that StackTrace follows the master flag.
 */
package com.vallezo.Util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VallezoPropsTest
{
    /**
     * The rule is static so that the folder exists for the static setup and lasts for the whole
     * class.
     */
    @ClassRule public static TemporaryFolder _tmp = new TemporaryFolder();
    private static File _root;

    @BeforeClass
    public static void root() throws Exception {
        _root = _tmp.newFolder("root");
        Files.write(new File(_root, "vallezo.props").toPath(),
                    "vallezo.printStackTrace = TRUE, debug = false, \"next release date\" = \"in May\"".getBytes());
        new File(_root, "data").mkdir();
        System.setProperty("vallezo.root", _root.getPath());
    }

    @Test
    public void masterPropsAreReadFromTheRoot() throws Exception {
        assertFalse(VallezoProps.isEmpty());
        // TRUE is expected to count as true without regard to case.
        assertTrue(VallezoProps.isPropertyTrue("vallezo.printStackTrace"));
        // The default applies only when a key is missing, so the stored false wins over the
        // default true.
        assertFalse(VallezoProps.getProperty("debug", true));
        assertTrue(VallezoProps.getProperty("missing", true));
        assertEquals("soon", VallezoProps.getProperty("missing", "soon"));
        assertTrue(VallezoProps.isPropertySetTo("missing", null));
        // The data and projects names are expected to be prefixed by the root with a trailing
        // slash, but the bin name is not.
        assertEquals(_root.getPath() + "/data/", VallezoProps.getRootedDataDirectoryName());
        assertEquals("bin/", VallezoProps.getRootedBinDirectoryName());
        assertEquals(_root.getPath() + "/projects/", VallezoProps.getRootedDefaultProjectsDirectoryName());

        // The -D argument comes before the class name, so the child JVM takes it as an option and
        // not as a program argument.
        String out_ = Programs.run(_root, null, "-Dvallezo.root=" + _root.getPath(), "com.vallezo.Util.VallezoProps");
        assertTrue(out_, out_.startsWith(_root.getPath() + "/vallezo.props\nVallezoProps = {\n"));
        assertTrue(out_, out_.endsWith("}\nin May\nin May\n"));
        File bare_ = _tmp.newFolder("bare");
        // With no props file, main is expected to print null for the path, an empty dump, null for
        // the quoted key, and then the default "soon".
        assertEquals("null\nVallezoProps = {\n}\nnull\nsoon\n",
                     Programs.run(bare_, null, "-Dvallezo.root=" + bare_.getPath(), "com.vallezo.Util.VallezoProps"));
    }

    @Test
    public void stackTracePrintsWhenMasterPropsSayTrue() {
        ByteArrayOutputStream buf_ = new ByteArrayOutputStream();
        // Printing is on at first because the master props set the print flag to TRUE.
        // setEnabled(false) then silences print() but not printAlways().
        StackTrace.setTraceStream(new PrintStream(buf_, true));
        StackTrace.print(new Exception("shown"));
        assertTrue(buf_.toString().contains("shown"));
        StackTrace.setEnabled(false);
        StackTrace.print(new Exception("hidden"));
        assertFalse(buf_.toString().contains("hidden"));
        StackTrace.printAlways(new Exception("always"));
        assertTrue(buf_.toString().contains("always"));
    }
}
