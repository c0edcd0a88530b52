/*
 * Builds the single PrdEngine bean, starting it and then handing it the DatasourceProvider as its
 * database service, so the engine's data source lookups go through that provider.
 */
package com.calnelor.prd.config;

import com.calnelor.prd.compents.DatasourceProvider;
import com.calnelor.prd.engine.PrdEngine;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PrdEngineConfig {

    @Autowired
    private DatasourceProvider datasourceProvider;
    @Bean
    public PrdEngine prdEngine() {
        PrdEngine prdEngine = new PrdEngine();
        prdEngine.start();

        //setting
        prdEngine.setDbService(datasourceProvider);
        return prdEngine;
    }
}
