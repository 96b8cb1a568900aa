/*
 * Stores fixed-length byte-array keys with fixed-length values in a hash table whose rows span
 * chunks: the key hash picks a cell index, and that cell across consecutive chunks forms a row
 * kept sorted by signed-byte key order. Finder is the cursor (hash, row, chunk and cell) shared by
 * put, get and remove, and both put and searchByDivide walk a row with a shrinking step, like a
 * binary search. put shifts larger entries one chunk forward to keep the row ordered, and inserts
 * an empty chunk when neighbouring chunks are nearly full. An optional fixed-size ring cache sits
 * in front of lookups; it is either HashMap-based or a nested map of this same class, and it
 * cannot be combined with remove or with duplicate puts.
 */
package pl.velrano.iitis.hedgeelleth.compact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Map of fixed-size byte array keys to fixed-size byte array values.
// Entries are kept in chunks of cells addressed by the key hash; entries sharing
// a cell are ordered by key across consecutive chunks. The all-zero key is kept apart.

public class ArrayHashMap {

    /**
     * Logging level: 1 prints chunk additions, loosening, removal of the tail chunk and occasional
     * stats from get; 2 also prints row contents during searches and row sizes during loosening.
     */
    static int VERBOSE = 0;

    /**
     * ARRAY_SIZE is the byte length of one cell, key followed by value. LOOSE_ENTRY_NUM is 95% of
     * CHUNK_SIZE in integer arithmetic, e.g. 1024 cells give 972; two neighbouring chunks at or
     * above it trigger loosening in put.
     */
    final int ARRAY_SIZE, KEY_SIZE, VALUE_SIZE, CHUNK_SIZE, LOOSE_ENTRY_NUM;
    /**
     * When true, putting an existing key returns without error and leaves the stored value
     * unchanged; when false, it throws.
     */
    final boolean ALLOW_DUPLICATE_PUT;
    /**
     * Static, so each constructor call, including the nested map built by ArrayCache, sets it for
     * every instance; it is read only when choosing the cache kind at construction.
     */
    static boolean COMPACT_CACHE;
    /**
     * Holds the single all-zero key and its value, key then value, because an all-zero key in a
     * chunk cell is what marks that cell free; zeroFilled says whether it holds an entry.
     */
    byte[] zero;
    boolean zeroFilled;
    /**
     * Each chunk is CHUNK_SIZE cells of ARRAY_SIZE bytes; cell i of chunks 0, 1, 2 and so on forms
     * row i.
     */
    List<byte[]> chunks;
    /**
     * Occupied-cell count per chunk, index-aligned with chunks and wrapped in a one-element array
     * so it can be changed in place through the list.
     */
    List<int[]> chunkEntries;
    /**
     * sizes[i] is the length of row i in chunks: its entries lie in chunks 0 to sizes[i]-1,
     * possibly with free cells between them. As a short, a row length is bounded by 32767.
     */
    short[] sizes;
    /**
     * One cursor reused by every put, get and remove; each call starts with reset.
     */
    Finder finder;
    /**
     * At most one of cache and arrayCache is non-null; compactCache chooses which.
     */
    Cache cache;
    ArrayCache arrayCache;

    public ArrayHashMap(int keySize, int valueSize, int chunkSize, boolean duplicatePut, int cacheSize, boolean compactCache) {
        this.KEY_SIZE = keySize;
        this.VALUE_SIZE = valueSize;
        this.ARRAY_SIZE = keySize + valueSize;
        // -1 asks ArrayCompact for a default chunk size derived from the cell size.
        if (chunkSize == -1)
            chunkSize = ArrayCompact.getDefaultChunkSize(ARRAY_SIZE, 32);
        this.CHUNK_SIZE = chunkSize;
        this.LOOSE_ENTRY_NUM = 19 * CHUNK_SIZE / 20;
        this.chunks = new ArrayList<byte[]>();
        this.chunkEntries = new ArrayList<int[]>();
        this.zero = new byte[ARRAY_SIZE];
        this.zeroFilled = false;
        this.sizes = new short[CHUNK_SIZE];
        this.finder = new Finder();
        this.ALLOW_DUPLICATE_PUT = duplicatePut;
        COMPACT_CACHE = compactCache;
        // A cache size of 0 disables caching; a non-zero size together with duplicate puts is
        // rejected.
        if (cacheSize == 0) {
            cache = null;
            arrayCache = null;
        } else {
            if (ALLOW_DUPLICATE_PUT)
                throw new RuntimeException("cache not supported if duplicate put allowed");
            if (COMPACT_CACHE)
                cache = new Cache(cacheSize);
            else
                arrayCache = new ArrayCache(cacheSize);
        }
    }

