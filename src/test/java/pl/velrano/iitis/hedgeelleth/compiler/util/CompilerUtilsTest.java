/*
 * Tests CompilerUtils' helpers for files, paths, indentation, logging, escaping and number
 * conversion, comparing each result with an exact expected value. Most filesystem checks write
 * into a JUnit temporary directory. expandFiles instead uses a folder under target, relative to
 * the working directory, which it deletes first so that leftovers from an earlier run cannot
 * change the listing.
 */
package pl.velrano.iitis.hedgeelleth.compiler.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompilerUtilsTest {
  /**
   * JUnit creates this directory fresh for each test and removes it afterwards.
   */
  @TempDir
  Path dir;

  @Test
  void getAllFilesAndDelete() throws IOException {
    Files.createDirectories(dir.resolve("sub/deeper"));
    for(String name : new String[] {"a.nm", "sub/b.nm", "sub/deeper/c.nm", "sub/d.pctl"}) {
      Files.writeString(dir.resolve(name), name);
    }
    // getAllFiles descends into subdirectories at any depth and returns paths built on dir; the
    // result is sorted because its order is not what is tested.
    List<String> found = CompilerUtils.getAllFiles(dir.toFile(), Pattern.compile(".*\\.nm"));
    Collections.sort(found);
    assertEquals(List.of(dir + "/a.nm", dir + "/sub/b.nm", dir + "/sub/deeper/c.nm"), found);
    // Both a missing directory and a regular file given as the root throw IOException.
    assertThrows(IOException.class, () -> CompilerUtils.getAllFiles(dir.resolve("none").toFile(),
        Pattern.compile(".*")));
    assertThrows(IOException.class, () -> CompilerUtils.getAllFiles(dir.resolve("a.nm").toFile(),
        Pattern.compile(".*")));

    // Deletes a directory that still holds files and a subdirectory, returning true.
    assertTrue(CompilerUtils.deleteDirectoryRecursively(dir.resolve("sub").toFile()));
    assertFalse(Files.exists(dir.resolve("sub")));
  }

  @Test
  void expandFiles() throws IOException {
    File folder = new File("target/expand-test");
    CompilerUtils.deleteDirectoryRecursively(folder);
    new File(folder, "sub").mkdirs();
    for(String name : new String[] {"a.nm", "sub/b.nm", "c.pctl"}) {
      CompilerUtils.save(new File(folder, name).getPath(), "");
    }
    // The ** pattern matches at any depth, while a pattern that matches nothing comes back as
    // written instead of being dropped.
    assertEquals(List.of("target/expand-test/a.nm", "target/expand-test/sub/b.nm",
        "target/expand-test/none*.nm"), CompilerUtils.expandFiles(List.of("target/expand-test/**.nm",
        "target/expand-test/none*.nm")));
  }

  @Test
  void fileNames() {
    // The count is how many trailing dot-separated parts make up the extension; asking for more
    // parts than exist, or for zero, gives an empty string.
    assertEquals("gz", CompilerUtils.getFileNameExtension("a.tar.gz", 1));
    assertEquals("tar.gz", CompilerUtils.getFileNameExtension("a.tar.gz", 2));
    assertEquals("", CompilerUtils.getFileNameExtension("a.gz", 2));
    assertEquals("", CompilerUtils.getFileNameExtension("a.gz", 0));
    assertEquals("z.nm", CompilerUtils.getFileNameFromPath("/x/y/z.nm"));
    assertEquals("z.nm", CompilerUtils.getFileNameFromPath("z.nm"));
    assertEquals("d/b.pctl", CompilerUtils.replaceExtension("d/b.nm", "pctl"));
    // A null extension strips the existing one, and a name without an extension gains one.
    assertEquals("b", CompilerUtils.replaceExtension("b.nm", null));
    assertEquals("b.nm", CompilerUtils.replaceExtension("b", "nm"));
  }

  @Test
  void indents() {
    // Level 2 prefixes each line, empty ones included, with four spaces and ends every line with a
    // newline; empty input stays empty.
    assertEquals("    a\n    \n    b\n", CompilerUtils.indent(2, "a\n\nb"));
    assertEquals("", CompilerUtils.indent(2, ""));
    // Lines after the first are re-indented to one two-space unit, with one extra space before the
    // * of a block comment.
    assertEquals("/**\n   * x\n   */",
        CompilerUtils.correctCommentIndent(1, null, "/**\n        * x\n  */", "  "));
    assertEquals("// x\n  // y", CompilerUtils.correctCommentIndent(1, null, "// x\n    // y", "  "));
  }

  @Test
  void log() {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // System.out is swapped for a buffer and restored in finally, so a failing call cannot leave
    // output redirected.
    System.setOut(new PrintStream(buffer, true));
    try {
      CompilerUtils.log("P", 1, "");
      CompilerUtils.log("P", 1, "a\n");
    } finally {
      System.setOut(out);
    }
    assertEquals("P   a\nP   \n", buffer.toString());
  }

  @Test
  void escapes() {
    assertEquals("a\\\"\\n\\t\\'\\u00e9\\\\", CompilerUtils.addEscapes("a\"\n\t'\u00e9\0\\"));
    List<Integer> map = new ArrayList<>();
    // With false, the double quote and backslash are escaped but not the apostrophe; map gives
    // each output character's source index, so the two characters of the escaped quote both map to
    // 1.
    assertEquals("a\\\"b'\\\\", CompilerUtils.escapeQuotesSlashes("a\"b'\\", false, map));
    assertEquals(List.of(0, 1, 1, 2, 3, 4, 4), map);
    // With true, the apostrophe is escaped and the quote is left alone; map is refilled rather
    // than appended to, ending at five entries.
    assertEquals("a\"b\\'", CompilerUtils.escapeQuotesSlashes("a\"b'", true, map));
    assertEquals(List.of(0, 1, 2, 3, 3), map);
  }

  @Test
  void saveAndRead() throws IOException {
    String file = dir.resolve("f.txt").toString();
    CompilerUtils.save(file, "x\ny\n");
    assertEquals("x\ny\n", CompilerUtils.readFile(new File(file)));
    // Saving an empty string truncates the earlier content.
    CompilerUtils.save(file, "");
    assertEquals("", CompilerUtils.readFile(new File(file)));
    assertThrows(IOException.class, () -> CompilerUtils.readResourceFile(CompilerUtils.class, "missing.txt"));
  }

  @Test
  void toInt() {
    assertEquals(-5, CompilerUtils.toInt(-5L));
    // A long outside int range throws rather than wrapping.
    assertThrows(RuntimeException.class, () -> CompilerUtils.toInt(Integer.MAX_VALUE + 1L));
  }
}
