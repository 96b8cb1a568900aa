package pl.velrano.iitis.hedgeelleth.math.matrix;

/**
 * Sparse column sorted matrix
 */
public class CMatrix {
  
}
