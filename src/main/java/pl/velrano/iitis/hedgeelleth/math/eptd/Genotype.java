/*
 * Holds a fixed dimension, set once, and starts with an empty gene list.
 */
package pl.velrano.iitis.hedgeelleth.math.eptd;

import java.util.ArrayList;
import java.util.List;

public class Genotype {
  final public int dim;
 
  List<Gene> genes;
  
  public Genotype(int dim) {
    this.dim = dim;
    
    genes = new ArrayList<Gene>();
  }
}