    /**
     * Cursor over one key's row: reset fixes the hash, row and row length, find moves to a chunk
     * index within that row, and compare checks the key against the cell there.
     */
    class Finder {

        int hash;
        public boolean zeroKey;
        boolean matching;
        public byte[] chunk;
        int chunkIndex;
        public int baseCell;
        public int cell;
        public int size;

        public Finder() {
        }

        /**
         * zeroKey is set when every key byte is 0. The row is |hash| % CHUNK_SIZE and size is a
         * copy of sizes for it, so code that changes the row length during a put must also update
         * finder.size, as loosening does.
         */
        public void reset(byte[] key) {
            zeroKey = true;
            for (int i = 0; i < KEY_SIZE; i++)
                if (key[i] != 0)
                    zeroKey = false;
            if (key.length != KEY_SIZE)
                throw new RuntimeException("not implemented");
            hash = MurMur2.hash(key, 12345678);
            if (chunks.isEmpty())
                chunk = null; // data not yet initialized
            else
                chunk = chunks.get(0);
            baseCell = Math.abs(hash) % CHUNK_SIZE;
            cell = baseCell;
            size = sizes[baseCell];
        }

        /**
         * Asking for the index one past the last chunk appends a new empty chunk with a zero
         * count, which is how rows grow beyond the current chunk count; cell is reset to the row
         * because loops below read it for each chunk.
         */
        public void find(int test) {
            if (zeroKey)
                throw new RuntimeException("zero key need no tests");
            cell = baseCell;
            chunkIndex = test;
            if (chunkIndex == chunks.size()) {
                // no more chunks -> adding new chunk
                chunks.add(new byte[CHUNK_SIZE * ARRAY_SIZE]);
                chunkEntries.add(new int[]{0});
                if (VERBOSE >= 1)
                    System.out.println("map: adding chunk " + chunkIndex + "\n" + getStats());
            }
            chunk = chunks.get(chunkIndex);
        }

        /**
         * Compares key bytes with the current cell as signed bytes, the first difference deciding:
         * -1 if the key sorts before the cell, 1 after. A cell whose key bytes are all 0 is free
         * and returns 0 with matching false, so callers check matching to tell a hit from a gap;
         * e.g. key {1,5} against cell {1,-3} returns 1.
         */
        public int compare(byte[] key) {
            int result = 0;
            boolean free = true;
            int base = cell * ARRAY_SIZE;
            for (int i = 0; i < KEY_SIZE; i++) {
                byte kb = key[i];
                byte cb = chunk[base + i];
                if (cb != 0)
                    free = false;
                if (result == 0) {
                    if (kb < cb)
                        result = -1;
                    else if (kb > cb)
                        result = 1;
                }
            }
            if (free) {
                matching = false;
                return 0;
            } else {
                matching = result == 0;
                return result;
            }
        }

    }

    /**
     * Ring of MAX_SIZE preallocated key and value buffers backing a HashMap; slots are reused in
     * order, so the map holds only the most recent puts.
     */
    class Cache {

        final int MAX_SIZE;
        ByteArray[] keyPool, valuePool;
        ByteArray keyWrapper;
        int poolPos;
        Map<ByteArray, ByteArray> entries;

        public Cache(int maxSize) {
            this.MAX_SIZE = maxSize;
            keyPool = new ByteArray[MAX_SIZE];
            valuePool = new ByteArray[MAX_SIZE];
            for (int i = 0; i < MAX_SIZE; i++) {
                keyPool[i] = new ByteArray(KEY_SIZE);
                valuePool[i] = new ByteArray(VALUE_SIZE);
            }
            entries = new HashMap<ByteArray, ByteArray>();
            poolPos = 0;
            keyWrapper = new ByteArray(KEY_SIZE);
        }

