/*
 * Static file helpers that turn failed java.io boolean results and FileNotFoundException into
 * FileUtilException subclasses naming the problem and the path. Stream and reader openers first
 * check existence and access, so a missing file and an unreadable one give different exceptions.
 * Copy, move and delete build on these helpers, and the move and delete recurse through
 * directories. Temporary file names come from a process-wide synchronized counter.
 */
package com.vallezo.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

public class FileUtil
{
  /**
   * The message is "problem: filename", for example "File does not exist: a.txt", and both parts
   * can also be read separately.
   */
  public static abstract class FileUtilException
       extends IOException
    {
    public FileUtilException(String problemText, String filename)
      {
      super(problemText + ": " + filename);
      _problemText = problemText;
      _filename = filename;
      }

    public String getFilename()
      {
      return _filename;
      }

    public String getProblemText()
      {
      return _problemText;
      }

    private String _filename;
    private String _problemText;
    }

  public static class FindException
       extends FileUtilException
    {
    public FindException(String filename)
      {
      super("File does not exist", filename);
      }
    }

  public static class ReadException
       extends FileUtilException
    {
    public ReadException(String filename)
      {
      super("File exists but is not readable", filename);
      }
    }

  public static class WriteException
       extends FileUtilException
    {
    public WriteException(String filename)
      {
      super("File exists and is not writable", filename);
      }
    }

  public static class DirCreateException
       extends FileUtilException
    {
    public DirCreateException(String filename)
      {
      super("Directory cannot be created", filename);
      }
    }

  public static class CreateException
       extends FileUtilException
    {
    public CreateException(String filename)
      {
      super("File cannot be created", filename);
      }
    }

  public static class RenameException
       extends FileUtilException
    {
    public RenameException(String filename, String newFilename)
      {
      super("File cannot be renamed to " + newFilename, filename);
      }
    }

  public static class DeleteException
       extends FileUtilException
    {
    public DeleteException(String filename)
      {
      super("File cannot be deleted", filename);
      }
    }

  public static void create(File file)
       throws IOException
    {
    // Opening a FileWriter creates the file, or truncates an existing one to zero length.
    FileWriter writer = new FileWriter(file);
    writer.close();
    }

  public static void copyFileTo(File fromFile, File toFile)
       throws IOException
    {
    _streamCopyFileTo(fromFile, toFile); // byte for byte, so binary files copy unchanged
    }

  public static void renameFileTo(File fromFile, File toFile)
       throws IOException
    {
    // File.renameTo reports failure only as false, and this turns that into a RenameException.
    if (!fromFile.renameTo(toFile))
      throw new RenameException(fromFile.getPath(), toFile.getPath());
    }

  public static void makeDirectories(File dir)
       throws IOException
    {
    // mkdirs also returns false when the directory already exists, so an existing directory throws
    // DirCreateException.
    if (!dir.mkdirs())
      throw new DirCreateException(dir.getPath());
    }

  public static void recursiveDelete(File file)
       throws DeleteException
    {
    // A path that is missing is silently ignored.
    if (!file.exists()) return;
    if (file.isDirectory())
      {
      String[] fileNames = file.list();
      // Children are deleted before their directory, because File.delete fails on a directory that
      // is not empty.
      for (int i=0; i<fileNames.length; i++)
        {
	String subFileName = file.getPath() + File.separator + fileNames[i];
	File subFile = new File(subFileName);
	recursiveDelete(subFile);
	}
      }
    System.out.println("...deleting " + file.getPath());
    if (!file.delete())
      throw new DeleteException(file.getPath());
    }

  public static void moveFileKeepingDirs(File sourceFile, File targetFile)
       throws IOException
    {
    String sourcePath = sourceFile.getPath();
    String targetPath = targetFile.getPath();
    if (!sourceFile.exists())
      throw new FindException(sourcePath);
    if (sourceFile.isFile())
      {
      // A file replaces whatever is at the target, even a whole directory tree.
      if (targetFile.exists())
        recursiveDelete(targetFile);
      renameFileTo(sourceFile, targetFile);
      return;
      }
    else
      {
      if (targetFile.exists() && !targetFile.isDirectory())
	{
        if (!targetFile.delete())
	  throw new DeleteException(targetPath);
	}
      if (!targetFile.exists())
        {
	if (!targetFile.mkdirs())
	  throw new DirCreateException(targetPath);
        }
      // Each child is moved into the target recursively, so only files are renamed and the source
      // directories stay behind, emptied.
      String[] subFileNames = sourceFile.list();
      for (int i=0; i<subFileNames.length; i++)
	{
        String subFileName = sourcePath + File.separator + subFileNames[i];
        File subFile = new File(subFileName);
        File targetSubFile = new File(targetFile + File.separator +
				      subFileNames[i]);
        moveFileKeepingDirs(subFile, targetSubFile);
	}
      return;
      }
    }

