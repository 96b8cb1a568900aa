package pl.velrano.iitis.hedgeelleth.math.eptd;

/*
 * Evolutionary programming of the target distributions
 */
public class EPTD {
  
}
