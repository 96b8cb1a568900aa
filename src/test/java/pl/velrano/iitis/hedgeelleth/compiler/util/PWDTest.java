/*
 * Tests how PWD resolves and normalizes paths against a base, appends segments, and computes
 * relative paths.
 */
package pl.velrano.iitis.hedgeelleth.compiler.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

class PWDTest {
  @Test
  void getFileAndAppendPath() {
    PWD pwd = new PWD("/base");
    assertEquals(new File("/base/a/c.nm"), pwd.getFile("a/./b/../c.nm"));
    assertEquals(new File("/abs/x.nm"), pwd.getFile("/abs/x.nm"));
    pwd.appendPath("sub");
    // A segment with a leading slash still extends the path instead of replacing it.
    pwd.appendPath("/more");
    assertEquals("/base/sub/more", pwd.toString());
  }

  @Test
  void getRelativePath() {
    assertEquals("c/d.nm", new PWD("/a/b").getRelativePath("/a/b/c/d.nm"));
    assertEquals("../x", PWD.getRelativePath("/a/b", "/a/x"));
    assertEquals(".", PWD.getRelativePath("/a/b", "/a/b"));
    // Inputs that are already relative come back unchanged.
    assertEquals("x.nm", PWD.getRelativePath("/a/b", "x.nm"));
    assertEquals("c/d.nm", PWD.getRelativePath("/a/b", "c/d.nm"));
  }
}
