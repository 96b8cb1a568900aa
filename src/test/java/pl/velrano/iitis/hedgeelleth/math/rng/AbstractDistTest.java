package pl.velrano.iitis.hedgeelleth.math.rng;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AbstractDistTest {
  /**
   * Moment k is 10 * k + 6, so each derived value shows which moment it came from.
   */
  static class Moments extends AbstractDist {
    public double next() { return 0; }
    public double getDensity(double x) { return 0; }
    public double getMoment(int k) { return 10 * k + 6; }
  }

  @Test
  void derivedFromMoments() {
    AbstractDist dist = new Moments();
    assertEquals(16, dist.getMean());
    assertEquals(26, dist.getVariance());
    assertEquals(36, dist.getSkewness());
    assertEquals(Math.sqrt(26), dist.getSigma());
    assertTrue(Double.isNaN(dist.inverseCumulativePr(0.5)));
  }
}
