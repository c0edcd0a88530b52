/*
 * Stand-in of the Pentaho reporting engine (libraries resourceloader), written from the project's callers.
 */
package org.pentaho.reporting.libraries.resourceloader;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.modules.parser.bundle.BundleReportReader;

/**
 * Loads resources from files. The only kind the stand-in creates is a {@link MasterReport} from a
 * .prpt file (see {@link BundleReportReader} for the layout it reads).
 */
public class ResourceManager {

    /**
     * @param source a file: URL, a File or a path
     * @param target the wanted type; MasterReport only
     */
    public Resource createDirectly(final Object source, final Class<?> target) throws ResourceException {
        final File file = toFile(source);
        if (!file.isFile()) {
            throw new ResourceException("Report file not found: " + file);
        }
        // Only MasterReport can be created in this stub; the library's manager creates any type
        // its registered factories handle.
        if (target == null || !target.isAssignableFrom(MasterReport.class)) {
            throw new ResourceException("Cannot create " + target + " from " + file);
        }
        final ResourceKey key = new ResourceKey(null, file.getAbsoluteFile());
        return new Resource(new BundleReportReader(this).read(key));
    }

    private static File toFile(final Object source) throws ResourceException {
        if (source instanceof File) {
            return (File) source;
        }
        if (source instanceof URL) {
            try {
                return new File(((URL) source).toURI());
            } catch (URISyntaxException | IllegalArgumentException e) {
                throw new ResourceException("Not a file URL: " + source, e);
            }
        }
        if (source instanceof String) {
            return new File((String) source);
        }
        throw new ResourceException("Unsupported source: " + source);
    }
}