        /**
         * Takes the next slot; once the map is full, the entry keyed by that slot's old contents
         * is removed first, because the buffer is about to be overwritten. With MAX_SIZE 3 the
         * fourth put evicts the key of the first.
         */
        public void put(byte[] key, byte[] value) {
            ByteArray keyBuffer = keyPool[poolPos];
            ByteArray valueBuffer = valuePool[poolPos];
            poolPos = (poolPos + 1) % MAX_SIZE;
            if (entries.size() == MAX_SIZE) {
                ByteArray removed = entries.remove(keyBuffer);
                if (removed == null)
                    throw new RuntimeException("unexpected missing entry");
            }
            // Copying only after the removal matters, because the removal looks the entry up by
            // the buffer's old bytes.
            System.arraycopy(key, 0, keyBuffer.data, 0, KEY_SIZE);
            System.arraycopy(value, 0, valueBuffer.data, 0, VALUE_SIZE);
            entries.put(keyBuffer, valueBuffer);
        }

        /**
         * The key is copied into a reused wrapper so the lookup allocates nothing; a null value
         * only tests presence, otherwise the cached value is copied out.
         */
        public boolean get(byte[] key, byte[] value) {
            System.arraycopy(key, 0, keyWrapper.data, 0, KEY_SIZE);
            if (value == null)
                return entries.containsKey(keyWrapper);
            ByteArray result = entries.get(keyWrapper);
            if (result != null) {
                System.arraycopy(result.data, 0, value, 0, VALUE_SIZE);
                return true;
            } else
                return false;
        }

    }

    /**
     * Same ring of slots as Cache, but entries live in a nested ArrayHashMap without a cache, with
     * chunks of the larger of 1024 cells and twice the ring size; e.g. maxSize 5000 gives 10000
     * cells.
     */
    class ArrayCache {

        final int MAX_SIZE;
        byte[][] keyPool, valuePool;
        byte[] keyWrapper, valueWrapper;
        int poolPos;
        ArrayHashMap entries;
        int entriesNum;

        public ArrayCache(int maxSize) {
            this.MAX_SIZE = maxSize;
            keyPool = new byte[MAX_SIZE][KEY_SIZE];
            valuePool = new byte[MAX_SIZE][VALUE_SIZE];
            entries = new ArrayHashMap(KEY_SIZE, VALUE_SIZE, Math.max(1024, maxSize * 2), false, 0, COMPACT_CACHE);
            entriesNum = 0;
            poolPos = 0;
            keyWrapper = new byte[KEY_SIZE];
            valueWrapper = new byte[VALUE_SIZE];
        }

        public void put(byte[] key, byte[] value) {
            byte[] keyBuffer = keyPool[poolPos];
            byte[] valueBuffer = valuePool[poolPos];
            poolPos = (poolPos + 1) % MAX_SIZE;
            // Eviction uses remove on the nested map, allowed there because that map has no cache;
            // entriesNum tracks the count, which that map does not expose.
            if (entriesNum == MAX_SIZE) {
                boolean removed = entries.remove(keyBuffer);
                if (!removed)
                    throw new RuntimeException("unexpected missing entry");
                entriesNum--;
            }
            System.arraycopy(key, 0, keyBuffer, 0, KEY_SIZE);
            System.arraycopy(value, 0, valueBuffer, 0, VALUE_SIZE);
            entries.put(keyBuffer, valueBuffer);
            entriesNum++;
        }

        /**
         * With value null only presence is tested; otherwise the value is read into valueWrapper
         * and then copied to the caller.
         */
        public boolean get(byte[] key, byte[] value) {
            System.arraycopy(key, 0, keyWrapper, 0, KEY_SIZE);
            if (value == null)
                return entries.get(keyWrapper, null);
            if (entries.get(keyWrapper, valueWrapper)) {
                System.arraycopy(valueWrapper, 0, value, 0, VALUE_SIZE);
                return true;
            } else
                return false;
        }

    }

