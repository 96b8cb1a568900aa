/*
 * Adds nothing to CoordinateChecker, passing both arguments straight to its constructor.
 */
package pl.velrano.iitis.hedgeelleth.math;

public class PositionChecker extends CoordinateChecker {
  public PositionChecker(double relative, double absolute) {
    super(relative, absolute);
  }
}
