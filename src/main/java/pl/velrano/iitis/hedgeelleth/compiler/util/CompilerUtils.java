/*
 * Static helpers shared by the compiler for finding and glob-expanding files, splitting paths and
 * extensions, indenting and escaping text, reading and writing whole files, and narrowing long to
 * int with a range check. Every Scanner is made by the newScanner overloads, which set Locale.ROOT
 * so parsing does not depend on the platform's default locale. readFile and readResourceFile both
 * end in readStream, and the two save overloads check for write errors in the same way. The class
 * holds no state, and its private constructor keeps it from being instantiated.
 */
package pl.velrano.iitis.hedgeelleth.compiler.util;

import com.esotericsoftware.wildcard.Paths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.velrano.iitis.hedgeelleth.compiler.util.exception.ParseException;
import pl.velrano.iitis.hedgeelleth.compiler.util.stream.StreamPos;

public class CompilerUtils {
  private CompilerUtils() {}

  public static void checkSymbolName(StreamPos pos, String name, boolean constant) throws ParseException {
  }

  /**
   * Walks the tree depth first, recursing into each subdirectory and matching only the bare file
   * name, not the path, against the whole pattern; results are absolute paths, in the order
   * listFiles returns them.
   */
  public static List<String> getAllFiles(File directory, Pattern pattern) throws IOException {
    List<String> list = new LinkedList<>();

    if(!directory.exists()) {
      throw new IOException("file "+directory+" not found");
    }
    if(!directory.isDirectory()) {
      throw new IOException(directory+" is not a directory");
    }

    File [] files = directory.listFiles();
    
    for(int i=0; i<files.length; i++) {
      File sub = files[i];
      if(sub.isDirectory()) {
        list.addAll(getAllFiles(sub, pattern));
      } else {
        String name = sub.getName();
        Matcher m = pattern.matcher(name);
        if(m.matches()) {
          list.add(sub.getAbsolutePath());
        }
      }
    }
    return list;
  }

  /**
   * Strips up to numParts trailing dot-separated parts and returns what follows the last cut: for
   * "a.tar.gz" with 2, the cuts are at 5 and then 1, giving "tar.gz". If fewer dots exist than
   * numParts, or numParts is 0, the result is "", e.g. "x.gz" with 2.
   */
  public static String getFileNameExtension(String fileName, int numParts) {
    int pos = -1;
    String s = fileName;
    for(; numParts>0; numParts--) {
      pos = s.lastIndexOf('.');
      if(pos==-1) {
        break;
      }
      s = s.substring(0, pos);
    }
    if(pos!=-1) {
      return fileName.substring(pos+1);
    }
    return "";
  }

