/*
 * A Node holds one Op, which stays null after construction.
 */
package pl.velrano.iitis.hedgeelleth.math.eptd;

public class Node {
  Op op;
  
  
  
}
