/*
 * Caches query results as table models in memory for the reporting engine's data-cache hook, keyed
 * by the engine's cache key. A LinkedHashMap in access order evicts the least recently used entry
 * once more than MAX_ENTRIES are held. Each entry records its creation time, so get and put can
 * drop entries older than TTL_MILLIS. Both public methods synchronize on the instance because even
 * a read reorders the map.
 */
package com.calnelor.prd.engine.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.TableModel;

import org.pentaho.reporting.engine.classic.core.cache.DataCache;
import org.pentaho.reporting.engine.classic.core.cache.DataCacheKey;
import org.pentaho.reporting.libraries.base.boot.SingletonHint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询结果缓存(内存): 同一查询、同样参数的再次执行直接取缓存.
 * 最多保留 MAX_ENTRIES 个结果(最久未用的先移除), 每个结果保留 TTL_MILLIS.
 */
@SingletonHint
public class PrptCacheService implements DataCache {

    private static final Logger log = LoggerFactory.getLogger(PrptCacheService.class);

    private static final int MAX_ENTRIES = 200;
    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    private static final long TTL_MILLIS = 10 * 60 * 1000L;

    /**
     * The third constructor argument true makes iteration follow access order. Each get therefore
     * moves its entry to the end, and the eldest entry is the least recently used one.
     */
    private final LinkedHashMap<DataCacheKey, Entry> cache = new LinkedHashMap<DataCacheKey, Entry>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<DataCacheKey, Entry> eldest) {
            // Runs after each insertion. With 200 allowed, inserting a 201st entry removes exactly
            // one eldest entry.
            return size() > MAX_ENTRIES;
        }
    };

    @Override
    public synchronized TableModel get(DataCacheKey key) {
        Entry entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        // Expired entries are removed on lookup, so a stale model is not returned even if no put
        // has swept it out yet.
        if (entry.isExpired()) {
            cache.remove(key);
            return null;
        }
        log.debug("cache hit:{}", key);
        return entry.model;
    }

    @Override
    public synchronized TableModel put(DataCacheKey key, TableModel model) {
        // Sweeps every expired entry before inserting, which is one pass over at most 200 values,
        // so stale results do not take slots that would otherwise push live entries out.
        removeExpired();
        cache.put(key, new Entry(model));
        // Returns the model passed in, not any value previously stored under the key.
        return model;
    }

    private void removeExpired() {
        Iterator<Entry> it = cache.values().iterator();
        while (it.hasNext()) {
            if (it.next().isExpired()) {
                it.remove();
            }
        }
    }

    private static final class Entry {
        private final TableModel model;
        private final long created = System.currentTimeMillis();

        private Entry(TableModel model) {
            this.model = model;
        }

        private boolean isExpired() {
            // Uses strictly greater than, so an entry exactly 600000 ms old still counts as live.
            return System.currentTimeMillis() - created > TTL_MILLIS;
        }
    }
}
