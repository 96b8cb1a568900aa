/*
 * Carries a source position and a failure code, duplicate or I/O, alongside the message of a
 * checked exception.
 */
package pl.velrano.iitis.hedgeelleth.compiler.util.exception;

import pl.velrano.iitis.hedgeelleth.compiler.util.stream.StreamPos;

public class CompilerException extends Exception {
  public enum Code {
    DUPLICATE, IO
  }

  final public StreamPos pos;
  final public Code code;

  public CompilerException(StreamPos pos, Code code, String message) {
    super(message);
    this.pos = pos;
    this.code = code;
  }
}
