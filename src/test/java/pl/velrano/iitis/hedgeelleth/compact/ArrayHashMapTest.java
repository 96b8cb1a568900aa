/*
 * Checks ArrayHashMap against java.util.HashMap under random puts, gets and removes, then checks
 * the duplicate-put modes, that cached and uncached maps answer alike, and the statistics text.
 * Keys and values are byte arrays whose fixed lengths are the first two constructor arguments. The
 * expected maps key on ByteBuffer because it compares contents, where a byte[] key would compare
 * identity.
 */
package pl.velrano.iitis.hedgeelleth.compact;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ArrayHashMapTest {

    /**
     * Keys from a small space, with negative bytes and the all-zero key, so that puts, gets and
     * removes often meet keys that are stored.
     */
    static byte[] randomKey(Random random) {
        // About one key in fifty is the all-zero key, so that case comes up again and again.
        if (random.nextInt(50) == 0)
            return new byte[3];
        // The key space is 256 * 16 * 2 = 8192 values, small enough that 6000 steps often repeat
        // keys.
        return new byte[]{(byte) random.nextInt(), (byte) (random.nextInt(16) - 8), (byte) random.nextInt(2)};
    }

    /**
     * Asserts that get reports presence exactly when the HashMap holds the key, and that it then
     * fills value with the stored bytes; value has two bytes to match the values put in the random
     * test.
     */
    static void assertSame(ArrayHashMap map, Map<ByteBuffer, byte[]> expected, byte[] key) {
        byte[] value = new byte[2];
        byte[] stored = expected.get(ByteBuffer.wrap(key));
        assertEquals(stored != null, map.get(key, value), Arrays.toString(key));
        if (stored != null)
            assertArrayEquals(stored, value, Arrays.toString(key));
    }

    @Test
    void putGetRemoveFollowHashMap() {
        Random random = new Random(7);
        // 16 cells a chunk: rows span many chunks, and nearly full chunks get loosened
        ArrayHashMap map = new ArrayHashMap(3, 2, 16, false, 0, false);
        Map<ByteBuffer, byte[]> expected = new HashMap<>();
        // Every key drawn is checked again at the end, including keys that were removed or never
        // put.
        List<byte[]> seen = new ArrayList<>();
        for (int step = 0; step < 6000; step++) {
            byte[] key = randomKey(random);
            seen.add(key);
            ByteBuffer wrapped = ByteBuffer.wrap(key);
            switch (random.nextInt(3)) {
                case 0:
                    // Only absent keys are put, because a second put of a stored key throws on
                    // this map, as duplicatePut shows.
                    if (!expected.containsKey(wrapped)) {
                        byte[] value = {(byte) random.nextInt(), (byte) random.nextInt()};
                        map.put(key, value);
                        expected.put(wrapped, value);
                    }
                    break;
                case 1:
                    assertSame(map, expected, key);
                    break;
                default:
                    // remove must return true exactly when the key was stored.
                    assertEquals(expected.remove(wrapped) != null, map.remove(key), Arrays.toString(key));
            }
        }
        // Guards against a run that leaves too few entries to spread over many chunks.
        assertTrue(expected.size() > 1000);
        for (byte[] key : seen)
            assertSame(map, expected, key);
    }

    @Test
    void duplicatePut() {
        byte[] key = {1, -2}, first = {3}, second = {4}, value = new byte[1];
        ArrayHashMap strict = new ArrayHashMap(2, 1, 8, false, 0, false);
        strict.put(key, first);
        // With the fourth argument false, putting a stored key again throws.
        assertThrows(RuntimeException.class, () -> strict.put(key, second));

        ArrayHashMap lenient = new ArrayHashMap(2, 1, 8, true, 0, false);
        lenient.put(key, first);
        // With it true, the second put is ignored and get still returns the first value.
        lenient.put(key, second);
        assertTrue(lenient.get(key, value));
        assertArrayEquals(first, value);

        // Allowing duplicates together with a nonzero fifth argument is rejected at construction.
        assertThrows(RuntimeException.class, () -> new ArrayHashMap(2, 1, 8, true, 10, false));
    }

    @Test
    void cachesGiveTheSameAnswers() {
        // Each pass uses a new Random with the same seed, so both cache forms see the same keys
        // and lookups.
        for (boolean compactCache : new boolean[]{true, false}) {
            Random random = new Random(3);
            ArrayHashMap plain = new ArrayHashMap(4, 4, 32, false, 0, false);
            ArrayHashMap cached = new ArrayHashMap(4, 4, 32, false, 100, compactCache);
            List<byte[]> keys = new ArrayList<>();
            for (int i = 0; i < 2000; i++) {
                byte[] key = new byte[4], value = new byte[4];
                random.nextBytes(key);
                random.nextBytes(value);
                // A null value buffer only tests presence; random keys that are already stored are
                // skipped, so no duplicate put is made.
                if (!plain.get(key, null)) {
                    plain.put(key, value);
                    cached.put(key, value);
                    keys.add(key);
                }
            }
            for (int i = 0; i < 3000; i++) {
                // Lookups draw from the first 200 stored keys so they repeat and the cache can
                // hit; every third lookup uses a fresh random key instead, which is usually
                // absent.
                byte[] key = keys.get(random.nextInt(200));
                if (i % 3 == 0)
                    random.nextBytes(key = new byte[4]);
                byte[] expected = new byte[4], value = new byte[4];
                // The cached map must match the plain one in both return value and filled buffer,
                // and again when no buffer is given.
                assertEquals(plain.get(key, expected), cached.get(key, value));
                assertArrayEquals(expected, value);
                assertEquals(plain.get(key, null), cached.get(key, null));
            }
            assertTrue(cached.getCacheHits() > 0, "compactCache " + compactCache);
            // A map built with a cache refuses remove.
            assertThrows(RuntimeException.class, () -> cached.remove(keys.get(0)));
        }
    }

    @Test
    void statsOfDefaultChunkSize() {
        // A chunk size of -1 asks for the default chunk, and the stats text must give that as 32m
        // of total memory.
        ArrayHashMap map = new ArrayHashMap(4, 4, -1, false, 0, false);
        map.put(new byte[]{1, 2, 3, 4}, new byte[4]);
        map.put(new byte[4], new byte[4]);
        map.put(new byte[]{-1, 2, 3, 4}, new byte[4]);
        String stats = map.getStats();
        // the zero key is kept apart from the chunks
        assertTrue(stats.contains("total entries = 2"), stats);
        assertTrue(stats.contains("total memory = 32m"), stats);
    }

}
