/*
 * Resolves paths under a root directory taken from the vallezo.root system property and answers
 * lookups from a property table. The table is loaded once, at class initialization, from
 * vallezo.props found through FileFinder under that root. A missing, unreadable or malformed file
 * leaves an empty table instead of an error. The data, bin and help directory names are resolved
 * through the same finder during initialization and are not recomputed later.
 */
package com.vallezo.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;

/**
  * The Vallezo Properties File.
  * This class provides mechanisms for finding files relative
  * to the Vallezo root directory and for finding properties
  * defined in the vallezo master properties file.
 **/
public class VallezoProps {

  /**
   * If the finder did not locate "data", the stored name is just "data", so this gives "data" plus
   * a separator relative to the working directory.
   */
  public static String getRootedDataDirectoryName() {
    return FULL_DATA_DIR_NAME + File.separator;
  }

  public static String getRootedBinDirectoryName() {
    return FULL_BIN_DIR_NAME + File.separator;
  }
  public static String getRootedHelpDirectoryName() {
    return FULL_HELP_DIR_NAME + File.separator;
  }

  public static String getRootedDefaultProjectsDirectoryName() {
    return FULL_DEFAULT_PROJECTS_DIR_NAME + File.separator;
  }
  

  public static String getRootedDirectoryName() {
    String vallezoRoot = _getVallezoRootString();
    return vallezoRoot + File.separator;
  }
  
  public static String getRootedDataFileName(String filename) {
    return FULL_DATA_DIR_NAME + File.separator + filename;
  }

  public static String getRootedBinFileName(String filename) {
    return FULL_BIN_DIR_NAME + File.separator + filename;
  }

  /**
   * When nothing is found, the bare name is returned, relative to the working directory rather
   * than the root.
   */
  public static String getRootedFileName(String filename) {
    String foundFileName = findRootedFileName(filename);
    if ( foundFileName == null ) { return filename; }
    return foundFileName;
  }

  /**
   * Returns the finder's result directly, so it may be null.
   */
  public static String findRootedFileName(String filename) {
    String vallezoRoot = _getVallezoRootString();
    FileFinder finder = new FileFinder(vallezoRoot);
    return finder.findFile(filename);
  }
  
  /**
   * Also true when the file was missing or failed to parse.
   */
  public static boolean isEmpty() { return _properties.getPropertyCount() == 0; }
  
  public static boolean isPropertyTrue(String key) {
    return isPropertySetTo(key, "true");
  }

  /**
   * The default is used only for an absent key; any present value other than true, ignoring case,
   * such as "yes", gives false.
   */
  public static boolean getProperty(String key, boolean defaultValue) {
    String valueString = _properties.findProperty(key);
    if ( valueString == null ) { return defaultValue; }
    return valueString.equalsIgnoreCase("true");
  }
  
  public static String getProperty(String key, String defaultValue) {
    String value = getProperty(key);
    if ( value == null ) { value = defaultValue; }
    return value;
  }
  
  public static String getProperty(String key) {
    return _properties.findProperty(key);
  }

  public static boolean isPropertySetTo(String key, String expectedValue) {
    String actualValue = _properties.findProperty(key);
    // If either side is null, they match only when both are null; the reference comparison is
    // reached only in that case.
    if ( actualValue == null || expectedValue == null ) {
       return actualValue == expectedValue;
    }
    
    // Case is ignored, so a stored "TRUE" matches "true".
    return actualValue.equalsIgnoreCase(expectedValue);
  }
  
  public static void listProperties(PrintStream out) {
    out.println(getAllProperties());
  }
  
  public static String getAllProperties() {
    StringWriter stringWriter = new StringWriter(500);
    PrintWriter writer = new PrintWriter(stringWriter);
    writer.println("VallezoProps = {");
    PropertyTable.writeContents(
      new PropertyTable(_properties), 0, writer);
    // An empty table prints as VallezoProps = { on one line and } on the next.
    if ( _properties.getPropertyCount() > 0 ) writer.println();
    writer.print('}');
    writer.flush();
    return stringWriter.getBuffer().toString();
  }

  public static String getSystemFamily() {
    String family = System.getProperty("vallezo.family");
    // Default family when vallezo.family is unset.
    if ( family == null ) { family = "e5"; }
    return family;
  }
  
  private static String _getVallezoRootString() {
    String result = System.getProperty("vallezo.root");
    // Without vallezo.root, the working directory serves as the root.
    if ( result == null ) { result = "."; }
    return result;
  }
  
  private static PropertyTable _loadVallezoPropsFile() {
    // Runs during class initialization, before the directory fields are set.
    String fileName = getRootedFileName("vallezo.props");
    return _loadNamedVallezoPropsFile(fileName);
  }
    
  private static PropertyTable _loadNamedVallezoPropsFile(String filename) {
    Reader reader = null;
    try {
      reader = new BufferedReader(new FileReader(filename));
      return PropertyTable.read(reader,filename);
    } 
    catch (IOException e) {
      return new PropertyTable();
    }
    catch (PropertyTable.BadSyntaxException e) {
      return new PropertyTable();
    }
    finally {
      // Runs on every path, including after a failed open.
      FileUtil.close(reader);
    }
  }
  
  // Testing
  public static void main(String[] args) {
    try {
      System.out.println(findRootedFileName("vallezo.props"));
      // The reloaded table is discarded, so _properties is not replaced.
      _loadVallezoPropsFile();
      listProperties(System.out);
      System.out.println(getProperty("next release date"));
      System.out.println(getProperty("next release date", "soon"));
    }
    catch (Exception e) {
      // Prints only when stack tracing is enabled through StackTrace.
      StackTrace.print(e);
    }
  }
  
  private static void _yak(String s) { System.out.println(s); }

  /**
   * Set up first; its loader relies only on _getVallezoRootString and FileFinder, not on the
   * fields below, which are still null at this point.
   */
  private static PropertyTable _properties = _loadVallezoPropsFile();
  private static String DATA_DIR_NAME = "data";
  private static String BIN_DIR_NAME = "bin";
  private static String HELP_DIR_NAME = "help";
  private static String DEFAULT_PROJECTS_DIR_NAME = "projects";
  /**
   * The short names must be declared above these fields; placed below, they would still be null
   * when these initializers run.
   */
  private static String FULL_DATA_DIR_NAME = getRootedFileName(DATA_DIR_NAME);
  private static String FULL_BIN_DIR_NAME = getRootedFileName(BIN_DIR_NAME);
  private static String FULL_HELP_DIR_NAME = getRootedFileName(HELP_DIR_NAME);
  /**
   * Not searched for: the projects directory is always the root plus "projects", whether or not it
   * exists.
   */
  private static String FULL_DEFAULT_PROJECTS_DIR_NAME 
  	= getRootedDirectoryName() + DEFAULT_PROJECTS_DIR_NAME;
}
