package pl.velrano.iitis.hedgeelleth.compiler.util;

/**
 * PRISM's model kinds, each with the keyword that opens a model of that kind.
 */
public enum ModelType {
  DTMC("dtmc"),
  CTMC("ctmc"),
  MDP("mdp"),
  PTA("pta");

  final String header;

  ModelType(String header) {
    this.header = header;
  }

  public String getHeader() {
    return header;
  }

  /**
   * Returns null when no kind has this header.
   */
  public static ModelType getType(String header) {
    for(ModelType t : values()) {
      if(t.header.equals(header)) {
        return t;
      }
    }
    return null;
  }
}
