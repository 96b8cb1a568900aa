/*
 * Tests that the report printed by HcOutputFiles.reportOutput parses back into the same model type
 * and file list, and that malformed or unreadable input fails with the matching CompilerException
 * code. report captures System.out around the call, and read parses text through a BufferedReader.
 */
package pl.velrano.iitis.hedgeelleth.compiler.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.velrano.iitis.hedgeelleth.compiler.util.exception.CompilerException;

class HcOutputFilesTest {
  static String report(ModelType type, List<String> files) {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      // Relative names are resolved against /base, while absolute ones are kept as given.
      HcOutputFiles.reportOutput(new PWD("/base"), type, files);
    } finally {
      System.setOut(out);
    }
    return buffer.toString();
  }

  static HcOutputFiles read(String text) throws CompilerException {
    return new HcOutputFiles(new BufferedReader(new StringReader(text)));
  }

  @Test
  void reportIsReadBack() throws CompilerException {
    for(ModelType type : ModelType.values()) {
      String text = report(type, List.of("s.java", "p.pctl", "a.nm", "n.nd", "/abs/b.nh",
          "d/../c.tadd", "e.xml", "f.pxml"));
      assertTrue(text.startsWith("#MODEL_TYPE:" + type.getHeader() + "\n"), text);
      // Leading blank and free-text lines must not disturb parsing.
      HcOutputFiles files = read("\nnote\n" + text);
      assertEquals(type, files.modelType);
      // Paths come back normalized and grouped by kind, not in input order; for example
      // d/../c.tadd becomes /base/c.tadd.
      assertEquals(List.of("/base/a.nm", "/abs/b.nh", "/base/c.tadd", "/base/e.xml", "/base/f.pxml",
          "/base/p.pctl", "/base/s.java", "/base/n.nd"), files.getGeneratedFiles());
    }
  }

  @Test
  void badInputThrows() {
    // Repeated STATE, ND or MODEL_TYPE lines, and an unknown model type, all fail with code
    // DUPLICATE.
    for(String text : new String[] {"#STATE:a\n#STATE:b", "#ND:a\n#ND:b",
        "#MODEL_TYPE:mdp\n#MODEL_TYPE:mdp", "#MODEL_TYPE:unknown"}) {
      CompilerException e = assertThrows(CompilerException.class, () -> read(text), text);
      assertEquals(CompilerException.Code.DUPLICATE, e.code);
    }
    Reader failing = new Reader() {
      public int read(char[] buffer, int offset, int length) throws IOException {
        throw new IOException("broken");
      }
      public void close() {}
    };
    CompilerException e = assertThrows(CompilerException.class,
        () -> new HcOutputFiles(new BufferedReader(failing)));
    assertEquals(CompilerException.Code.IO, e.code);
    // Reporting a file of a kind the report does not know throws an unchecked exception.
    assertThrows(RuntimeException.class, () -> report(ModelType.MDP, List.of("a.txt")));
  }
}
