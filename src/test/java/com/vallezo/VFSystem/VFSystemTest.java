/*
 * Checks the virtual file system. Folders, zips, jars and tjr archives are mounted under chosen
 * mount points and looked up through one tree. The tests also cover class loading through
 * VFSClassLoader and its main launcher, and reading a folder of props files as a tree. Helpers
 * build the inputs on disk: demo classes compiled at run time, zip and jar files, and the
 * source-to-mount-point table that VFSystem takes.
 */
package com.vallezo.VFSystem;

import static org.junit.Assert.*;

import com.vallezo.Tricrypt.External.VFSTjrSrcHandler;
import com.vallezo.Util.PropertyProvider;
import com.vallezo.Util.PropertyTable;

import java.io.*;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VFSystemTest
{
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    private File write(File iDir, String iName, byte[] iData) throws IOException {
        File file_ = new File(iDir, iName);
        // Creates any missing parent folders, so callers may pass nested names such as
        // demo/Hello.class.
        file_.getParentFile().mkdirs();
        Files.write(file_.toPath(), iData);
        return file_;
    }

    private void addEntry(ZipOutputStream iOut, String iName, byte[] iData) throws IOException {
        iOut.putNextEntry(new ZipEntry(iName));
        iOut.write(iData);
        iOut.closeEntry();
    }

    private File zip(String iName, String[] iNames, byte[][] iData) throws IOException {
        File file_ = new File(_tmp.getRoot(), iName);
        // Jar names get a manifest with a custom Main attribute, which later tests read back to
        // show that the manifest entry is served.
        ZipOutputStream out_ = iName.endsWith(".jar")
            ? new JarOutputStream(new FileOutputStream(file_), new Manifest(new ByteArrayInputStream("Manifest-Version: 1.0\nMain: demo\n".getBytes())))
            : new ZipOutputStream(new FileOutputStream(file_));
        for (int ii = 0; ii < iNames.length; ii++) addEntry(out_, iNames[ii], iData[ii]);
        out_.close();
        return file_;
    }

    private PropertyTable sources(String[] iSources, String[] iMounts) {
        // Maps each source path to its mount point, the table form that VFSystem is built from.
        PropertyTable table_ = new PropertyTable("null", "classLoaderSources");
        for (int ii = 0; ii < iSources.length; ii++) table_.putProperty(iSources[ii], iMounts[ii]);
        return table_;
    }

    /** Compiles the demo program: Hello calls Helper and Third. */
    private File compileDemo() throws IOException {
        File src_ = new File(_tmp.getRoot(), "src"), out_ = new File(_tmp.getRoot(), "out");
        out_.mkdirs();
        write(src_, "demo/Hello.java", ("package demo; public class Hello { public static void main(String[] a) {"
            + " System.out.println(\"Hello \" + String.join(\" \", a) + \" \" + Helper.say() + \" \" + Third.say()); } }").getBytes());
        write(src_, "demo/Helper.java", "package demo; public class Helper { public static String say() { return \"zip\"; } }".getBytes());
        write(src_, "demo/Third.java", "package demo; public class Third { public static String say() { return \"jar\"; } }".getBytes());
        // Zero means the compile succeeded. getSystemJavaCompiler() returns null when no compiler
        // is available, so these tests need a full JDK.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out_.getPath(),
            new File(src_, "demo/Hello.java").getPath(), new File(src_, "demo/Helper.java").getPath(),
            new File(src_, "demo/Third.java").getPath()));
        return out_;
    }

    private byte[] classBytes(File iOut, String iName) throws IOException {
        return Files.readAllBytes(new File(iOut, "demo/" + iName + ".class").toPath());
    }

    private String captureOut(Runnable iRun) {
        PrintStream old_ = System.out;
        ByteArrayOutputStream buf_ = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf_, true));
        try {
            iRun.run();
        } finally {
            // Restoring in finally keeps System.out correct even when the runnable throws.
            System.setOut(old_);
        }
        return buf_.toString();
    }

    @Test
    public void launcherRunsProgramFromFolderZipAndJar() throws Exception {
        File out_ = compileDemo();
        File dir_ = new File(_tmp.getRoot(), "classes");
        // Hello, Helper and Third sit in a folder, a zip and a jar, so running Hello only succeeds
        // if all three sources are searched.
        write(dir_, "demo/Hello.class", classBytes(out_, "Hello"));
        zip("helper.zip", new String[] {"demo/Helper.class"}, new byte[][] {classBytes(out_, "Helper")});
        zip("third.jar", new String[] {"demo/Third.class"}, new byte[][] {classBytes(out_, "Third")});
        // Every source is mounted at "", the root of the tree.
        File props_ = write(_tmp.getRoot(), "app.props", ("classLoaderSources (\n \"" + dir_.getPath() + "\" = \"\",\n \""
            + _tmp.getRoot() + "/helper.zip\" = \"\",\n \"" + _tmp.getRoot() + "/third.jar\" = \"\"\n)\n").getBytes());

        // Runnable cannot throw checked exceptions, so main's are wrapped unchecked.
        String run_ = captureOut(() -> { try { VFSClassLoader.main(new String[] {"-props", props_.getPath(), "-runClass", "demo.Hello", "a", "b"}); } catch (Exception e) { throw new RuntimeException(e); } });
        assertEquals("Hello a b zip jar", run_.trim());

        // -props with no value is expected to print usage text starting with Options:.
        String usage_ = captureOut(() -> { try { VFSClassLoader.main(new String[] {"-props"}); } catch (Exception e) { throw new RuntimeException(e); } });
        assertTrue(usage_.startsWith("Options:"));
        try {
            // An unknown run class lets ClassNotFoundException escape from main.
            VFSClassLoader.main(new String[] {"-props", props_.getPath(), "-runClass", "demo.Nope"});
            fail();
        } catch (ClassNotFoundException e) { }

        // The mount points ".", "./" and "/" are all expected to mean the root. No program
        // arguments are given, hence the double space in the expected output.
        File dot_ = write(_tmp.getRoot(), "dot.props", ("classLoaderSources ( \"" + dir_.getPath() + "\" = \".\", \""
            + _tmp.getRoot() + "/helper.zip\" = \"./\", \"" + _tmp.getRoot() + "/third.jar\" = \"/\" )\n").getBytes());
        String dotRun_ = captureOut(() -> { try { VFSClassLoader.main(new String[] {"-props", dot_.getPath(), "-runClass", "demo.Hello"}); } catch (Exception e) { throw new RuntimeException(e); } });
        assertEquals("Hello  zip jar", dotRun_.trim());
    }

    @Test
    public void mountsFolderZipAndJarWithMountPointsAndFilters() throws Exception {
        File dir_ = new File(_tmp.getRoot(), "dir");
        write(dir_, "a/one.txt", "one".getBytes());
        write(dir_, "a/skip.dat", "skip".getBytes());
        File zip_ = zip("z.zip", new String[] {"a/one.txt", "b/two.txt"}, new byte[][] {"zip one".getBytes(), "two".getBytes()});
        File jar_ = zip("j.jar", new String[] {"c/three.txt"}, new byte[][] {"three".getBytes()});

        VFSystem vfs_ = new VFSystem(null);
        // The *.txt filter hides skip.dat, and the zip has no filter. The jar is mounted under
        // lib, and its second pattern admits the manifest, which is expected under the name
        // MANIFEST_MF.
        new VFSLocalSrcHandler(vfs_, dir_.getPath(), "", "*.txt");
        new VFSZipSrcHandler(vfs_, zip_.getPath(), "", null);
        new VFSJarSrcHandler(vfs_, jar_.getPath(), "lib", "*.txt,*_MF");

        assertEquals("one", new String(vfs_.find("a/one.txt").getData()));
        assertNull(vfs_.find("a/skip.dat"));
        // Lookups are expected to ignore case.
        assertEquals("two", new String(vfs_.find("B/TWO.TXT").getData()));
        assertEquals("three", new String(vfs_.find("lib/c/three.txt").getData()));
        assertTrue(new String(vfs_.find("lib/META-INF/MANIFEST_MF").getData()).contains("Main: demo"));
        assertTrue(vfs_.getSrcObject("lib/c") instanceof VFSDir);
        // The listing excludes skip.dat because of the filter, so only one file is expected.
        assertEquals(1, ((VFSDir)vfs_.getSrcObject("a")).listFiles().length);

        // The mount points "./x" and "/y" are expected to resolve the same way as lookups that
        // start with "/" or "./".
        VFSystem mounted_ = new VFSystem(sources(new String[] {dir_.getPath(), zip_.getPath()}, new String[] {"./x", "/y"}));
        assertEquals("one", new String(mounted_.find("/x/a/one.txt").getData()));
        assertEquals("two", new String(mounted_.find("./y/b/two.txt").getData()));
        // The root holds just the two mount folders x and y.
        assertEquals(2, ((VFSDir)mounted_.getSrcObject("")).listVFSDirs().length);

        String missing_ = captureOut(() -> {
            // The handler constructors are expected to print a message as well as throw, which
            // captureOut lets the test check.
            try { new VFSZipSrcHandler(vfs_, "no/such.zip", ""); fail(); } catch (com.vallezo.VFSystem.Exceptions.VFSSrcNotFoundException e) { }
            try { new VFSystem(sources(new String[] {"no/such.jar"}, new String[] {""})); fail(); } catch (com.vallezo.VFSystem.Exceptions.VFSSrcHandlerNotFoundException e) { }
        });
        assertTrue(missing_.contains("Could not find source element no/such.zip"));
        assertTrue(missing_.contains("Could not find source handler for no/such.jar"));
    }

    @Test
    public void classLoaderLoadsClassAndResourceAndTakesSourcesLater() throws Exception {
        File out_ = compileDemo();
        File jar_ = zip("h.jar", new String[] {"demo/Helper.class"}, new byte[][] {classBytes(out_, "Helper")});
        VFSClassLoader loader_ = new VFSClassLoader(new VFSystem(sources(new String[] {jar_.getPath()}, new String[] {""})));

        Class helper_ = loader_.loadClass("demo.Helper");
        assertEquals("zip", helper_.getMethod("say").invoke(null));
        assertTrue(new String(loader_.getResourceAsStream("META-INF/MANIFEST.MF").readAllBytes()).contains("Main: demo"));
        // Third is not in the jar, so loading it must fail until a source holding it is added.
        try { loader_.loadClass("demo.Third"); fail(); } catch (ClassNotFoundException e) { }

        File later_ = new File(_tmp.getRoot(), "later");
        write(later_, "demo/Third.class", classBytes(out_, "Third"));
        // Sources can be added after the loader is built, and later loads are expected to see
        // them.
        loader_.addToClassSources(later_);
        assertEquals("jar", loader_.loadClass("demo.Third").getMethod("say").invoke(null));
    }

    /**
     * The timeout stops the test if reading a malformed archive hangs.
     */
    @Test(timeout = 60000)
    public void tjrArchiveEntriesReadBackAsWritten() throws Exception {
        byte[] plain_ = "plain entry".getBytes();
        byte[] text_ = "a longer gzip entry, a longer gzip entry, a longer gzip entry".getBytes();
        ByteArrayOutputStream gz_ = new ByteArrayOutputStream();
        GZIPOutputStream gzOut_ = new GZIPOutputStream(gz_);
        gzOut_.write(text_);
        gzOut_.close();

        // A tjr file is built as the stored entries back to back, then a spec string, then the
        // spec's length as 4 little-endian bytes. For example, a 300-byte spec ends the file with
        // the bytes 44, 1, 0, 0.
        ByteArrayOutputStream tjr_ = new ByteArrayOutputStream();
        StringBuilder spec_ = new StringBuilder("Alias:demo;");
        byte[][] stored_ = {plain_, gz_.toByteArray(), gz_.toByteArray(), plain_, plain_};
        String[] names_ = {"a/plain.txt", "gz.txt", "short.txt", "msg/Bind.Msg", "other.bin"};
        // compressed:uncompressed[:encrypted]. The plain entry has no encryption flag; short.txt
        // claims more bytes than it inflates to; the last two are encrypted.
        int gzLen_ = gz_.size();
        String[] sizes_ = {"0:0", gzLen_ + ":" + text_.length + ":0", gzLen_ + ":" + (text_.length + 1) + ":0", "0:0:1", "0:0:1"};
        for (int ii = 0; ii < stored_.length; ii++) {
            // Each spec record is name:offset:stored length:sizes. tjr_.size() is read before the
            // write, so the offset is where the entry starts.
            spec_.append(names_[ii] + ":" + tjr_.size() + ":" + stored_[ii].length + ":" + sizes_[ii] + ";");
            tjr_.write(stored_[ii]);
        }
        byte[] specBytes_ = spec_.toString().getBytes();
        tjr_.write(specBytes_);
        int len_ = specBytes_.length;
        tjr_.write(new byte[] {(byte)len_, (byte)(len_ >> 8), (byte)(len_ >> 16), (byte)(len_ >> 24)});
        File file_ = write(_tmp.getRoot(), "app.tjr", tjr_.toByteArray());

        VFSystem vfs_ = new VFSystem(sources(new String[] {file_.getPath()}, new String[] {"t"}));
        assertArrayEquals(plain_, vfs_.find("t/a/plain.txt").getData());
        // The gzip entry is expected to come back inflated to the original text.
        assertArrayEquals(text_, vfs_.find("t/gz.txt").getData());
        // Its declared uncompressed size is one byte more than the data inflates to, so no data is
        // expected.
        assertNull(vfs_.find("t/short.txt").getData());
        // No client keystore is here, so encrypted entries are refused.
        assertNull(vfs_.find("t/msg/Bind.Msg").getData());
        assertNull(vfs_.find("t/other.bin").getData());

        VFSystem filtered_ = new VFSystem(null);
        // A handler added straight to an empty VFSystem with the *.txt filter is expected to
        // expose only the .txt entries.
        new VFSTjrSrcHandler(filtered_, file_.getPath(), "", "*.txt");
        assertNotNull(filtered_.find("gz.txt"));
        assertNull(filtered_.find("other.bin"));
    }

    @Test
    public void dirPropertyProviderReadsFolderAsTree() throws Exception {
        File dir_ = new File(_tmp.getRoot(), "cfg");
        write(dir_, "a.props", "x = 1".getBytes());
        write(dir_, "sub/b.props", "list ( y = 2 )".getBytes());
        write(dir_, "sub/c.txt", "not = read".getBytes());
        VFSystem vfs_ = new VFSystem(sources(new String[] {dir_.getPath()}, new String[] {"cfg"}));

        // Only files ending in .props are read. Each becomes a sub-provider keyed by its path
        // under the mount, and each subfolder becomes a nested sub-provider keyed by its path.
        PropertyTable tree_ = new VFSDirPropertyProvider(vfs_, "cfg", ".props");
        assertEquals("1", tree_.findSubProvider("cfg/a.props").findProperty("x"));
        PropertyProvider sub_ = tree_.findSubProvider("cfg/sub");
        // sub/c.txt is skipped, so b.props is the only entry under sub.
        assertEquals(1, sub_.getSubProviderCount());
        assertEquals("2", sub_.findSubProvider("cfg/sub/b.props").findSubProvider("list").findProperty("y"));
    }
}
