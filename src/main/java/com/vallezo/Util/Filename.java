package com.vallezo.Util;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Both '\' and '/' count as separators in the name helpers, but absToRelPath and relToAbsPath
 * split only on File.separatorChar after mapping '/' to it.
 */
public class Filename
{
	/**
	 * Returns the root filename (without directory path and without the filename's
	 * suffix.
	 *
	 * @param pathname The input pathname
	 * @return The root filename (without directory path information and without
	 * the filename's suffix (if any)
	 */
	public static String getFilenameRoot(String pathname)
	{
		String simpleFilename = getSimpleFilename(pathname);
		return stripSuffix(simpleFilename);
	}

	/**
	 * Returns the text after the last '\' or '/', so a pathname ending in a separator gives "".
	 */
	public static String getSimpleFilename(String pathname)
	{
		int lastSeparatorIndex = _getLastSeparatorIndex(pathname);
		if (lastSeparatorIndex != -1)
			return pathname.substring(lastSeparatorIndex + 1);
		else
			return pathname;
	}

	/**
	 * The suffix keeps its dot: "a/b.txt" gives ".txt". With no dot in the last component it gives
	 * "".
	 */
	public static String getSuffix(String pathname)
	{
		int suffixIndex = getSuffixIndex(pathname);
		if (suffixIndex < 0) {
			return "";
		} else {
			return pathname.substring(suffixIndex);
		}
	}

	/**
	 * Counts the trailing separator, so "c:/a/b.txt" gives 5. With no separator it gives 0.
	 */
	public static int getParentDirPathLength(String pathname)
	{
		int lastSeparatorIndex = _getLastSeparatorIndex(pathname);
		return lastSeparatorIndex + 1;
	}

	/**
	 * The trailing separator is dropped: "c:/a/b.txt" gives "c:/a".
	 */
	public static String getParentDirPath(String pathname)
	{
		int lastSeparatorIndex = _getLastSeparatorIndex(pathname);
		if (lastSeparatorIndex < 0)
			return "";
		return pathname.substring(0, lastSeparatorIndex);
	}

	public static String stripSuffix(String filename)
	{
		int suffixIndex = getSuffixIndex(filename);
		if (suffixIndex >= 0)
			return filename.substring(0, suffixIndex);
		else
			return filename;
	}

	/**
	 * newSuffix must carry its own dot, e.g. ("a.txt", ".dog") gives "a.dog". A name without a
	 * suffix just gets newSuffix appended.
	 */
	public static String replaceSuffix(String filename, String newSuffix)
	{
		String noSuffixFilename = stripSuffix(filename);
		return (noSuffixFilename + newSuffix);
	}

	/**
	 * Only the length of oldSuffix is used; filename is not checked to end with it. An oldSuffix
	 * longer than filename throws StringIndexOutOfBoundsException.
	 */
	public static String replaceSuffix(String filename, String oldSuffix, String newSuffix)
	{
		String result;
		int oldSuffixLength;

		oldSuffixLength = oldSuffix.length();
		result = filename.substring(0, filename.length() - oldSuffixLength);
		result = result + newSuffix;
		return result;
	}

	public static int getSuffixIndex(String pathname)
	{
		int lastSeparatorIndex = _getLastSeparatorIndex(pathname);
		int dotIndex = pathname.lastIndexOf('.');
		// A dot before the last separator belongs to a directory, so "a.b/c" has no suffix. A dot
		// and a separator never share an index, so >= acts as >. A leading-dot name like "dir/.rc"
		// is all suffix, and its root is "".
		if (dotIndex >= 0 && dotIndex >= lastSeparatorIndex) {
			return dotIndex;
		}
		
		return -1;
	}
	 
	/**
	 * Returns a version of the specified filename that will produce the proper output
	 * when it is displayed (eg. by replacement \ with \\).
	 */
	public static String getReadableString(String filename)
	{
		// Each backslash is doubled, so a\b becomes a\\b. No other character changes.
		int sourceLength = filename.length();
		StringBuffer buffer = new StringBuffer(sourceLength);
		for (int sourceCount = 0; sourceCount < sourceLength; sourceCount++) {
			char c = filename.charAt(sourceCount);
			if (c == '\\') {
				buffer.append('\\');
			}
			buffer.append(c);
		}
		return buffer.toString();
	}

	/**
	 * Normalize a pathname so that all separator characters are '/' so that they
	 * can be consistenly compared.
	 */
	public static String normalizedPathname(String pathname)
	{
		return pathname.replace('\\', '/');
	}

