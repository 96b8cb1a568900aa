package pl.velrano.iitis.hedgeelleth.math.rng;

public abstract class AbstractDist {
  public abstract double next();

  /**
   * Computes inverse of cumulative probability (cdf). If the value is not possible, 
   * result is undefined;
   */
  public double inverseCumulativePr(double P) {
    // Subclasses that do not override this return NaN.
    return Double.NaN;
  }

  public abstract double getDensity(double x);

  public abstract double getMoment(int k);
  
  public double getMean() {
    return getMoment(1);
  }
  
  public double getVariance() {
    return getMoment(2);
  }

  public double getSkewness() {
    return getMoment(3);
  }
  
  /**
   * This calls getMoment(2) directly, so a subclass that overrides getVariance must also override
   * this.
   */
  public double getSigma() {
    return Math.sqrt(getMoment(2));
  }
}
