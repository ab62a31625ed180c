/*
 * Exercises PropertyTable's text format and tree operations: parsing comments, quoting, raw blocks
 * and typed subtables, and writing a table so that it reads back equal. It also covers merging,
 * removal, emptiness, canonical dumps, locking, and error messages that carry the file and line.
 * The last test reads files through FilePropertyProvider and runs its main in a separate JVM.
 */
package com.vallezo.Util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyTableTest
{
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    private static final String _TEXT =
        "# a comment\n" +
        "name = \"two words\", // another\n" +
        "flag,\n" +
        "/* block */ file sub ( x = 1, inner ( y = \"a\\\"b\" ) ),\n" +
        "raw = {{ kept \"as\" } is }},\n" +
        "list ( z = 3 )\n";

    @Test
    public void fileReadsIntoTreeAndWritesBackEqual() throws Exception {
        // The top table is expected to have type "file", and the second argument names it.
        PropertyTable table_ = PropertyTable.read(new StringReader(_TEXT), "t.props");

        assertEquals("file", table_.getType());
        // Keys are looked up without regard to case.
        assertEquals("two words", table_.findProperty("NAME"));
        assertEquals("", table_.findProperty("flag"));
        // A raw block keeps its text verbatim, including quotes and a lone }, up to the closing
        // }}.
        assertEquals(" kept \"as\" } is ", table_.findProperty("raw"));
        PropertyProvider sub_ = table_.findSubProvider("sub");
        assertEquals("file", sub_.getType());
        assertEquals("a\"b", sub_.findSubProvider("inner").findProperty("y"));
        // An untyped subtable reports the string "null" as its type.
        assertEquals("null", table_.findSubProvider("list").getType());

        StringWriter out_ = new StringWriter();
        PropertyTable.write(table_, 0, new PrintWriter(out_));
        // The written text starts with the table's own header, file t.props (...). Reading it back
        // therefore gives an outer table whose sub-provider t.props is the copy to compare.
        PropertyTable back_ = PropertyTable.read(new StringReader(out_.toString()), "back.props");
        assertTrue(PropertyTable.compare(table_, back_.findSubProvider("t.props")));
        ((PropertyTable)back_.findSubProvider("t.props")).putProperty("name", "other");
        assertFalse(PropertyTable.compare(table_, back_.findSubProvider("t.props")));
    }

    @Test
    public void mergeRemoveEmptinessAndLock() throws Exception {
        PropertyTable one_ = PropertyTable.read(new StringReader("a = 1, s ( b = 2 )"), "one");
        PropertyTable two_ = PropertyTable.read(new StringReader("A = 5, s ( c = 3 ), t ( d = 4 )"), "two");
        // The expected merge rules are these. two_'s values win even under a differently cased key
        // (A = 5 replaces a = 1). Subtables with the same key are merged (s gains c). New
        // subtables are added (t).
        one_.merge(two_);
        assertEquals("5", one_.findProperty("a"));
        assertEquals("2", one_.findSubProvider("s").findProperty("b"));
        assertEquals("3", one_.findSubProvider("S").findProperty("c"));
        assertEquals(2, one_.getSubProviderCount());
        ((PropertyTable)two_.findSubProvider("t")).putProperty("d", "changed");
        // The merge copies subtables, so changing two_ afterwards does not reach one_.
        assertEquals("4", one_.findSubProvider("t").findProperty("d"));

        // removeProperty returns the removed value. Removing the only property leaves the count at
        // zero.
        assertEquals("5", one_.removeProperty("A"));
        assertEquals(0, one_.getPropertyCount());
        assertNotNull(one_.removeSubProvider("t"));
        assertEquals(1, one_.getSubProviderCount());
        assertEquals("s", one_.getNthSubProvider(0).getKey());
        one_.putSubProvider(new PropertyTable("null", "Board"));
        PropertyTable board_ = new PropertyTable("null", "board");
        // "Board" and "board" are the same key, so the second put replaces the first and the count
        // does not grow.
        one_.putSubProvider(board_);
        assertSame(board_, one_.removeSubProvider("board"));
        assertEquals(1, one_.getSubProviderCount());

        PropertyTable empty_ = new PropertyTable();
        // A table whose only property is empty still counts as empty. It compares equal to null
        // canonically and dumps to null.
        empty_.putProperty("null", "");
        assertTrue(PropertyTable.isEmpty(empty_));
        assertTrue(PropertyTable.canonicalCompare(empty_, null));
        assertFalse(PropertyTable.isEmpty(one_));
        assertNull(PropertyTable.dumpToCanonicalString(empty_, 0));
        // The indent argument is a count of spaces, and the header gives the type and then the
        // name.
        assertTrue(PropertyTable.dumpToCanonicalString(one_, 2).startsWith("  file one (\n"));

        one_.lock();
        try {
            one_.putProperty("x", "y");
            fail();
        } catch (PropertyTable.LockViolationException e) { }
    }

    @Test
    public void syntaxErrorAndDuplicateKeyReportFileAndLine() {
        try {
            PropertyTable.read(new StringReader("a = 1,\nb = = 2\n"), "bad.props");
            fail();
        } catch (PropertyTable.BadSyntaxException e) {
            // Lines are counted from 1, and the file name appears both as a prefix and inside the
            // message.
            assertEquals("bad.props: missing value at line 2 in file 'bad.props'", e.getMessage());
        }
        try {
            PropertyTable.read(new StringReader("a = 1\n\n\na = 2\n"), "dup.props");
            fail();
        } catch (PropertyTable.BadSyntaxException e) {
            assertEquals("dup.props: duplicate key (a) at line 4 in file 'dup.props'", e.getMessage());
        }
        try {
            PropertyTable.read(new StringReader("a = 1,\nnote = {{ line one\nline two\nline three }},\nb = = 2\n"), "block.props");
            fail();
        } catch (PropertyTable.BadSyntaxException e) {
            assertEquals("block.props: missing value at line 5 in file 'block.props'", e.getMessage());
        }
    }

    @Test
    public void filePropertyProviderReadsFilesAndItsMainGoesOnPastErrors() throws Exception {
        File a_ = _tmp.newFile("a.props");
        Files.write(a_.toPath(), "x = 1".getBytes());
        File b_ = _tmp.newFile("b.props");
        Files.write(b_.toPath(), "y ( z = 2 )".getBytes());
        File bad_ = _tmp.newFile("bad.props");
        Files.write(bad_.toPath(), "x = (".getBytes());

        // Each file becomes a sub-provider keyed by its path.
        PropertyTable both_ = FilePropertyProvider.build(new File[] {a_, b_});
        assertEquals("1", both_.findSubProvider(a_.getPath()).findProperty("x"));
        assertEquals("2", both_.findSubProvider(b_.getPath()).findSubProvider("y").findProperty("z"));

        String out_ = Programs.run(_tmp.getRoot(), null, "com.vallezo.Util.FilePropertyProvider", "bad.props", "a.props", "a.props", "bad.props");
        // main reports a bad file and goes on, and a name given twice is printed twice, so the
        // expected output runs bad, a, a, bad.
        assertTrue(out_, out_.startsWith("bad.props: bad.props: missing value at line 1 in file 'bad.props'"));
        assertTrue(out_, out_.contains("file a.props (\n    x = \"1\"\n)\nfile a.props (\n    x = \"1\"\n)\nbad.props: "));
    }
}
