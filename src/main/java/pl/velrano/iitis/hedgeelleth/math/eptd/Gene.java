/*
 * A Gene keeps its Genotype and sizes the zero-filled activeMin and activeMax arrays to that
 * genotype's dim; targets stays null.
 */
package pl.velrano.iitis.hedgeelleth.math.eptd;

import java.util.List;

public class Gene {
  Genotype gt;
  
  /**
   * mask of used variables (1) and those fixed (0)
   */
  int[] activeMin, activeMax;
  
  List<Target> targets;
  
  public Gene(Genotype gt) {
    this.gt = gt;
    initActive();
  }

  private void initActive() {
    activeMin = new int[gt.dim];
    activeMax = new int[gt.dim];
  }
}
