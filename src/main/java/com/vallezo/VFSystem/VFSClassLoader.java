package com.vallezo.VFSystem;

import com.vallezo.Util.CaseInsensitiveMap;
import com.vallezo.Util.FilePropertyProvider;
import com.vallezo.Util.Filename;
import com.vallezo.Util.PropertyProvider;
import com.vallezo.Util.PropertyTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.UIManager;

/**
 * The class loader to be used to load classes and other files from the VFSystem
 */
public class VFSClassLoader extends ClassLoader
{
    //--------------------------------------------

    /**
     * Constuctor
     *
     * @param iPropsFileName   Name of the properties file to be used to prefill the Virtual file system
     *                         that is kept by the classloader.
     * @exception   Exception is thrown if the indicated properties file does not exist.
     */
    public VFSClassLoader(String iPropsFileName) throws Exception {
        // A relative name is resolved against the working directory by the File constructor below.
        this(new File(iPropsFileName));
    }

    //--------------------------------------------

    /**
     * Constuctor
     *
     * @param iPropFileInfo    The properties file to be used to prefill the Virtual file system
     *                         that is kept by the classloader.
     * @exception   Exception is thrown if the indicated properties file does not exist.
     */
    public VFSClassLoader(File iPropFileInfo) throws Exception {
        // The canonical path gives the provider an absolute, resolved name; getCanonicalPath
        // throws IOException if the path cannot be resolved.
        this(new FilePropertyProvider(iPropFileInfo.getCanonicalPath()));
    }

    //--------------------------------------------

    /**
     * Constuctor
     *
     * @param iVFSDirectoryList   The property provider containing the directory list to be used
     *                            to prepopulate the initial Virtual file system
     *                            that is kept by the classloader.
     * @exception   Exception is thrown if the Virtual file system cannot be built.
     */
    public VFSClassLoader(PropertyProvider iVFSDirectoryList) throws Exception {
        // Only the "classLoaderSources" sub-provider feeds the VFS; other entries in the
        // properties file are not used here.
        this(new VFSystem(iVFSDirectoryList.findSubProvider("classLoaderSources")));
    }

    //--------------------------------------------

    /**
     * Constuctor
     *
     * @param iVFSClassFiles   The Vfsystem to be used to find class files.
     * @exception              Exception is thrown if the indicated VFS is null.
     */
    public VFSClassLoader(VFSystem iVFSClassFiles) throws Exception {
        // Failing here lets every later lookup use _classFileSources without a null check.
        if (iVFSClassFiles == null) {
            throw new Exception("Illegal Vfsystem passed to Class loader");
        }

        _classFileSources = iVFSClassFiles;
    }

    //--------------------------------------------

    private VFSystem _classFileSources     = null;
    /**
     * Cache of classes this loader has returned; loadClass checks it before anything else.
     */
    private Map     _loadedClasses         = new CaseInsensitiveMap();


    private static final String _EXT_CLASSFILE = ".class";
    private static final String _VALLEZO_ROOT = "vallezo.root";
    private static final String _COM_VALLEZO = "com.vallezo";
    private static final String _MODULES_VALLEZO = "modules.vallezo";

    //--------------------------------------------

    public static void main(String[] args) throws Exception {
        String propsFileName = "";
        String classToRunName = null;
        ArrayList argList = new ArrayList();

        // Both -props and -runClass need a value, so fewer than two arguments cannot name a class
        // to run.
        if (args.length < 2) {
            usage();
            return;
        }

        // Option names ignore case and each one takes the next argument. Everything else goes, in
        // order, to the launched main; e.g. "-props a.props -runClass x.Main foo" passes {"foo"}.
        for (int ii = 0; ii < args.length; ii++) {
            // An option with no value after it shows the usage, as too few arguments do.
            if ((args[ii].equalsIgnoreCase("-props") || args[ii].equalsIgnoreCase("-runClass")) && ii == args.length - 1) {
                usage();
                return;
            }
            if (args[ii].equalsIgnoreCase("-props")) {
                propsFileName = args[++ii];
            } else if (args[ii].equalsIgnoreCase("-runClass")) {
                classToRunName = args[++ii];
            } else {
                argList.add(args[ii]);
            }
        }

        String[] extArgs = (String[])argList.toArray(new String[argList.size()]);
        File propsFileInfo = new File(propsFileName);

        try {
            VFSClassLoader classLoaderInst = new VFSClassLoader(propsFileInfo);

            // Stored in the Swing defaults under "ClassLoader" so Swing loads look-and-feel UI
            // classes through this loader.
            UIManager.getDefaults().put("ClassLoader",
                                        classLoaderInst);
            // Loaded through this loader so the class can come from vallezo.root or the VFS as
            // well as from the system class path.
            Class classToRun = classLoaderInst.loadClass(classToRunName, true);

            Class[] paramTypes = { String[].class };
            // getDeclaredMethod finds only a main(String[]) declared by the class itself, not an
            // inherited one.
            Method mainMethod = classToRun.getDeclaredMethod("main", paramTypes);
            Object[] mainMethodArgs = { extArgs };

            // The target is null because main is static.
            mainMethod.invoke(null, mainMethodArgs);
        } catch (InvocationTargetException e) {
            // What the launched main threw is passed on, so the launcher fails with it; any other
            // error (no props file, no such class or main) is thrown from here as it is.
            if (e.getCause() instanceof Error) throw (Error)e.getCause();
            throw (Exception)e.getCause();
        }
    }

