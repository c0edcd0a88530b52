/*
 * Forwards data source lookups to a delegate set through setDbService. Until a delegate is set,
 * both lookups return null instead of throwing.
 */
package com.calnelor.prd.engine.db;

import com.calnelor.prd.engine.bean.PrptDbDetail;

import javax.sql.DataSource;

import org.pentaho.reporting.libraries.base.boot.SingletonHint;

/**
 * PRpt数据服务实现类.
 *
 * @see PrptDbService
 */
@SingletonHint
public class PrptDbServiceImpl implements PrptDbService {

    /**
     * Each setDbService call replaces this, and it has no default value.
     */
    private PrptDbService delegate;

    public void setDbService(PrptDbService dbService) {
        this.delegate = dbService;
    }

    public DataSource getSource(String dsName) {
        if (null == delegate) {
            return null;
        }
        return delegate.getSource(dsName);
    }

    public PrptDbDetail getDetail(String dsName) {
        if (null == delegate) {
            return null;
        }
        return delegate.getDetail(dsName);
    }

}
