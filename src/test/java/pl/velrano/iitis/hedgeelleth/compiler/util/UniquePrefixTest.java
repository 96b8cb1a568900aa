/*
 * Tests UniquePrefix's shared counter, which is reset at the start of each test so results do not
 * depend on test order.
 */
package pl.velrano.iitis.hedgeelleth.compiler.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UniquePrefixTest {
  @Test
  void countsUpInHexAndResets() {
    UniquePrefix.reset();
    assertEquals("p", UniquePrefix.get("p"));
    for(int i=1; i<10; i++) {
      assertEquals("p"+i, UniquePrefix.get("p"));
    }
    // Suffixes count in hexadecimal, so pa follows p9.
    assertEquals("pa", UniquePrefix.get("p"));
    UniquePrefix.reset();
    assertEquals("p", UniquePrefix.get("p"));
  }

  @Test
  void skipsTakenNames() {
    UniquePrefix.reset();
    assertEquals("q1", UniquePrefix.get("q1"));
    assertEquals("q", UniquePrefix.get("q"));
    // q1 was already handed out, so the next name avoids it and becomes q11.
    assertEquals("q11", UniquePrefix.get("q"));
  }
}