	/**
	 * Returns the relative path name where the target file is with respect to the
	 * specified base directory path.
	 *
	 * <p>
	 * The relative path is in a usual form (such as "..\..\foo\foo.txt")
	 *
	 * @param absBaseDir The absolute path where the relative path is based on.
	 * @param absPathname The absolute path to convert to relative path from absBaseDir
	 * @return The relative path name, or absPathname unchanged if absBaseDir or
	 * 		absPathname is null
	 */
	public static String absToRelPath(String absBaseDir, String absPathname)
	{
		if (absBaseDir == null || absPathname == null) {
			return absPathname;
		}

		// On a platform whose separator is '/', a backslash is not split on below and stays part
		// of a component.
		absBaseDir = absBaseDir.replace('/', File.separatorChar);
		absPathname = absPathname.replace('/', File.separatorChar);

		StringBuffer relPathname = new StringBuffer();
		// StringTokenizer skips empty tokens, so doubled, leading or trailing separators never
		// produce components.
		StringTokenizer stBaseDir = new StringTokenizer(absBaseDir, File.separator);
		StringTokenizer stPathname = new StringTokenizer(absPathname, File.separator);

		String component = "";
		boolean mismatched = false;
		int tokenIndex = 0;
		while (stBaseDir.hasMoreTokens()) {
			String tBaseDir = stBaseDir.nextToken();
			tokenIndex++;

			// Every base component past the first mismatch adds one more "..".
			if (mismatched) {
				relPathname.append(File.separator + "..");
				continue;
		    }

			if (stPathname.hasMoreTokens()) {
				String tPathname = stPathname.nextToken();

			    // Components compare ignoring case. The target token was already consumed here, so
			    // on a mismatch it is kept in component and appended after the loop.
			    if (!tBaseDir.equalsIgnoreCase(tPathname)) {
					mismatched = true;
					relPathname.append("..");
					component = tPathname;
				}

				// special case: if this is at the root level and base and target path
				// are on different drives, just return the absolute path (instead
				// of trying to return "../"s)
				if (mismatched && tokenIndex == 1 && tBaseDir.charAt(tBaseDir.length() - 1) == ':') {
					// The value returned has '/' already replaced by File.separatorChar.
					return absPathname;
				}
			} else {
				// The target ran out first, so it is an ancestor of the base dir, and each
				// remaining base component needs "..".
				mismatched = true;
				relPathname.append("..");
			}
		}

		// Example with '\' as separator: base c:/T/P/code and target c:/T/P/fcp/foo.csl. "code"
		// differs from "fcp", which adds "..". Then "\fcp" is added here and "\foo.csl" below,
		// giving "..\fcp\foo.csl".
		if (mismatched) {
			relPathname.append(File.separator);
			relPathname.append(component);
		}

		// add the remaining paths
		while (stPathname.hasMoreTokens()) {
			String tPathname = stPathname.nextToken();
			// No leading separator is added when nothing precedes, so a target directly inside the
			// base dir yields just "foo.csl".
			if (relPathname.length() > 0) relPathname.append(File.separator);
			relPathname.append(tPathname);
		}

		return relPathname.toString();
	}

	/**
	 * Returns the absolute path name corresponding to the specified relative path.
	 *
	 * <p>Note that the relative path must be in a usual form (such as
	 * "..\..\foo\foo.txt").
	 *
	 * <p>Note that the resulting absolute path must be valid syntactically; if not,
	 * then the original relative path is returned (as if a conversion was not made).
	 *
	 * @param absBaseDir The absolute path where the specified relative path is based on;
	 * 		if this path is NOT absolute, the resulting absolute path will most likely
	 *      be meaningless
	 *
	 * @param relPathname The relative path to convert to absolute path.
	 *
	 * @return The absolute path name.
	 */
	public static String relToAbsPath(String absBaseDir, String relPathname)
	{
		if (absBaseDir == null || relPathname == null) {
			return relPathname;
		}

		absBaseDir = absBaseDir.replace('/', File.separatorChar);
		relPathname = relPathname.replace('/', File.separatorChar);

		// absBaseDir must be non-empty, because the trailing-separator check below reads its last
		// character.
		StringBuffer absPath = new StringBuffer();

		int forwardIndex, dotDotCount;

		// the index just past the last "..\" found in the relative path
		forwardIndex = 0;

		// the number of "..\" in the relative path
		dotDotCount = 0;

		// Every "..\" is counted, not only leading ones, and forwardIndex ends just past the last
		// one. The usual form above keeps them all at the start.
		while (forwardIndex < relPathname.length()) {
			int index = relPathname.indexOf(".." + File.separator, forwardIndex);
			if (index >= 0) {
				// 3 is ".." plus the one-character separator.
				forwardIndex = index + 3;
				dotDotCount++;
			} else {
				break;
			}
		}

		// the index of the last character of the base dir part to keep
		int backwardIndex = absBaseDir.length() - 1;

		// chomp end of dir path (if it ends with "\")
		if (absBaseDir.charAt(backwardIndex) == File.separatorChar) {
			// Dropping the trailing separator keeps the joined result from having two separators
			// in a row.
			backwardIndex--;
		}

		while (dotDotCount > 0) {
			// Each ".." removes one trailing component by moving backwardIndex before the previous
			// separator. lastIndexOf with a negative start finds nothing.
			int separatorIndex = absBaseDir.lastIndexOf(File.separator, backwardIndex);
			if (separatorIndex >= 0) {
				dotDotCount--;
				backwardIndex = separatorIndex - 1;
			} else {
				break;
			}
		}

		// There are more ".." than separators in the base. Climbing above the first component
		// (e.g. "c:") is refused, and relPathname comes back with its separators converted.
		if (dotDotCount > 0) {
			return relPathname;
		}

		// Example: base c:\T\P\code with rel ..\..\fcp\foo.csl. Two ".." leave "c:\T", giving
		// "c:\T\fcp\foo.csl".
		absPath.append(absBaseDir.substring(0, backwardIndex + 1));
		absPath.append(File.separatorChar);
		absPath.append(relPathname.substring(forwardIndex));

		return absPath.toString();
	}

