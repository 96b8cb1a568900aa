/*
 * Holds a working directory as a string and resolves or relativizes paths against it instead of
 * the process directory. With a null directory, getFile leaves names unchanged and getRelativePath
 * falls back to user.dir.
 */
package pl.velrano.iitis.hedgeelleth.compiler.util;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PWD {
  String directory;

  public PWD() {
    directory = System.getProperty("user.dir");
  }

  public PWD(String directory) {
    this.directory = directory;
  }

  public PWD(PWD source) {
    this(source.directory);
  }

  public void appendPath(String s) {
    // A separator is added unless s already starts with one or with a drive prefix such as C:,
    // then s is appended as text.
    if(s.charAt(0)!=File.separatorChar && !(s.length()>=2 && s.charAt(1)==':')) {
      s = File.separatorChar+s;
    }
    directory= directory+s;
  }

  public File getFile(String fileName) {
    if(directory!=null && !new File(fileName).isAbsolute()) {
      return new File(Paths.get(directory, fileName).normalize().toString());
    }
    return new File(fileName);
  }

  public static String getRelativePath(String basePath, String targetPath) {
    Path pathAbsolute = Paths.get(targetPath);
    Path pathBase = Paths.get(basePath);
    Path pathRelative;
    
    // A bare file name is returned as is. Otherwise the target is relativized, e.g. base /a and
    // target /a/b/c give b/c; an IllegalArgumentException, such as from mixing absolute and
    // relative paths, falls back to the target, and an empty result becomes ".".
    if(pathAbsolute.getFileName().toString().equals(targetPath)) {
      pathRelative = pathAbsolute;
    } else {
      try {
        pathRelative = pathBase.relativize(pathAbsolute);
      } catch(java.lang.IllegalArgumentException e) {
        pathRelative = pathAbsolute;
      }
       
    }
    String s = pathRelative.toString();
    if(s.isEmpty()) s = ".";
    return s;
  }

  public String getRelativePath(String targetPath) {
    String s = directory;
    if(s==null) {
      s = System.getProperty("user.dir");
    }
    return getRelativePath(s, targetPath);
  }
  @Override
  public String toString() {
    if(directory==null) return "";
    return directory;
  }
}
