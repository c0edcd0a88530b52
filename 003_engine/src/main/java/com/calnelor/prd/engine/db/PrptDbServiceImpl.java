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
     * Until setDbService is called, both lookups return null instead of failing.
     */
    private PrptDbService delegte;

    /**
     * A later call replaces the earlier delegate; passing null returns lookups to giving null.
     */
    public void setDbService(PrptDbService dbService) {
        this.delegte = dbService;
    }

    public DataSource getSourcet(String dsName) {
        if (null == delegte) {
            return null;
        }
        return delegte.getSourcet(dsName);
    }

    public PrptDbDetail getDetail(String dsName) {
        if (null == delegte) {
            return null;
        }
        return delegte.getDetail(dsName);
    }

}
