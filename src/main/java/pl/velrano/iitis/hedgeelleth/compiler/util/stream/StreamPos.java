package pl.velrano.iitis.hedgeelleth.compiler.util.stream;

/**
 * A position in a source stream.
 */
public class StreamPos {
}
