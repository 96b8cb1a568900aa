package pl.velrano.iitis.hedgeelleth.compact;

public class ArrayCompact {

    /**
     * Returns how many cells of arraySize bytes fill a chunk of the given number of mebibytes.
     */
    public static int getDefaultChunkSize(int arraySize, int megabytes) {
        return (int) (megabytes * 1024L * 1024L / arraySize);
    }

}
