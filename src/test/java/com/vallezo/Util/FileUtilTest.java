/*
 * Exercises FileUtil's file helpers against a temporary folder. The first test creates, copies,
 * truncates, moves, lists and deletes files, makes numbered temp files, and runs FileUtil's own
 * main in a separate JVM. The second test expects each failing call to throw its own FileUtil
 * exception type, carrying the offending path or problem text.
 */
package com.vallezo.Util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest
{
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    private String read(File iFile) throws Exception {
        // Decodes with the platform default charset, which is enough for the ASCII text written in
        // these tests.
        return new String(Files.readAllBytes(iFile.toPath()));
    }

    @Test
    public void filesAreMadeCopiedMovedAndDeleted() throws Exception {
        File root_ = _tmp.getRoot();
        File a_ = new File(root_, "a.txt");
        Writer writer_ = FileUtil.getFileWriter(a_);
        writer_.write("text");
        writer_.close();
        File b_ = new File(root_, "b.txt");
        FileUtil.copyFileTo(a_, b_);
        assertEquals("text", read(b_));
        // These bytes are compared byte for byte after copying, so any change made during the copy
        // fails the test.
        byte[] binary_ = { (byte) 0xC3, 0x28, (byte) 0xFF, 0x00, (byte) 0x80 };
        File bin_ = new File(root_, "a.bin");
        Files.write(bin_.toPath(), binary_);
        FileUtil.copyFileTo(bin_, new File(root_, "b.bin"));
        assertArrayEquals(binary_, Files.readAllBytes(new File(root_, "b.bin").toPath()));
        Reader reader_ = FileUtil.getFileReader(b_);
        assertEquals('t', reader_.read());
        FileUtil.close(reader_);
        // create() on an existing file is expected to truncate it to zero length.
        FileUtil.create(b_);
        assertEquals("", read(b_));

        File src_ = new File(root_, "src/sub");
        FileUtil.makeDirectories(src_);
        FileUtil.renameFileTo(a_, new File(src_, "a.txt"));
        File dst_ = new File(root_, "dst");
        FileUtil.makeDirectories(new File(dst_, "sub"));
        Files.write(new File(dst_, "sub/a.txt").toPath(), "old".getBytes());
        Files.write(new File(dst_, "keep.txt").toPath(), "kept".getBytes());
        FileUtil.moveFileKeepingDirs(new File(root_, "src"), dst_);
        assertEquals("text", read(new File(dst_, "sub/a.txt")));
        assertEquals("kept", read(new File(dst_, "keep.txt")));
        assertTrue(new File(root_, "src/sub").isDirectory());
        assertFalse(new File(root_, "src/sub/a.txt").exists());

        List tree_ = new ArrayList();
        FileUtil.listDirectoryTree(tree_, dst_, false);
        // dst now holds one subfolder and two files, which makes the three entries expected from
        // the listing.
        assertEquals(3, tree_.size());
        FileUtil.recursiveDelete(dst_);
        assertFalse(dst_.exists());

        // The tmp folder does not exist yet. With a null suffix, the name is expected to end in
        // .tmp.
        File t0_ = FileUtil.createTempFile("bart", null, new File(root_, "tmp"));
        File t1_ = FileUtil.createTempFile("bart", ".x", new File(root_, "tmp"));
        assertTrue(t0_.getName().matches("bart\\d+\\.tmp") && t1_.getName().matches("bart\\d+\\.x"));
        // The numeric parts must differ between calls, even though the suffixes differ.
        assertNotEquals(t0_.getName().replace(".tmp", ""), t1_.getName().replace(".x", ""));

        // Run with root_ as the working directory, main is expected to print exactly one line,
        // naming bart0.tmp.
        String out_ = Programs.run(root_, null, "com.vallezo.Util.FileUtil");
        assertEquals("Created file ./bart0.tmp\n", out_);
    }

    @Test
    public void eachFailureNamesItsFile() throws Exception {
        File root_ = _tmp.getRoot();
        File missing_ = new File(root_, "missing.txt");
        try {
            FileUtil.getFileReader(missing_);
            fail();
        } catch (FileUtil.FindException e) {
            assertEquals("File does not exist: " + missing_.getPath(), e.getMessage());
        }
        try {
            // Opening a directory for reading is expected to fail with ReadException, whose
            // filename is the directory path.
            FileUtil.getFileInputStream(root_);
            fail();
        } catch (FileUtil.ReadException e) {
            assertEquals(root_.getPath(), e.getFilename());
        }
        try {
            // The parent folders do not exist, so the writer cannot be created.
            FileUtil.getFileWriter(new File(root_, "no/such/dir.txt"));
            fail();
        } catch (FileUtil.CreateException e) {
            assertEquals("File cannot be created", e.getProblemText());
        }
        try {
            FileUtil.getFileOutputStream(root_);
            fail();
        } catch (FileUtil.WriteException e) { }
        try {
            // makeDirectories on a folder that already exists is expected to throw.
            FileUtil.makeDirectories(root_);
            fail();
        } catch (FileUtil.DirCreateException e) { }
        try {
            FileUtil.renameFileTo(missing_, new File(root_, "x"));
            fail();
        } catch (FileUtil.RenameException e) {
            assertTrue(e.getMessage().startsWith("File cannot be renamed to "));
        }
        try {
            FileUtil.moveFileKeepingDirs(missing_, new File(root_, "x"));
            fail();
        } catch (FileUtil.FindException e) { }
    }
}
