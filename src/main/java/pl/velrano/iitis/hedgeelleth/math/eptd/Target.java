/*
 * Makes one null Node slot per genotype dimension, plus one rate Node.
 */
package pl.velrano.iitis.hedgeelleth.math.eptd;

public class Target {
  
  Node[] target;
  Node rate;
  
  public  Target(Genotype gt) {
    target = new Node[gt.dim];
    rate = new Node();
  }
}
