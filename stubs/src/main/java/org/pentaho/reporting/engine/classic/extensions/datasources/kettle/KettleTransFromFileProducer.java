/*
 * Stand-in of the Pentaho reporting engine's Kettle data source, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.extensions.datasources.kettle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.table.TableModel;

import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.reporting.engine.classic.core.DataRow;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.engine.classic.core.modules.misc.datafactory.sql.ParametrizedSql;
import org.pentaho.reporting.engine.classic.core.modules.parser.bundle.BundleReportReader;
import org.pentaho.reporting.libraries.resourceloader.ResourceKey;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

/**
 * Runs a transformation file (.ktr): loads it ({@link #loadTransformation}), then runs the SQL of
 * the table-input step named by the producer on that step's connection (as the transformation
 * holds it after loading) and returns the rows. "${VAR}" in the SQL is bound as a JDBC parameter:
 * the value of the variable defined by a {@link FormulaParameter} of that name, else of the
 * data-row field of that name.
 */
public class KettleTransFromFileProducer implements KettleTransformationProducer {

    private final String repositoryName;
    private final String transformationFile;
    private final String stepName;
    private final String username;
    private final FormulaParameter[] definedVariableNames;

    /**
     * The password and the argument names are dropped here; the engine's producer keeps them for
     * repository login and for transformation arguments.
     */
    public KettleTransFromFileProducer(final String repositoryName, final String transformationFile,
                                       final String stepName, final String username, final String password,
                                       final FormulaArgument[] definedArgumentNames,
                                       final FormulaParameter[] definedVariableNames) {
        this.repositoryName = repositoryName;
        this.transformationFile = transformationFile;
        this.stepName = stepName;
        this.username = username;
        this.definedVariableNames = definedVariableNames == null ? new FormulaParameter[0] : definedVariableNames.clone();
    }

    /**
     * The transformation file's path: an absolute path as it is; else an entry of the report
     * bundle (relative to the data source's folder in the bundle, then to the bundle's root),
     * extracted to a temporary folder; else a file relative to the .prpt file's folder.
     */
    protected String computeFullFilename(final ResourceKey resourceKey) {
        if (transformationFile == null) {
            return null;
        }
        final File direct = new File(transformationFile);
        if (direct.isAbsolute()) {
            return direct.getPath();
        }
        final File bundleFile = resourceKey == null ? null : resourceKey.getBundleFile();
        if (bundleFile == null) {
            return direct.getAbsolutePath();
        }
        final String entryName = resourceKey.getEntryName();
        final List<String> candidates = new ArrayList<>();
        if (entryName != null && entryName.contains("/")) {
            candidates.add(BundleReportReader.resolve(entryName.substring(0, entryName.lastIndexOf('/') + 1),
                    transformationFile));
        }
        candidates.add(BundleReportReader.resolve("", transformationFile));
        try (ZipFile zip = new ZipFile(bundleFile)) {
            for (String candidate : candidates) {
                final ZipEntry entry = zip.getEntry(candidate);
                if (entry != null && !entry.isDirectory()) {
                    return extract(zip, entry, bundleFile);
                }
            }
        } catch (IOException e) {
            // not a readable zip: fall back to the file system
        }
        return new File(bundleFile.getAbsoluteFile().getParentFile(), transformationFile).getPath();
    }

    private static String extract(final ZipFile zip, final ZipEntry entry, final File bundleFile) throws IOException {
        final String folderName = Integer.toHexString((bundleFile.getAbsolutePath() + bundleFile.lastModified()).hashCode());
        final File folder = new File(new File(System.getProperty("java.io.tmpdir"), "prpt-kettle"), folderName);
        final File target = new File(folder, entry.getName().replace('/', '_'));
        if (!target.isFile() || target.lastModified() < bundleFile.lastModified()) {
            Files.createDirectories(folder.toPath());
            Files.copy(zip.getInputStream(entry), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target.getPath();
    }

    /**
     * Reads the transformation file given by {@link #computeFullFilename}. Repositories are not
     * supported by the stand-in (repository is null).
     */
    protected TransMeta loadTransformation(final Repository repository, final ResourceManager resourceManager,
                                           final ResourceKey currentKey)
            throws ReportDataFactoryException, KettleException {
        final String fileName = computeFullFilename(currentKey);
        if (fileName == null) {
            throw new ReportDataFactoryException("No transformation file given");
        }
        return new TransMeta(fileName);
    }

    @Override
    public TableModel performQuery(final DataRow parameters, final int queryLimit,
                                   final ResourceManager resourceManager, final ResourceKey contextKey)
            throws ReportDataFactoryException {
        try {
            final TransMeta transMeta = loadTransformation(null, resourceManager, contextKey);
            final StepMeta step = transMeta.findStep(stepName);
            if (step == null) {
                throw new ReportDataFactoryException("No step '" + stepName + "' in " + transformationFile);
            }
            if (!StepMeta.TYPE_TABLE_INPUT.equals(step.getTypeId())) {
                throw new ReportDataFactoryException("Step '" + stepName + "' is a " + step.getTypeId()
                        + "; the stand-in runs " + StepMeta.TYPE_TABLE_INPUT + " steps only");
            }
            final DatabaseMeta databaseMeta = step.getDatabaseMeta();
            if (databaseMeta == null) {
                throw new ReportDataFactoryException("Step '" + stepName + "' has no connection");
            }
            final Map<String, Object> variables = new HashMap<>();
            for (FormulaParameter variable : definedVariableNames) {
                variables.put(variable.getName(), parameters == null ? null : parameters.get(variable.getDataRowName()));
            }
            // Kettle substitutes ${VAR} in a table-input step as text when variable replacement is
            // on. This stub binds it as a parameter instead, so a variable cannot supply SQL such
            // as a table name.
            final ParametrizedSql sql = ParametrizedSql.bind(step.getSql(), name -> variables.containsKey(name)
                    ? variables.get(name) : parameters == null ? null : parameters.get(name));
            int limit = queryLimit;
            if (step.getRowLimit() > 0 && (limit <= 0 || step.getRowLimit() < limit)) {
                limit = step.getRowLimit();
            }
            try (Connection connection = databaseMeta.openConnection()) {
                // A timeout of 0 is passed on every run, as no query timeout reaches this method.
                return sql.execute(connection, limit, 0);
            }
        } catch (KettleException | SQLException e) {
            throw new ReportDataFactoryException("Transformation " + transformationFile + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public Object getQueryHash(final ResourceKey contextKey) {
        return Arrays.asList(getClass().getName(), contextKey == null ? null : contextKey.getIdentifierAsString(),
                repositoryName, transformationFile, stepName, username);
    }
}
