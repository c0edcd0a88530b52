package com.calnelor.prd.compents;

import com.google.common.collect.Maps;
import com.calnelor.bi.commons.jdk.io.utils.IOUtil;
import com.calnelor.prd.dao.DatabaseDao;
import com.calnelor.prd.db.type.DbType;
import com.calnelor.prd.db.type.JdbcTableMetaInterface;
import com.calnelor.prd.engine.bean.PrptDbDetail;
import com.calnelor.prd.engine.db.PrptDbService;
import com.calnelor.prd.uilts.PrdConstants;
import com.calnelor.prd.uilts.UserInfoUtil;
import com.zaxxer.hikari.HikariDataSource;

import java.util.concurrent.ConcurrentMap;

import javax.sql.DataSource;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class DatasourceProvider implements PrptDbService {
    /**
     * Static maps are shared by every instance and live for the whole JVM; entries are keyed by
     * data source name, and pools also by auth source.
     */
    private static final ConcurrentMap<String, PrptDbDetail> DB_INFO_MAP = Maps.newConcurrentMap();
    private static final ConcurrentMap<String, HikariDataSource> DATASOURCE_MAP = Maps.newConcurrentMap();
    private static final ConcurrentMap<String, PrptDbDetail> POOL_DETAIL_MAP = Maps.newConcurrentMap();

    @Autowired
    private DatabaseDao dataBaseDao;
    @Autowired
    private DbType dbType;
    @Autowired
    private RedissonClient redissonClient;

    @Override
    public void setDbService(PrptDbService prptDbService) {

    }

    @Override
    public DataSource getSource(String dsName) {
        // The key joins the name and the caller's auth source, e.g. "sales#TENANT", so each auth
        // source gets its own pool for the same name.
        String dsKey = dsName + "#" + UserInfoUtil.getAuthSource().name();
        PrptDbDetail prptDbDetail = dataBaseDao.getDataBaseDetailByName(dsName);
        // A missing detail, or one that differs from the settings this key's pool was built from,
        // drops the cached pool first, so the next steps build a new one from current settings; a
        // missing detail then fails with the data source's name.
        if (prptDbDetail == null || !prptDbDetail.equals(POOL_DETAIL_MAP.get(dsKey))) {
            destroyOne(dsKey);
        }
        Assert.notNull(prptDbDetail, "数据源不存在: " + dsName);

        // Fast path without the lock when a pool already exists for this key; the map is read once,
        // so a pool removed meanwhile is not returned as null.
        HikariDataSource cached = DATASOURCE_MAP.get(dsKey);
        if (cached != null) {
            return cached;
        }
        // Redisson lock named by the key serialises pool creation across instances sharing the
        // same Redis.
        RLock lock = redissonClient.getLock(PrdConstants.DATASOURCE_LOCK + dsKey);
        lock.lock();
        try {
            // Re-checked under the lock so a pool created by another thread meanwhile is reused,
            // not built twice.
            if (!DATASOURCE_MAP.containsKey(dsKey)) {
                JdbcTableMetaInterface jdbcTableMeta = dbType.getJdbcTableMeta(prptDbDetail.getIdDataBaseType());
                HikariDataSource hikariDataSource = jdbcTableMeta.dataSource(prptDbDetail.getHostName(), prptDbDetail.getPort(), prptDbDetail.getDatabaseName(), prptDbDetail.getUsername(), prptDbDetail.getPassword(), null);

                DATASOURCE_MAP.put(dsKey, hikariDataSource);
                POOL_DETAIL_MAP.put(dsKey, prptDbDetail);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Unlock runs even if building the pool throws, so the lock is never left held.
            lock.unlock();
        }
        return DATASOURCE_MAP.get(dsKey);
    }

    /**
     * Removes the pool from the map before closing it, so no caller is handed a closed pool; a
     * missing key does nothing.
     */
    private void destroyOne(String dsKey) {
        HikariDataSource hikariDataSource = DATASOURCE_MAP.remove(dsKey);
        if (hikariDataSource == null) {
            return;
        }
        IOUtil.closeQuietly(hikariDataSource);
    }

    @Override
    public PrptDbDetail getDetail(String dsName) {
        PrptDbDetail prptDbDetail = dataBaseDao.getDataBaseDetailByName(dsName);
        if (prptDbDetail == null) {
            return null;
        }

        PrptDbDetail cache = DB_INFO_MAP.get(dsName);
        // Change is detected by hashCode only; equal hashes mark the detail unchanged and keep the
        // cached copy.
        if (cache != null && prptDbDetail.hashCode() == cache.hashCode()) {
            prptDbDetail.setChanged(false);
        } else {
            // A first lookup or a different hash marks it changed and stores it as the new cached
            // copy.
            prptDbDetail.setChanged(true);
            DB_INFO_MAP.put(dsName, prptDbDetail);
        }
        return prptDbDetail;
    }
}
