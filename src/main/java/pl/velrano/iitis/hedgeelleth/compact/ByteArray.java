package pl.velrano.iitis.hedgeelleth.compact;

import java.util.Arrays;

/**
 * A byte array compared by its contents, so that it can be a HashMap key.
 */
public class ByteArray {

    public final byte[] data;

    public ByteArray(int size) {
        data = new byte[size];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArray && Arrays.equals(data, ((ByteArray) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

}