    //--------------------------------------------

    public static void usage() {
        System.out.println("Options: ");
        System.out.println(" -props: props file name");
        System.out.println(" -runClass: class to run name");
    }

    //--------------------------------------------

    /**
     * Add new resources to the class sources for this classloader. For example if a new property file is given
     * the classloader should know the location of this file in order to load the resources from this file.
     *
     * @param iNewSource    a source file name/e to be added to the VFSClassloader's
     *                      source repository.
     */
    public void addToClassSources(File iNewSource) {
        // A null or nonexistent source is skipped without notice.
        if (iNewSource != null && iNewSource.exists()) {
            PropertyTable srcTable_  =
                new PropertyTable("vfsClassSources", "");

            // The path becomes a key with an empty value, the shape of a source list, so
            // addSources can take it.
            srcTable_.putProperty(iNewSource.getPath(), "");
            _classFileSources.addSources(srcTable_);
        }
    }

    //--------------------------------------------

    public Class loadClass(String iName, boolean iResolve) throws ClassNotFoundException
    {
        // Lookup order: own cache, classes already loaded by this loader, the vallezo.root tree
        // for com.vallezo and modules.vallezo names, the system loader, then the VFS.
        Class  newClass  = null;
        // Dotted and file-style names are both accepted; "a/b/C.class" and "a.b.C" both become
        // "a.b.C".
        String className = extractClassName(iName);

        if ((newClass = (Class)_loadedClasses.get(className)) != null) {
            _loadedClasses.put(className, newClass);
            return newClass;
        }

		if ((newClass = findLoadedClass(className)) != null) {
			_loadedClasses.put(className, newClass);
			return newClass;
		}

        // Case is ignored; com.vallezo must start the name, but modules.vallezo may appear
        // anywhere in it.
        boolean isVallezoClass  = (className.toLowerCase().startsWith(_COM_VALLEZO) ||
                                    (className.toLowerCase().indexOf(_MODULES_VALLEZO) != -1));
        // The loader's own class is kept out of the vallezo.root step and is left to the system
        // loader.
        boolean isVFSClassLoader =
            (isVallezoClass &&
             (className.endsWith("VFSClassLoader") ||
              className.endsWith("VFSClassLoader" + _EXT_CLASSFILE)));

        if (isVallezoClass && !isVFSClassLoader) {
            // Without the vallezo.root system property this step is skipped.
            String vallezoRoot = System.getProperty(_VALLEZO_ROOT);
            if (vallezoRoot != null) {
                // Example: root /opt/t and com.vallezo.X give /opt/t/com/vallezo/X.class; if
                // that is absent, /opt/t/classes/com/vallezo/X.class is tried.
                String classPath = vallezoRoot + File.separatorChar +
                                   className.replace('.', File.separatorChar) +
                                   _EXT_CLASSFILE;

                File classFile = new File(classPath);
                if (!classFile.exists()) {
                    classPath = vallezoRoot + File.separatorChar + "classes" +
                                File.separatorChar + className.replace('.', File.separatorChar) +
                                _EXT_CLASSFILE;
                    classFile = new File(classPath);
                }

                if (classFile.exists()) {
                    byte[] classFileData = new byte[(int)classFile.length()];

                    // Any failure reading or defining the class falls through to the system loader
                    // and the VFS below.
                    try {
                        FileInputStream classFileInp = new FileInputStream(classFile);

                        //Assume Oneshot read
                        classFileInp.read(classFileData, 0, classFileData.length);
                        classFileInp.close();

                        newClass = defineClass(className, classFileData, 0, classFileData.length);
                        _loadedClasses.put(iName, newClass);
                        return newClass;
                    } catch (Throwable th) {
                        // ignore
                    }
                }
            }
        }

        try {
			// findSystemClass throws when the class is absent, so the search then moves on to the
			// VFS.
			if ((newClass = findSystemClass(className)) != null) {
				_loadedClasses.put(className, newClass);
				return newClass;
			}
        } catch (Exception excp) {
            // Ignore
        }

        // Tried first by dotted name, then by path form, e.g. "a.b.C" then "a/b/C.class" with the
        // platform separator.
        VFSFile vfsFile = _classFileSources.find(className);
        if (vfsFile == null) {
            vfsFile = _classFileSources.find(extractClassFileName(iName));
        }

        try {
            if (vfsFile == null) {
                throw new ClassNotFoundException("Could not find class " + iName);
            }

            byte[] classData = vfsFile.getData();
            newClass = defineClass(className, classData, 0, classData.length);
            _loadedClasses.put(iName, newClass);

            // The defined class name must match the requested one, with case ignored.
            if (!newClass.getName().equalsIgnoreCase(className)) {
                throw new ClassNotFoundException("Could not find class " + iName);
            }
        } catch (Throwable th) {
            // Every failure reaches the caller as ClassNotFoundException; other throwables keep
            // only their message.
            if (th instanceof ClassNotFoundException) {
                throw (ClassNotFoundException)th;
            } else {
                throw new ClassNotFoundException("Could not load class " + iName + " because of " + th.getMessage());
            }
        }

        return newClass;
    }