    /**
     * The pair goes to the cache first, then into the zero slot or its row at the sorted position.
     */
    public void put(byte[] key, byte[] value) {
        if (key.length != KEY_SIZE)
            throw new RuntimeException("invalid key size");
        if (value.length != VALUE_SIZE)
            throw new RuntimeException("invalid value size");
        if (cache != null)
            cache.put(key, value);
        else if (arrayCache != null)
            arrayCache.put(key, value);
        finder.reset(key);
        if (finder.zeroKey) {
            // The zero slot is simply overwritten, so repeated puts of the all-zero key replace
            // its value regardless of ALLOW_DUPLICATE_PUT.
            System.arraycopy(key, 0, zero, 0, KEY_SIZE);
            System.arraycopy(value, 0, zero, KEY_SIZE, VALUE_SIZE);
            zeroFilled = true;
        } else {
            // searching for place to put
            int test = finder.size / 2, step = Math.max(test / 2, 1), prevStep = step, prevDiff = Integer.MAX_VALUE;
            // Set when the last move came from stepping off a free cell, which changes how the
            // final bracket is resolved below.
            boolean wentFromEmpty = false;
            int diff;
            finder.find(test);
            while (true) {
                // searching for appropriate position for expected item
                diff = finder.compare(key);
                if (diff == 0 && finder.matching)
                    break;
                // A free cell at or past the row's last position can take the new entry directly.
                if (diff == 0 && test >= finder.size - 1)
                    break;
                if (finder.matching)
                    throw new RuntimeException("unexpected match");
                // A negative diff means the key sorts before this cell, so the search moves toward
                // chunk 0.
                if (diff < 0)
                    test -= step;
                else if (diff > 0)
                    test += step;
                else { // diff == 0, not matching: an empty cell
                    // Free cell inside the row: walk one position in the direction of the last
                    // comparison, keeping the step, until an occupied cell is met; at chunk 0 with
                    // no room downward, prevDiff is flipped so the next pass walks up.
                    if (test >= finder.size - 1)
                        throw new RuntimeException("unexpected free entry at tail");
                    if (prevDiff < 0) {
                        if (test > 0)
                            test--;
                        else
                            prevDiff = 1;
                    } else
                        test++;
                    finder.find(test);
                    wentFromEmpty = true;
                    continue;
                }
                // While steps are large an overshoot is clamped to the row end; with step 1 it
                // means the key is larger than the last entry, so it goes to index size, one past
                // the row.
                if (test >= finder.size) {
                    if (step == 1) { // new entry at tail
                        test = finder.size;
                        break;
                    } else
                        test = finder.size - 1;
                } else if (test < 0) {
                    // Likewise an undershoot with step 1 means the key sorts before every entry
                    // and goes to chunk 0.
                    if (step == 1) { // new entry at front
                        test = 0;
                        break;
                    } else
                        test = 0;
                }
                // Two rounds at step 1 with the comparison sign flipping mean the key lies between
                // two neighbours. E.g. entry 3 < key gives diff 1 and test 4, then entry 4 > key
                // gives diff -1 and test 3; test++ restores 4, the first larger entry, which is
                // the insertion point.
                if (step == 1 && prevStep == 1 && prevDiff != Integer.MAX_VALUE && prevDiff * diff == -1) {
                    if (wentFromEmpty) {
                        // After skipping a free cell, the step back lands on that free cell, which
                        // is checked and used as the slot.
                        finder.find(test);
                        diff = finder.compare(key);
                        if (diff != 0)
                            throw new RuntimeException("empty entry expected");
                    } else { // step  1 -> 0 -> 1
                        if (diff == -1)
                            test++;
                    }
                    break;
                } else {
                    prevStep = step;
                    // Halves the step, rounding up when its low two bits are both set: 7 becomes
                    // 4, 6 becomes 3, 3 becomes 2, 2 becomes 1, and it stays at least 1.
                    step = Math.max(step / 2 + ((step & 3) == 3 ? 1 : 0), 1);
                    prevDiff = diff;
                    finder.find(test);
                    wentFromEmpty = false;
                }
            }
            // With a nonzero diff, test moved after the last compare, so the cursor is moved
            // there; with diff 0 it already points at the matching or free cell.
            if (diff != 0)
                finder.find(test);
            // test points to the position of expected entry
            byte[] currChunk = finder.chunk;
            int currChunkIndex = finder.chunkIndex, currCell = finder.cell;
            boolean currMatching = finder.matching;

            // at this moment test points to:
            // - an empty cell with preceding non-empty cell and succeeding empty or out-of-range cell
            // - an occupied cell with preceding mismatching cell
            // only in first case items needs to be shifted
            int shiftTail = -1;
            // The slot holds a larger key, so entries from test up to the first free cell of the
            // row move one chunk forward.
            if (diff != 0 && test < finder.size) {
                // no match and there already are cells up to test position
                // shifting some cells
                // if the chunks at test and after it are nearly full,
                // an empty chunk is inserted after test (loosening)
                if (test < finder.size - 1 && (chunkEntries.get(test)[0] >= LOOSE_ENTRY_NUM) && chunkEntries.get(test + 1)[0] >= LOOSE_ENTRY_NUM) {
                    // Both the chunk at test and the next one are at least LOOSE_ENTRY_NUM full,
                    // so an empty chunk is inserted at test+1, giving this and later shifts a free
                    // cell nearby.
                    chunks.add(test + 1, new byte[CHUNK_SIZE * ARRAY_SIZE]);
                    chunkEntries.add(test + 1, new int[]{0});
                    if (VERBOSE >= 1)
                        System.out.print("map: loosening at " + (test + 1));
                    if (VERBOSE >= 2)
                        System.out.print(" [");
                    else if (VERBOSE == 1)
                        System.out.println();
                    // Inserting a chunk moves every later chunk up one index, so each row with
                    // entries at index test+1 or beyond grows by one and gains a free cell there;
                    // shorter rows keep their length.
                    for (int i = 0; i < CHUNK_SIZE; i++)
                        if (sizes[i] > test + 1) {
                            sizes[i]++;
                            if (VERBOSE >= 2)
                                System.out.print(" " + sizes[i]);
                        } else {
                            if (VERBOSE >= 2)
                                System.out.print(" s" + sizes[i]);
                        }
                    if (VERBOSE >= 2)
                        System.out.println("]\n" + getStats());
                    // The current row is always among the grown ones here, since test < size-1.
                    finder.size++;
                }
                // Scans from test+1 for the first free cell of the row; if none is found,
                // shiftTail ends at size and the last entry moves into a new tail position.
                shiftTail = test + 1;
                for (; shiftTail < finder.size; shiftTail++) {
                    byte[] c = chunks.get(shiftTail);
                    int base = finder.cell * ARRAY_SIZE;
                    boolean free = true;
                    for (int j = 0; j < KEY_SIZE; j++)
                        if (c[base + j] != 0) {
                            free = false;
                            break;
                        }
                    if (!free)
                        continue;
                    else {
                        if (chunkEntries.get(shiftTail)[0] == CHUNK_SIZE) {
                            throw new RuntimeException("full chunk with free entry");
                        }
                        break;
                    }
                }
                // find may append a new chunk when the row extends past the last chunk.
                finder.find(shiftTail);
                byte[] targetChunk = finder.chunk;
                int targetCell = finder.cell;
                // Copies from the tail back toward test so each cell is read before it is
                // overwritten; the cell at test keeps its old bytes until the new entry is written
                // below.
                for (int i = shiftTail - 1; i >= test; i--) {
                    finder.find(i);
                    byte[] sourceChunk = finder.chunk;
                    int sourceCell = finder.cell;
                    System.arraycopy(sourceChunk, sourceCell * ARRAY_SIZE,
                            targetChunk, targetCell * ARRAY_SIZE,
                            ARRAY_SIZE);
                    targetChunk = sourceChunk;
                    targetCell = sourceCell;
                }
                statShiftSum += shiftTail - test;
                statShiftCount++;
                // The backward walk must end on the slot saved before shifting.
                if (targetChunk != currChunk || targetCell != currCell)
                    throw new RuntimeException("unexpected cell mismatch");
            }
            // An existing key leaves the value unchanged and no counts move.
            if (currMatching) {
                if (!ALLOW_DUPLICATE_PUT)
                    throw new RuntimeException("duplicate put not allowed");
                // TODO if duplicate put allowed then check if value also match
                // TODO compress values to update sizes and fill gaps
                return;
            }
            int base = currCell * ARRAY_SIZE;
            System.arraycopy(key, 0, currChunk, base, KEY_SIZE);
            System.arraycopy(value, 0, currChunk, base + KEY_SIZE, VALUE_SIZE);
            // The row grows by one when the shift or the write reached index size, one past its
            // previous last chunk.
            if (shiftTail == finder.size || (currChunkIndex == finder.size)) {
                // a new tail will be created by put or shift
                sizes[finder.baseCell]++;
            }
            // Without a shift the entry fills a free cell in its own chunk; with one, entries in
            // between only move, so the net new occupant sits in the chunk at shiftTail. The
            // post-increment compares the old count.
            if (shiftTail == -1) { // no shifting, increasing size of current chunk
                if (chunkEntries.get(currChunkIndex)[0]++ == CHUNK_SIZE)
                    throw new RuntimeException("chunk already full");
            } else { // shifted, increasing size of target chunk
                if (chunkEntries.get(shiftTail)[0]++ == CHUNK_SIZE)
                    throw new RuntimeException("chunk already full");
            }
        }
    }

