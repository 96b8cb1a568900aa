/*
 * Computes binomial coefficients, lists the exponent vectors of all monomials in numVar variables
 * up to total degree order, and bends [0,1] onto itself along S-shaped curves.
 * findMultivariatePolyPowers sizes its result with binomial; main prints soft for five S values.
 */
package pl.velrano.iitis.hedgeelleth.math;

import java.util.Arrays;

public class MathUtil {
  public static int binomial(int n, int k) {
    // Uses symmetry C(n,k)=C(n,n-k) to shorten the loop; each division is exact, so binomial(5,3)
    // runs k=2: 5, then 5*4/2=10.
    if (k>n-k)
      k=n-k;
    long b=1;
    for (int i=1, m=n; i<=k; i++, m--)
        b=b*m/i;
    if (b > Integer.MAX_VALUE)
      throw new RuntimeException("does not fit in integer");
    return (int)b;
  }
  
  /**
   * order - max order of monomials
   * numVar - number of vars
   */
  public static int[][] findMultivariatePolyPowers(int order, int numVar) {
    int numCoeff=binomial(order + numVar, order);
    int[][] coeff=new int[numCoeff][];
    int coeffCount = 0;
    int counter[]=new int[numVar];
    
    int N = (int)Math.round(Math.pow(1 + order, numVar));
    // Steps an odometer over all (order+1)^numVar vectors, first position fastest, keeping sums at
    // most order: order 2, two variables gives [0,0],[1,0],[2,0],[0,1],[1,1],[0,2].
    for (int i=0; i<N; i++) {

      int sum = 0;
      for (int pos = 0; pos<numVar; pos++)
        sum += counter[pos];
      
      if (sum <= order) {
        coeff[coeffCount++] = Arrays.copyOf(counter, counter.length);
      }

      for (int pos = 0; pos<numVar; pos++) {
        if (++counter[pos] > order)
          counter[pos] = 0;
        else
          break;
      }
    }
    
    if (coeffCount != numCoeff)
      throw new RuntimeException("unexpected");
    
    return coeff;
  }
  
  public static double tanhr(double x) {
    return 0.5 * Math.log((1 + Math.abs(x))/(1-Math.abs(x))) * Math.signum(x);
  }

  /**
   * S=0 is identity; positive S uses tanh, negative S its inverse tanhr, both sending 0 to 0 and 1
   * to 1.
   */
  public static double soft(double x, double S) {
    if (S == 0)
      return x;
    
    if (S>0)
      return (Math.tanh(S*(2*x-1)) - Math.tanh(-S))/(2* Math.tanh(S));
    
    S *= -1;
    return (tanhr(Math.tanh(S) * (2*x-1)) + S)/(2*S);
  }
  
  public static void main(String[] args) {
    for (double x = 0; x <= 1.0001; x+=0.01)
      System.out.println(x + "\t" + soft(x, -3) + "\t" + soft(x, -1.5)
          + "\t" + + soft(x, 0)
          + "\t" + + soft(x, 1.5)
          + "\t" + + soft(x, 3)
          );
  }
}
