/*
 * Adapts a DefaultConfiguration to the Configuration interface. putConfig writes string properties
 * into the wrapped instance, and every read delegates to it. clone gives the copy its own cloned
 * DefaultConfiguration instead of sharing the original's reference.
 */
package com.calnelor.prd.engine.config;

import java.util.Enumeration;
import java.util.Iterator;

import org.pentaho.reporting.libraries.base.config.Configuration;
import org.pentaho.reporting.libraries.base.config.DefaultConfiguration;

public class PrptConfigration implements Configuration
{
    private static final long serialVersionUID = 3432529162727531853L;
    private DefaultConfiguration config;

    public PrptConfigration()
    {
        this.config = new DefaultConfiguration();
    }

    public void putConfig(String name,String value){
        this.config.setConfigProperty(name,value);
    }

    /**
     * Creates a clone of this object.
     *
     * @return the clone.
     * @throws CloneNotSupportedException
     *             this should never happen.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        PrptConfigration cfg = (PrptConfigration) super.clone();
        // super.clone copies only the field reference, so without this line the original and the
        // clone would share one config.
        cfg.config = (DefaultConfiguration) this.config.clone();
        return cfg;
    }

    /**
     * @see org.pentaho.reporting.libraries.base.config.Configuration#findPropertyKeys(java.lang.String)
     */
    @Override
    public Iterator findPropertyKeys(final String prefix)
    {
        return this.config.findPropertyKeys(prefix);
    }

    public Enumeration getConfigProperties()
    {
        return this.config.getConfigProperties();
    }

    /**
     * @see org.pentaho.reporting.libraries.base.config.Configuration#getConfigProperty(java.lang.String)
     */
    @Override
    public String getConfigProperty(final String key)
    {
        // The single-argument lookup passes null as the default, so a missing key yields null.
        return getConfigProperty(key,null);
    }

    /**
     * @see org.pentaho.reporting.libraries.base.config.Configuration#getConfigProperty(java.lang.String, java.lang.String)
     */
    @Override
    public String getConfigProperty(final String key,
                                    final String defaultvalue)
    {
        return this.config.getConfigProperty(key,defaultvalue);
    }

}