  public static File createTempFile(String prefix, String suffix,File directory)
       throws IOException
    {
    File file;
    if (!directory.exists())
      {
      if (!directory.mkdirs())
        {
	throw new DirCreateException(directory.getPath());
	}
      }

    if (suffix == null) suffix = ".tmp";
    
    // The loop takes counter values until a name is unused; with prefix "bart" and a null suffix,
    // it tries "bart0.tmp", then "bart1.tmp", and so on.
    do 
      {
      String name = prefix + _getTempFileCounter() + suffix;
      file = new File(directory, name);
      } 
    while (file.exists());
    create(file);
    // The file is removed when the JVM exits.
    file.deleteOnExit();
    return file;
    }

  public static Reader getFileReader(File file)
       throws IOException
    {
    // The checks run first so that a missing file and an unreadable one raise different
    // exceptions; a FileNotFoundException after that is reported as a read failure.
    _ensureExistenceAndReadability(file);
    try
      {
      return new BufferedReader(new FileReader(file.getPath()));
      }
    catch (FileNotFoundException e)
      {
      throw new ReadException(file.getPath());
      }
    }

  public static InputStream getFileInputStream (File file)
      throws IOException
  {
    _ensureExistenceAndReadability(file);
    try
      {
      return new BufferedInputStream(new FileInputStream(file.getPath()));
      }
    catch (FileNotFoundException e)
      {
        throw new ReadException(file.getPath());
      }
  }

  public static Writer getFileWriter(File file)
         throws IOException
    {
    // Whether the file existed is recorded before opening, so a failure is reported as
    // WriteException if it existed and as CreateException if it did not.
    boolean fileExists = file.exists();
    if (fileExists && !file.canWrite())
      throw new WriteException(file.getPath());
    try
      {
      return new BufferedWriter(new FileWriter(file));
      }
    catch (FileNotFoundException e)
      {
      if (fileExists)
        throw new WriteException(file.getPath());
      else
        throw new CreateException(file.getPath());
      }
    }

    public static OutputStream getFileOutputStream(File file)
        throws IOException
    {
        boolean fileExists = file.exists();
        if (fileExists && !file.canWrite())
            throw new WriteException(file.getPath());
        try
        {
            return new BufferedOutputStream(new FileOutputStream(file));
        }
        catch (FileNotFoundException e)
        {
            if (fileExists)
                throw new WriteException(file.getPath());
            else
                throw new CreateException(file.getPath());
        }
    }

  public static void listDirectoryTree(List list, File root, boolean includeRoot)
    {
    // The walk is post-order: children are added before their directory, and the root itself is
    // added only when includeRoot is true.
    if (root.isDirectory())
      {
      File[] files = root.listFiles();
      for (int i=0; i<files.length; i++)
	{
	listDirectoryTree(list, files[i], true);
	}
      }
    if (includeRoot)
      list.add(root);
    }

  /**
   * Errors from closing are swallowed.
   */
  public static void close(Writer writer)
    {
    try
      {
      writer.close();
      }
    catch (Exception e)
      {
      ;
      }
    }

  public static void close(Reader reader)
      {
      try
        {
        reader.close();
        }
      catch (Exception e)
        {
        ;
        }
      }

  private static void _ensureExistenceAndReadability(File file)
       throws FindException, ReadException
    {
    if (!file.exists())
      throw new FindException(file.getPath());
    if (!file.canRead())
      throw new ReadException(file.getPath());
    }

  private static void _readerWriterCopyFileTo(File fromFile, File toFile)
       throws IOException
    {
    if (fromFile.equals(toFile))
      return;
    try (Reader reader = getFileReader(fromFile);
         Writer writer = getFileWriter(toFile))
      {
      // The copy goes character by character through the default charset.
      for ( ; ; )
        {
        int c = reader.read();
        if (c < 0) break;
        writer.write(c);
        }
      }
    }

  private static void _streamCopyFileTo(File fromFile, File toFile)
       throws IOException
    {
    // Copying a file onto itself returns early, since opening the output would truncate the source
    // before it is read.
    if (fromFile.equals(toFile))
      return;
    // try-with-resources closes both streams even when the copy fails partway.
    try (InputStream inputStream = getFileInputStream(fromFile);
         OutputStream outputStream = getFileOutputStream(toFile))
      {
      for ( ; ; )
        {
        int c = inputStream.read();
        if (c < 0) break;
        outputStream.write(c);
        }
      }
    }

    private static int _tempFileCounter;
  /**
   * Synchronized so that concurrent callers get distinct numbers, starting from 0.
   */
  private static synchronized int _getTempFileCounter() {
    return _tempFileCounter++;
  }

  private static void _yak(String message)
    {
    System.out.println(message);
    }

  public static void main(String [] args)
    {
    try
      {
      File file = FileUtil.createTempFile("bart", null, new File("."));
      System.out.println("Created file " + file.getPath());
      }
    catch (FileUtil.FileUtilException e)
      {
      System.out.println(e.getMessage());
      }
    catch (IOException e)
      {
      System.out.println("Failed");
      StackTrace.print(e);
      }
    }
}
