/*
 * Tests MathUtil's binomial coefficient, its enumeration of multivariate polynomial exponent
 * vectors, the soft curve, the inverse of tanh, and the table its main prints.
 */
package pl.velrano.iitis.hedgeelleth.math;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MathUtilTest {
  @Test
  void binomial() {
    assertEquals(10, MathUtil.binomial(5, 2));
    assertEquals(1, MathUtil.binomial(7, 0));
    assertEquals(1, MathUtil.binomial(7, 7));
    // C(30,15) = 155117520 fits in an int, whereas C(40,20) = 137846528820 exceeds int range, and
    // that call throws.
    assertEquals(155117520, MathUtil.binomial(30, 15));
    assertThrows(RuntimeException.class, () -> MathUtil.binomial(40, 20));
  }

  /**
   * Each vector has one exponent per variable and a total degree of at most order; the distinct
   * count is C(order + numVar, numVar), for example C(4,2) = 6 and C(6,3) = 20.
   */
  static void assertPowers(int order, int numVar, int count) {
    int[][] powers = MathUtil.findMultivariatePolyPowers(order, numVar);
    Set<String> distinct = new HashSet<>();
    for(int[] p : powers) {
      assertEquals(numVar, p.length);
      assertTrue(Arrays.stream(p).sum() <= order);
      distinct.add(Arrays.toString(p));
    }
    assertEquals(count, distinct.size());
  }

  @Test
  void polyPowers() {
    assertPowers(2, 2, 6);
    assertPowers(3, 3, 20);
  }

  @Test
  void softAndTanhr() {
    for(double s : new double[] {-3, -1.5, 0, 1.5, 3}) {
      // For every s, soft fixes 0 and 1 and must rise strictly across [0, 1] in steps of 0.01.
      assertEquals(0, MathUtil.soft(0, s), 1e-12);
      assertEquals(1, MathUtil.soft(1, s), 1e-12);
      for(double x = 0; x < 0.99; x += 0.01) {
        assertTrue(MathUtil.soft(x + 0.01, s) > MathUtil.soft(x, s), "S " + s + " x " + x);
      }
    }
    for(double x : new double[] {-2, -0.5, 0, 0.7, 2}) {
      // tanhr must undo Math.tanh to within 1e-9 over negative, zero and positive inputs.
      assertEquals(x, MathUtil.tanhr(Math.tanh(x)), 1e-9);
    }
  }

  @Test
  void mainPrintsTable() {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Output is captured and System.out restored in finally, so the printed table can be split
    // into lines and fields.
    System.setOut(new PrintStream(buffer, true));
    try {
      MathUtil.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String[] lines = buffer.toString().split("\n");
    assertEquals(101, lines.length);
    assertEquals(6, lines[50].split("\t").length);
  }
}
