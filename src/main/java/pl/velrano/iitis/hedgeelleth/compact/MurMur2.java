package pl.velrano.iitis.hedgeelleth.compact;

import org.apache.commons.codec.digest.MurmurHash2;

public class MurMur2 {

    /**
     * The 32-bit MurmurHash2 of the whole array.
     */
    public static int hash(byte[] key, int seed) {
        return MurmurHash2.hash32(key, key.length, seed);
    }

}
