/*
 * Six operations: four arithmetic ones, logarithm and exponential.
 */
package pl.velrano.iitis.hedgeelleth.math.eptd;

public enum Op {
  PLUS, MINUS, MULT, DIV, LOG, EXP
  
}