    /**
     * Shift totals feed the mean shift length in getStats.
     */
    long statShiftSum = 0, statShiftCount = 0;
    long statCacheAccess = 0, statCacheHits = 0;
    /**
     * The recent counters are halved together when accesses reach 1,000,000, so their ratio weighs
     * recent lookups more.
     */
    long statCacheAccessLocal = 0, statCacheHitsLocal = 0;

    /**
     * Read-only form of put's search: returns true only with f on the matching cell, and false
     * when the key would fall before the first entry, after the last, between two neighbours, or
     * on a free cell at the row's end. f must be reset for the key and the row must be non-empty.
     */
    protected boolean searchByDivide(Finder f, byte[] key) {
        int test = f.size / 2,
                step = Math.max(test / 2, 1),
                prevStep = step,
                prevDiff = Integer.MAX_VALUE;

        if (VERBOSE >= 2) {
            System.out.print("[");
            for (int i = 0; i < f.size; i++) {
                f.find(i);
                System.out.print(":");
                for (int j = 0; j < KEY_SIZE; j++) {
                    System.out.print(f.chunk[ARRAY_SIZE * f.cell + j] + " ");
                }
            }
            System.out.println("]");
        }
        f.find(test);
        while (true) {
            int diff = f.compare(key);
            if (diff == 0 && f.matching)
                break;
            if (diff < 0)
                test -= step;
            else if (diff > 0)
                test += step;
            else { // diff == 0, not matching
                // Free cells are walked over as in put; walking upward off the row's last position
                // means the key is absent.
                if (prevDiff < 0) {
                    if (test > 0)
                        test--;
                    else
                        prevDiff = 1;
                } else {
                    if (test >= f.size - 1)
                        return false;
                    else
                        test++;
                }
                f.find(test);
                continue;
            }
            // An overshoot with step 1 means the key lies outside the row.
            if (test >= f.size)
                if (step != 1)
                    test = f.size - 1;
                else
                    return false;
            else if (test < 0)
                if (step != 1)
                    test = 0;
                else
                    return false;
            // A sign flip at step 1 brackets the key between neighbours without a match.
            if (step == 1 && prevStep == 1 && prevDiff != Integer.MAX_VALUE && prevDiff * diff == -1)
                return false;
            prevStep = step;
            step = Math.max(step / 2 + ((step & 3) == 3 ? 1 : 0), 1);
            prevDiff = diff;
            f.find(test);
        }

        return true;
    }