    //--------------------------------------------

    /**  Finds a resource with the specified name on the class path.
      *  The name of a resource is a "/"-separated path name that
      *  identifies the resource. This method differs from standard
      *  functionality in that it does not expect any pathname, it truncates
      *  the path to get only the filename.
     */
    public InputStream getResourceAsStream(String iResourceName) {
        // Both slash kinds become the platform separator so either form works in the steps below.
        String rName = iResourceName.replace('/', File.separatorChar);

        rName = rName.replace('\\', File.separatorChar);

        // Under META-INF dots become underscores, so META-INF/MANIFEST.MF is looked up as
        // MANIFEST_MF.
        if (rName.startsWith("META-INF")) {
            rName = rName.replace('.', '_');
        }

        // A name without a separator is taken as dotted, e.g. "a.b.c" becomes a path whose last
        // part, c, is the key.
        if (rName.indexOf(File.separatorChar) == -1) {
            rName = iResourceName.replace('.', File.separatorChar);
        }

        rName = Filename.getSimpleFilename(rName);

        // Only the simple name is searched, so same-named resources in different directories are
        // not told apart.
        VFSFile vfsFile = _classFileSources.find(rName);

        if (vfsFile != null) {
            return new ByteArrayInputStream(vfsFile.getData());
        } else {
            // When the VFS has no match, the standard lookup is used with the original name.
            return super.getResourceAsStream(iResourceName);
        }
    }

    //--------------------------------------------

    private String extractClassFileName(String iFullClassName) {
        // Example: "a.b.C.class" and "a.b.C" both give "a/b/C.class" on a platform using '/'.
        String className = iFullClassName;
        int    length    = iFullClassName.length();
        boolean endClass = iFullClassName.endsWith(_EXT_CLASSFILE);

        if (endClass) {
            className = iFullClassName.substring(0, length - _EXT_CLASSFILE.length());
        }
        className = className.replace('.', File.separatorChar);

        return (className + _EXT_CLASSFILE);
    }

    //--------------------------------------------

    private String extractClassName(String iFullClassName) {
        // Strips one trailing ".class" and turns both slash kinds into dots.
        String className = iFullClassName;
        int    length    = iFullClassName.length();
        boolean endClass = iFullClassName.endsWith(_EXT_CLASSFILE);

        if (endClass) {
            className = iFullClassName.substring(0, length - _EXT_CLASSFILE.length());
        }
        className = className.replace('/', '.');
        className = className.replace('\\', '.');

        return (className);
    }

    //--------------------------------------------

    private String extractOnlyClassName(final String iFullClassName) {
        final int    length_    = iFullClassName.length();
        final boolean endClass_ = iFullClassName.endsWith(_EXT_CLASSFILE);

        int index_ = 0;
        if (endClass_) {
            index_ = iFullClassName.substring(0, length_ - _EXT_CLASSFILE.length()).lastIndexOf('.');
        } else {
            index_ = iFullClassName.lastIndexOf('.') + 1;
        }

        if (index_ == -1) {
            return (iFullClassName);
        } else {
            return (iFullClassName.substring(index_, length_) + (endClass_ ? "" : _EXT_CLASSFILE));
        }
    }
}
