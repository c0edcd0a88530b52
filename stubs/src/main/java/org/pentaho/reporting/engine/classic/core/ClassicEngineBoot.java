/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

import org.pentaho.reporting.libraries.base.boot.DefaultObjectFactory;
import org.pentaho.reporting.libraries.base.boot.ObjectFactory;
import org.pentaho.reporting.libraries.base.config.Configuration;
import org.pentaho.reporting.libraries.base.config.HierarchicalConfiguration;
import org.pentaho.reporting.libraries.base.config.ModifiableConfiguration;

/**
 * Boots the engine: reads the user configuration given by {@link #setUserConfig} at
 * {@link #start()}. The global configuration is the editable layer over the user configuration.
 */
public final class ClassicEngineBoot {

    private static final ClassicEngineBoot INSTANCE = new ClassicEngineBoot();
    private static volatile Configuration userConfig;

    private final HierarchicalConfiguration globalConfig = new HierarchicalConfiguration(null);
    private final ObjectFactory objectFactory = new DefaultObjectFactory(globalConfig);
    private volatile boolean bootDone;
    private volatile Exception bootFailureReason;

    private ClassicEngineBoot() {
    }

    public static ClassicEngineBoot getInstance() {
        return INSTANCE;
    }

    public static void setUserConfig(final Configuration config) {
        userConfig = config;
    }

    /**
     * Only links the user configuration, unlike the engine's boot, which also loads its modules;
     * nothing here sets a failure reason, so isBootFailed stays false.
     */
    public synchronized void start() {
        if (bootDone) {
            return;
        }
        globalConfig.setParentConfig(userConfig);
        bootDone = true;
    }

    public boolean isBootDone() {
        return bootDone;
    }

    public boolean isBootFailed() {
        return bootFailureReason != null;
    }

    public Exception getBootFailureReason() {
        return bootFailureReason;
    }

    /**
     * The editable top layer of the global configuration.
     */
    public ModifiableConfiguration getEditableConfig() {
        return globalConfig;
    }

    public Configuration getGlobalConfig() {
        return globalConfig;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }
}