    /**
     * Checks the cache, then the zero slot, then the key's row. A row hit with a value array is
     * copied out and added to the cache; a presence check with value null is not cached.
     */
    public boolean get(byte[] key, byte[] value) {
        // With logging on, stats are printed on about one call in ten million.
        if ((VERBOSE >= 1) && Math.random() < 1.0e-7) {
            System.out.println(getStats());
        }
        if (key.length != KEY_SIZE)
            throw new RuntimeException("invalid key size");
        if ((value != null) && (value.length != VALUE_SIZE))
            throw new RuntimeException("invalid value size");
        if (statCacheAccessLocal == 1000000L) {
            statCacheAccessLocal /= 2;
            statCacheHitsLocal /= 2;
        }
        statCacheAccess++;
        statCacheAccessLocal++;
        if (cache != null && cache.get(key, value)) {
            statCacheHits++;
            statCacheHitsLocal++;
            return true;
        }
        if (arrayCache != null && arrayCache.get(key, value)) {
            statCacheHits++;
            statCacheHitsLocal++;
            return true;
        }
        boolean found = false;
        finder.reset(key);
        if (finder.zeroKey) { // all 0 key, need extra data structure
            if (zeroFilled) {
                if (value != null)
                    System.arraycopy(zero, KEY_SIZE, value, 0, VALUE_SIZE);
                found = true;
            }
        } else if (finder.size == 0) { // no cells yet
            // not found
        } else { // key != zero_key and we got some cells, so we have to search
            if (!searchByDivide(finder, key))
                return false;
            if (!finder.matching)
                throw new RuntimeException("unexpected mismatch");
            found = true;
            if (value != null) {
                System.arraycopy(finder.chunk, finder.cell * ARRAY_SIZE + KEY_SIZE, value, 0, VALUE_SIZE);
                if (cache != null)
                    cache.put(key, value);
                else if (arrayCache != null)
                    arrayCache.put(key, value);
            }
        }

        return found;
    }

