package pl.velrano.iitis.hedgeelleth.compiler.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The counters are static, so all callers share them until reset.
 */
public class UniquePrefix {
  static Map<String, Integer> occurences = new HashMap<>();

  public static void reset() {
    occurences.clear();
  }

  /**
   * Repeated requests give prefix, prefix1, … with a hex counter, so the eleventh gives prefix
   * followed by "a".
   */
  public static String get(String prefix) {
    Integer num = occurences.get(prefix);
    if(num==null) {
      num = 0;
    }
    occurences.put(prefix, num+1);
    if(num==0) {
      return prefix;
    } else
      // the suffixed name may itself be taken, so check it again
      return get(prefix+Integer.toHexString(num));
  }
}