	/**
	 * A demo that only prints results; nothing is checked.
	 */
	public static void main(String[] argv)
	{
		String pathname, simpleFilename, baseDirName, absPathname, relPathname;

		pathname = "c:/hello/world/in/the/filename.woof";
		simpleFilename = Filename.getSimpleFilename(pathname);

		System.out.println("pathname = " + pathname);
		System.out.println("simpleFilename = " + simpleFilename);
		System.out.println("root = " + Filename.getFilenameRoot(pathname));
		System.out.println("parent dirpath = " + Filename.getParentDirPath(pathname));
		System.out.println("suffix-replaced name = " + Filename.replaceSuffix(pathname, ".dog"));

		// TEST #1
		System.out.println("Absolute to relative path name test #1:");
		baseDirName = "c:/Vallezo/FastChip/Projects/MyDesign";
		absPathname = "c:/Vallezo/FastChip/Projects/MyDesign/foo.csl";
		relPathname = Filename.absToRelPath(baseDirName, absPathname);
		System.out.println("BaseDir = " + baseDirName);
		System.out.println("Absolute Pathname = " + absPathname);
		System.out.println("Relative Pathname = " + relPathname);

		// TEST #2
		System.out.println("Absolute to relative path name test #2:");
		baseDirName = "c:/Vallezo/FastChip/Projects/MyDesign";
		absPathname = "c:/Vallezo/FastChip/Projects/MyDesign/fcp/foo.csl";
		relPathname = Filename.absToRelPath(baseDirName, absPathname);
		System.out.println("BaseDir = " + baseDirName);
		System.out.println("Absolute Pathname = " + absPathname);
		System.out.println("Relative Pathname = " + relPathname);

		// TEST #3
		System.out.println("Absolute to relative path name test #3:");
		baseDirName = "c:/Vallezo/FastChip/Projects/MyDesign/code";
		absPathname = "c:/Vallezo/FastChip/Projects/MyDesign/fcp/foo.csl";
		relPathname = Filename.absToRelPath(baseDirName, absPathname);
		System.out.println("BaseDir = " + baseDirName);
		System.out.println("Absolute Pathname = " + absPathname);
		System.out.println("Relative Pathname = " + relPathname);
		
		// TEST #4
		System.out.println("Absolute to relative path name test #4:");
		baseDirName = "c:/Vallezo/FastChip/Projects/MyDesign/code";
		absPathname = "c:/Vallezo/foo.csl";
		relPathname = Filename.absToRelPath(baseDirName, absPathname);
		System.out.println("BaseDir = " + baseDirName);
		System.out.println("Absolute Pathname = " + absPathname);
		System.out.println("Relative Pathname = " + relPathname);
		
		// TEST #5
		System.out.println("Absolute to relative path name test #5:");
		baseDirName = "c:/Vallezo/FastChip/Projects/MyDesign/code";
		absPathname = "d:/Vallezo/foo.csl";
		relPathname = Filename.absToRelPath(baseDirName, absPathname);
		System.out.println("BaseDir = " + baseDirName);
		System.out.println("Absolute Pathname = " + absPathname);
		System.out.println("Relative Pathname = " + relPathname);

		System.out.println();

		// TEST #1
		System.out.println("Relative to absolute path name test #1:");
		baseDirName = "c:/Vallezo/FastChip/Projects/MyDesign";
		relPathname = "foo.csl";
		absPathname = Filename.relToAbsPath(baseDirName, relPathname);
		System.out.println("BaseDir = " + baseDirName);
		System.out.println("Relative Pathname = " + relPathname);
		System.out.println("Absolute Pathname = " + absPathname);

		// TEST #2
		System.out.println("Relative to absolute path name test #2:");
		baseDirName = "c:/Vallezo/FastChip/Projects/MyDesign/code";
		relPathname = "../../fcp/foo.csl";
		absPathname = Filename.relToAbsPath(baseDirName, relPathname);
		System.out.println("BaseDir = " + baseDirName);
		System.out.println("Relative Pathname = " + relPathname);
		System.out.println("Absolute Pathname = " + absPathname);
	}

	/**
	 * Returns the index of the last directory separator character in
	 * the specified pathname (either '\' or '/'). 
	 */
	public final static int _getLastSeparatorIndex(String pathname)
	{
		// Stays -1 when there is no separator; getParentDirPathLength relies on that to return 0.
		int lastSeparatorIndex = -1;
		for (int i = 0; i < pathname.length(); i++) {
			char c = pathname.charAt(i);
			if (c == '\\' || c == '/')
				lastSeparatorIndex = i;
		}
		return lastSeparatorIndex;
	}
}