  /**
   * Children are deleted before their parent because File.delete fails on a non-empty directory.
   * The first failure stops the walk and returns false, leaving the rest in place; a plain file
   * skips the loop and is deleted directly.
   */
  public static boolean deleteDirectoryRecursively(File dir) {
  
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
          boolean success = deleteDirectoryRecursively(new File(dir, children[i]));
          if (!success) {
              return false;
          }
      }
    }

    return dir.delete();
  }

  /**
   * Each entry is glob-expanded relative to the working directory; an entry with no matches is
   * kept as written instead of vanishing, so a later open reports the name.
   */
  public static List<String> expandFiles(List<String> in) {
    List<String> out = new LinkedList<>();
    for(String path : in) {
      Paths paths = new Paths();
      paths.glob(".", new String [] {path});
      List<String> expanded = paths.getPaths();
      if(expanded.isEmpty()) {
        out.add(path);
      } else {
        out.addAll(expanded);
      }
    }
    return out;
  }

  public static String getFileNameFromPath(String path) {
    String n;
    // Only the platform separator splits the path, so on Unix a backslash stays part of the name.
    int pos = path.lastIndexOf(File.separatorChar);
    if(pos==-1) {
      n = path;
    } else {
      n = path.substring(pos+1);
    }
    return n;
  }

  /**
   * Prefixes each line of s with indentLevel copies of indent and ends each line with a newline;
   * an empty s gives "". For example level 2, indent "  " and "a\nb" give "    a\n    b\n".
   */
  public static String indent(int indentLevel, String s, String indent) {
    String indentString = "";
    for(int i=0; i<indentLevel; i++) {
      indentString = indentString+indent;
    }
    String out = "";
    if(s.length()!=0 && s.charAt(s.length()-1)!='\n') s+= "\n";
    Scanner sc = newScanner(s).useDelimiter("\\n");
    while(sc.hasNext()) {
      out+= indentString;
      out+= sc.next();
      out+= "\n";
    }
    return out;
  }

  public static String indent(int indentLevel, String s) {
    return indent(indentLevel, s, "  ");
  }

  /**
   * Re-indents a multi-line comment to indentLevel. The first line is kept as written; each later
   * line loses its leading whitespace and gets the indent string, and the closing trim removes the
   * first line's leading whitespace and the final newline.
   */
  public static String correctCommentIndent(int indentLevel, String indentAsteriskMiscSpace, String comment, String indent) {
    String indentString = "";
    boolean asterisk = comment.startsWith("/*");
    if(asterisk) {
      if(indentAsteriskMiscSpace==null) {
        // Block comments get one extra space when none is given, so later lines starting with *
        // sit under the first line's asterisk.
        indentAsteriskMiscSpace = " ";
      }
      indentString = indentAsteriskMiscSpace;
    } else {
      indentString = "";
    }
    for(int i=0; i<indentLevel; i++) {
      indentString = indentString+indent;
    }
    String out = "";
    Scanner sc = newScanner(comment);
    while(sc.hasNextLine()) {
      String line = sc.nextLine();
      int pos = 0;
      while(pos<line.length() && Character.isWhitespace(line.charAt(pos))) {
        pos++;
      }
      if(!out.isEmpty()) {
        line = indentString+ line.substring(pos);
      }
      out+= line + "\n";
    }
    return out.trim();
  }

  /**
   * Prints each line of s on its own output line, preceded by prefix, a space and two spaces per
   * indent level.
   */
  public static void log(String prefix, int indentLevel, String s) {
    if(s.endsWith("\n")) s+= "\n";
    Scanner sc = newScanner(s).useDelimiter("\\n");
    while(sc.hasNext()) {
      System.out.print(prefix+" ");
      for(int i=0; i<indentLevel;i++) {
        System.out.print("  ");
      }
      System.out.println(sc.next());
      
    }
  }

  /**
   * Turns control characters, quotes and backslashes into Java escape sequences and keeps
   * printable ASCII (space to ~) as is.
   */
  public static String addEscapes(String in) {
    StringBuilder out = new StringBuilder();
    for(int i=0; i<in.length(); i++) {
      switch(in.charAt(i)) {
        case '\b' : { out.append("\\b"); break; }
        case '\t' : { out.append("\\t"); break; }
        case '\n' : { out.append("\\n"); break; }
        case '\f' : { out.append("\\f"); break; }
        case '\r' : { out.append("\\r"); break; }
        case '"' : { out.append("\\\""); break; }
        case '\'' : { out.append("\\'"); break; }
        case '\\' : { out.append("\\\\"); break; }
        // NUL characters are dropped, not escaped.
        case '\0' : { break; }
        default :  {
          char ch;
          if((ch = in.charAt(i)) >= ' ' && ch <= '~') {
            out.append(ch);
          } else {
            String s = "0000" + Integer.toString(ch, 16);
            out.append("\\u" + s.substring(s.length() - 4, s.length()));
          }
        }
      }
    }
    return out.toString();
  }

  /**
   * Escapes backslashes and only the quote kind chosen by single. If map is given, it is refilled
   * with the source index of every output character: a"b with single false gives a\"b and map [0,
   * 1, 1, 2].
   */
  public static String escapeQuotesSlashes(String in, boolean single, List<Integer> map) {
    if(map!=null) map.clear();
    StringBuilder out = new StringBuilder();
    for(int i=0; i<in.length(); i++) {
      char c = in.charAt(i);
      String tC;
      switch(c) {
          case '"' : { if(!single) tC = "\\\""; else tC = ""+c; break; }
          case '\'' : { if(single) tC = "\\'"; else tC = ""+c; break; }
          case '\\' : { tC = "\\\\"; break; }
          default : { tC = ""+c;}
      }
      out.append(tC);
      if(map!=null) {
        for(int j=0; j<tC.length(); j++) {
          map.add(i);
        }
      }
    }
    return out.toString();
  }

  public static Scanner newScanner(InputStream in) {
    return new Scanner(in).useLocale(Locale.ROOT);
  }

  public static Scanner newScanner(File file) throws IOException {
    return new Scanner(file).useLocale(Locale.ROOT);
  }

  public static Scanner newScanner(String s) {
    return new Scanner(s).useLocale(Locale.ROOT);
  }

  public static String readStream(InputStream in) throws IOException {
    // The \A delimiter matches only at the start of input, so the single token is the whole
    // stream; an empty stream gives "". Closing the scanner also closes the stream.
    try (Scanner sc = newScanner(in).useDelimiter("\\A")) {
      String out;
      if(sc.hasNext()) {
        out = sc.next();
      } else {
        out = "";
      }
      return out;
    }
  }

  public static String readFile(File in) throws IOException {
    InputStream s = new FileInputStream(in);
    return readStream(s);
  }

  public static String readResourceFile(Class clazz, String name) throws IOException {
    // getResourceAsStream returns null for a missing resource instead of throwing, so that case
    // becomes an IOException here.
    InputStream in = clazz.getResourceAsStream(name);
    if(in==null) {
      throw new IOException("resource not found: "+name);
    }
    return readStream(in);
  }

  /**
   * Replaces whatever follows the last dot, e.g. "a.b.c" with "x" gives "a.b.x"; a name with no
   * dot gets the extension appended, and a null extension strips it.
   */
  public static String replaceExtension(String fileName, String newExtension) {
    int pos = fileName.lastIndexOf(".");
    if(pos == -1) {
      pos = fileName.length();
    }
    return fileName.substring(0, pos)+(newExtension != null ? "."+newExtension : "");
  }

  /**
   * PrintWriter does not throw on write errors, so checkError, which also flushes, is what
   * surfaces a failure; closing the writer also closes outStream.
   */
  public static void save(OutputStream outStream, String text) throws IOException {
    try(PrintWriter out = new PrintWriter(outStream)) {
      out.print(text);
      if(out.checkError()) {
        throw new IOException("could not save file `"+outStream+"'");
      }
    }
  }
  
  /**
   * The PrintWriter constructor creates or truncates the file and throws FileNotFoundException, an
   * IOException, if it cannot be opened.
   */
  public static void save(String outFileName, String text) throws IOException {
    try(PrintWriter out = new PrintWriter(outFileName)) {
      out.print(text);
      if(out.checkError()) {
        throw new IOException("could not save file `"+outFileName+"'");
      }
    }
  }

  /**
   * Casts only when l fits in 32 bits, so an out-of-range value throws instead of wrapping
   * silently.
   */
  public static int toInt(long l) {
    if(l>=Integer.MIN_VALUE && l<=Integer.MAX_VALUE) return (int)l;
    throw new RuntimeException("value outside the range of a 32--bit integer: "+l);
  }
}