    /**
     * Refused when a cache exists, since cached copies would still answer for the removed key.
     */
    public boolean remove(byte[] key) {
        if (cache != null || arrayCache != null)
            throw new RuntimeException("can not remove if cache is present");
        finder.reset(key);
        if (finder.zeroKey) { // all 0 key, need extra data structure
            if (zeroFilled) {
                zeroFilled = false;
                return true;
            } else
                return false;
        } else if (finder.size == 0) { // no cells yet
            return false;
        } else { // key != zero_key and we got some cells, so we have to search
            if (!searchByDivide(finder, key))
                return false;
            if (!finder.matching)
                throw new RuntimeException("unexpected mismatch");
            // now we have to remove the found key
            int base = finder.cell * ARRAY_SIZE;
            // Only the key bytes are zeroed, which is what marks the cell free; value bytes
            // remain. Each byte is checked against the caller's key as it is cleared.
            for (int i = 0; i < KEY_SIZE; i++) {
                if (finder.chunk[base + i] != key[i])
                    throw new RuntimeException("wrong key");
                finder.chunk[base + i] = 0;
            }
            // finder.cell equals the row here. Removing the row's last entry shortens it, and the
            // loop below drops any free cells that then end it, so the row ends on an occupied
            // cell or is empty.
            if (finder.chunkIndex == sizes[finder.cell] - 1) {
                // last entry in a row
                sizes[finder.cell]--;
            }
            chunkEntries.get(finder.chunkIndex)[0]--;
            while (sizes[finder.cell] > 0) {
                byte[] c = chunks.get(sizes[finder.cell] - 1);
                boolean allZero = true;
                for (int i = 0; i < KEY_SIZE; i++)
                    if (c[base + i] != 0) {
                        allZero = false;
                        break;
                    }
                if (allZero)
                    sizes[finder.cell]--;
                else
                    break;
            }
            // it is possible that a chunk has become empty
            // if the chunk is the last one and empty, remove it
            if (finder.chunkIndex == chunks.size() - 1 && chunkEntries.get(finder.chunkIndex)[0] == 0) {
                if (VERBOSE >= 1)
                    System.out.println("REMOVAL OF EMPTY TAIL CHUNK\n\t" + getStats());
                // Only an empty last chunk is dropped; empty chunks earlier in the list stay.
                chunks.remove(finder.chunkIndex);
                chunkEntries.remove(finder.chunkIndex);
            }
        }

        return true;
    }

    /**
     * NaN without a cache, and also before the first get, since 0/0 in double is NaN.
     */
    public double getCacheHits() {
        return cache == null && arrayCache == null ? Double.NaN : statCacheHits * 1.0 / statCacheAccess;
    }

    /**
     * Builds a report: per-chunk fill in percent with one decimal (972 of 1024 cells shows 94.9),
     * per-chunk counts, totals, memory rounded to MiB, shift count with a mean that is NaN before
     * any shift, and cache hit rates when a cache exists.
     */
    public String getStats() {
        String ret = "map stats\n\t% filled";
        int size = 0;
        for (int[] i : chunkEntries) {
            int num = i[0];
            ret += " " + (float) (Math.round(num * 1000.0 / CHUNK_SIZE) / 10.0);
            size += num;
        }
        ret += "\n\tentries";
        for (int[] i : chunkEntries) {
            int num = i[0];
            ret += " " + num;
        }
        ret += "\n\ttotal filled = " + (float) (Math.round(size * 1000.0 / (chunks.size() * CHUNK_SIZE)) / 10.0) + "%" +
                "\n\ttotal entries = " + size +
                "\n\ttotal memory = " + (int) (Math.round(1.0 * chunks.size() * ARRAY_SIZE * CHUNK_SIZE / (1024 * 1024))) + "m";
        ret += "\n\ttotal shifts = " + statShiftCount + "\n\tmean shift length = " + (float) (statShiftSum * 1.0 / statShiftCount);
        if (cache != null || arrayCache != null) {
            ret += "\n\tcache hits = total " + (float) (Math.round(statCacheHits * 1000.0 / statCacheAccess) / 10.0) + "%";
            ret += ", recent " + (float) (Math.round(statCacheHitsLocal * 1000.0 / statCacheAccessLocal) / 10.0) + "%";
        }
        return ret;
    }

}
