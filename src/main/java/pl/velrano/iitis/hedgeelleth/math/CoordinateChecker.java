/*
 * Keeps a relative and an absolute value, both set once in the constructor and never changed.
 */
package pl.velrano.iitis.hedgeelleth.math;

public class CoordinateChecker {
  final double relative;
  final double absolute;

  public CoordinateChecker(double relative, double absolute) {
    this.relative = relative;
    this.absolute = absolute;
  }
}
