/*
 * Loads Pentaho report files (.prpt) and runs them into PDF, Excel, JSON or HTML output, after
 * booting the classic reporting engine. start() must run first: it builds the user configuration,
 * boots ClassicEngineBoot under a class lock, registers custom SQL, JNDI and Kettle read handlers,
 * and fills the mime-type-to-suffix map that initPrpt uses to name extracted files. Each public
 * call parses the report again from its path. Extracted bundle resources and HTML side files share
 * the per-report folder resourceFolder/prptId, which defaults to the system temp directory.
 */
package com.calnelor.prd.engine;

import com.google.common.collect.Maps;
import com.calnelor.prd.engine.bean.PrdQueryParam;
import com.calnelor.prd.engine.bean.PrptParams;
import com.calnelor.prd.engine.cache.PrptCacheService;
import com.calnelor.prd.engine.config.PrptConfigration;
import com.calnelor.prd.engine.conn.jdbc.DriverConnectionReadHandler;
import com.calnelor.prd.engine.conn.jndi.JndiConnectionReadHandler;
import com.calnelor.prd.engine.conn.kettle.PentahoKettleTransFromFileReadHandler;
import com.calnelor.prd.engine.db.PrptDbService;
import com.calnelor.prd.engine.db.PrptDbServiceImpl;
import com.calnelor.prd.engine.export.excel_no_style.PrptExcelNoStyleExport;
import com.calnelor.prd.engine.export.excle.PrptExcelExport;
import com.calnelor.prd.engine.export.html.PrptHtmlExport;
import com.calnelor.prd.engine.export.json.PrptJsonExport;
import com.calnelor.prd.engine.export.pdf.PrptPdfExport;
import com.calnelor.prd.engine.util.PrptContentUtil;
import com.calnelor.prd.engine.util.PrptParamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.pentaho.reporting.engine.classic.core.ClassicEngineBoot;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.engine.classic.core.modules.parser.data.sql.ConnectionReadHandlerFactory;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.parameters.ReportParameterDefinition;
import org.pentaho.reporting.engine.classic.core.parameters.ValidationResult;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.engine.classic.extensions.datasources.kettle.parser.KettleTransformationProducerReadHandlerFactory;
import org.pentaho.reporting.libraries.base.boot.ObjectFactory;
import org.pentaho.reporting.libraries.base.config.Configuration;
import org.pentaho.reporting.libraries.base.config.ModifiableConfiguration;
import org.pentaho.reporting.libraries.repository.LibRepositoryBoot;
import org.pentaho.reporting.libraries.resourceloader.Resource;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrdEngine {

    private static final Logger log = LoggerFactory.getLogger(PrdEngine.class);
    /**
     * Built by initConfiguration and handed to ClassicEngineBoot as the user config; it stays null
     * until start() runs.
     */
    private Configuration configuration;
    /**
     * Maps a mime type to a file suffix and is filled by initSuffix. If two suffix keys carry the
     * same mime type, the key iterated last wins.
     */
    private Map<String, String> suffixCache = new HashMap<>();
    /**
     * Root of the per-report cache folders. It is read on every getResourceCachePath call, so a
     * change applies only to folders resolved afterwards.
     */
    private File resourceFolder = FileUtils.getTempDirectory();

    /**
     * 初始化引擎配置
     */
    private void initConfiguration() {
        // Maps the PrptDbService interface name to its implementation, so the engine's object
        // factory can create the instance that setDbService later fetches.
        PrptConfigration engineConfigration = new PrptConfigration();
        engineConfigration.putConfig(PrptDbService.class.getName(), PrptDbServiceImpl.class.getName());

        // HTML output inlines styles, writes no separate stylesheet, does not copy external images
        // and forces buffered writing; the data cache is routed to PrptCacheService.
        engineConfigration.putConfig("org.pentaho.reporting.engine.classic.core.modules.output.table.html.InlineStyles","true");
        engineConfigration.putConfig("org.pentaho.reporting.engine.classic.core.modules.output.table.html.CopyExternalImages","false");
        engineConfigration.putConfig("org.pentaho.reporting.engine.classic.core.modules.output.table.html.ExternalStyle","false");
        engineConfigration.putConfig("org.pentaho.reporting.engine.classic.core.modules.output.table.html.ForceBufferedWriting","true");
        engineConfigration.putConfig("org.pentaho.reporting.engine.classic.core.cache.DataCache", PrptCacheService.class.getName());
        // The configuration is only stored here. It takes effect when start() passes it to
        // setUserConfig before the boot.
        this.configuration = engineConfigration;
    }

    /**
     * Sets handlers on the shared factory singletons, so every report parsed afterwards reads sql
     * jndi and connection elements and kettle query-file elements through the custom classes.
     */
    private void registerReadHandlers() {
        // 新增sql/jndi 处理器 处理在prpt 中配置的jndi 驱动查询
        ConnectionReadHandlerFactory.getInstance().setElementHandler(
                "http://jfreereport.sourceforge.net/namespaces/datasources/sql", "jndi", JndiConnectionReadHandler.class);
        ConnectionReadHandlerFactory.getInstance().setElementHandler(
                "http://jfreereport.sourceforge.net/namespaces/datasources/sql", "connection", DriverConnectionReadHandler.class);

        //新增Kettle 转换文件
        KettleTransformationProducerReadHandlerFactory.getInstance()
                .setElementHandler("http://jfreereport.sourceforge.net/namespaces/datasources/kettle","query-file", PentahoKettleTransFromFileReadHandler.class);


        //增加配置
        //分页预览
        ModifiableConfiguration edConf = ClassicEngineBoot
                .getInstance().getEditableConfig();
        // Cached pageable HTML and first-page mode are set in the booted engine's editable
        // configuration, so they hold for all later reports.
        edConf.setConfigProperty("org.pentaho.reporting.platform.plugin.output.CachePageableHtmlContent", "true");
        edConf.setConfigProperty("org.pentaho.reporting.platform.plugin.output.FirstPageMode", "true");

    }

    /**
     * 初始化
     */
    public void initSuffix(){
        // Reverses the repository mime registry. For example, a key made of the prefix plus 'png'
        // with the value 'image/png' stores image/png -> png, so lookups go from mime type to
        // suffix.
        Configuration configuration = LibRepositoryBoot.getInstance().getGlobalConfig();
        final Iterator propertyKeys =
                configuration.findPropertyKeys( "org.pentaho.report.libraries.repository.mime-registry.suffix." );
        while ( propertyKeys.hasNext() ) {
            final String key = (String) propertyKeys.next();
            final String keyMimeType = configuration.getConfigProperty( key );
            final String suffix = key.substring( "org.pentaho.report.libraries.repository.mime-registry.suffix.".length() );
            suffixCache.put(keyMimeType,suffix);
        }
    }


    /**
     * Can be called again. Once the boot is done, later calls only rebuild this instance's
     * configuration and skip the rest.
     */
    public void start() {
        log.debug("start init engine");

        //初始化填充
        initConfiguration();

        try {
            //初始化
            synchronized ( ClassicEngineBoot.class ) {
                // The check runs while holding the lock on ClassicEngineBoot.class, so concurrent
                // start() calls boot only once. setUserConfig must come before start() for the
                // configuration to apply.
                if ( ClassicEngineBoot.getInstance().isBootDone() == false ) {
                    ClassicEngineBoot.setUserConfig(this.configuration);
                    ClassicEngineBoot.getInstance().start();
                    // A failed boot is only logged. Handler registration and suffix loading still
                    // run after it.
                    if (ClassicEngineBoot.getInstance().isBootFailed()) {
                        log.warn("初始化异常",ClassicEngineBoot.getInstance().getBootFailureReason());
                    }
                    // These run only inside this branch. An engine whose start() finds the boot
                    // already done leaves its own suffixCache empty, and initPrpt then keeps every
                    // entry's bare name.
                    registerReadHandlers();
                    initSuffix();
                }
            }
        } catch(Exception ex) {
            // Any exception from the boot or from registration is rethrown unchecked; the end
            // message is logged either way.
            throw new RuntimeException(ex);
        } finally {
            log.debug("end init engine");
        }
    }

    /**
     * Each report load gets a new ResourceManager; no manager is kept in a field.
     */
    private ResourceManager resourceManager(){
        return new ResourceManager();
    }

    /**
     * Turns a file-system path into a file URL and parses it directly as a MasterReport; parse
     * failures reach callers as ResourceException.
     */
    private MasterReport initReport(String filePath) throws MalformedURLException, ResourceException {
        File file = new File(filePath);
        URL url = file.toURL();
        // 获取资源管理类
        final ResourceManager resourceManager = resourceManager();
        // 获取要显示的报表
        final Resource res = resourceManager.createDirectly(url, MasterReport.class);
        return (MasterReport) res.getResource();

    }

    /**
     * Unpacks the report's bundle resources into resourceFolder/prptId so that getResourcePath can
     * locate them later.
     */
    public void initPrpt( final String prptPath,final String prptId) throws MalformedURLException, ResourceException {
        MasterReport report =  initReport(prptPath);
        File file = getResourceCachePath(prptId);

        // Copies every bundle entry except the root "/" and empty names into the cache folder
        // named by prptId. A failure on one entry is logged and the loop moves on to the next
        // entry.
        for (String manifestEntryName : report.getBundle().getMetaData().getManifestEntryNames()){
            if("/".equalsIgnoreCase(manifestEntryName) || StringUtils.isEmpty(manifestEntryName)){
                continue;
            }
            String entryMimeType = report.getBundle().getEntryMimeType(manifestEntryName);
            // The suffix is null when the mime type is not in suffixCache, and the entry then
            // keeps its bundle name.
            final String suffix = suffixCache.get(entryMimeType);
            String fileName = manifestEntryName;
            // Example: entry 'images/logo' with suffix 'png' becomes 'images/logo.png', while
            // 'images/logo.png' is left as it is.
            if(!StringUtils.isEmpty(suffix) && !manifestEntryName.endsWith(suffix)){
                fileName = manifestEntryName+"."+suffix;
            }
            File fileDest = new File(file,fileName);
            try {
                // Entry names such as '../x' that canonicalize outside the cache folder are logged
                // and skipped instead of written.
                if(!isWithinFolder(file, fileDest)){
                    log.error("save file faile:{}",fileName);
                    continue;
                }
                InputStream inputStream = report.getBundle().getEntryAsStream(manifestEntryName);
                FileUtils.copyInputStreamToFile(inputStream, fileDest);
            } catch (IOException e) {
                log.error("save file faile:{}",fileName);
            }
        }

    }

    /**
     * Compares canonical paths, which resolve '.', '..' and symbolic links. The separator is
     * appended so that /tmp/ab does not match the folder /tmp/a. The folder itself never matches;
     * only paths beneath it do.
     */
    private static boolean isWithinFolder(File folder, File target) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return targetPath.startsWith(prefix);
    }

    public void setDbService(PrptDbService prptDbService){
        // Replaces nothing; it fetches the PrptDbService instance that the object factory creates,
        // using the mapping set in initConfiguration(), and injects the caller's service into it. This requires
        // start() to have completed first.
        ObjectFactory objectFactory = ClassicEngineBoot.getInstance().getObjectFactory();
        PrptDbService prptDbServiceImpl = objectFactory.get(PrptDbService.class);
        prptDbServiceImpl.setDbService(prptDbService);

    }

    /**
     * Must be called before the report folders it should govern are resolved, because each lookup
     * reads the field afresh.
     */
    public void setResourceFolder(File resourceFolder) {
        this.resourceFolder = resourceFolder;
    }

    /**
     * As a side effect, creates resourceFolder/prptId if it is missing. The returned File is not
     * checked for existence.
     */
    public File getResourcePath(String prptId,String name){
        File resourceFolder = getResourceCachePath(prptId);
        // The name is resolved in the cache folder resourceFolder/prptId, where initPrpt and the
        // HTML export write the report's resources.
        return new File(resourceFolder, name);
    }

    /**
     * 获取参数
     * @param prptPath
     * @return
     * @throws IOException
     * @throws ResourceException
     * @throws ReportProcessingException
     * @throws BeanException
     */
    public List<PrptParams> getPrptParams(final String prptPath) throws IOException, ResourceException, ReportProcessingException, BeanException {
        // Applies an empty input map through PrptContentUtil, then runs the report's own validator
        // on that result. The validated result and the definitions keyed by name are turned into
        // the returned list by PrptParamUtil.
        MasterReport report =  initReport(prptPath);
        DefaultParameterContext parameterContext = new DefaultParameterContext(report);
        Map<String,Object> inputs = Maps.newHashMap();
        try{
            ValidationResult result = PrptContentUtil.applyInputsToReportParameters(report,
                    parameterContext, inputs, new ValidationResult());

            final ReportParameterDefinition reportParameterDefinition = report.getParameterDefinition();
            final ValidationResult vr = reportParameterDefinition.getValidator()
                    .validate(result, reportParameterDefinition, parameterContext);

            LinkedHashMap<String, ParameterDefinitionEntry> reportParameters = collectParameterEntries(reportParameterDefinition);
            return  PrptParamUtil.appendParametersList(parameterContext,vr,reportParameters);
        } finally {
            // Closed in finally, so the context is released even when applying or validating the
            // inputs throws.
            parameterContext.close();
        }
    }

    /**
     * 获取prpt中的参数定义
     * @param reportParameterDefinition
     * @return
     */
    private LinkedHashMap<String, ParameterDefinitionEntry> collectParameterEntries( final ReportParameterDefinition reportParameterDefinition ) {
        // The map keeps the report's declaration order. A later parameter with a duplicate name
        // replaces the entry but keeps the first one's position.
        final ParameterDefinitionEntry[] parameterDefinitions = reportParameterDefinition.getParameterDefinitions();
        LinkedHashMap<String, ParameterDefinitionEntry> reportParameters = new LinkedHashMap<>();
        for ( final ParameterDefinitionEntry parameter : parameterDefinitions ) {
            reportParameters.put( parameter.getName(), parameter );
        }
        return reportParameters;
    }


    /**
     * Parameters are set on the report before export, and prptType picks the exporter. Any type
     * other than PDF, EXCEL, EXCEL_NO_STYLE and JSON falls through to HTML.
     */
    public void queryPrpt(PrdQueryParam prdQueryParam, final ReportProgressListener reportProgressListener) throws Exception {
        MasterReport report =  initReport(prdQueryParam.getPrptPath());
        //设置参数
        initParam(report,prdQueryParam.getParams());

        // Parent directories of desPath are created before the stream opens the target file.
        File file = initFolder(prdQueryParam.getDesPath());
        File resourceFolder = getResourceCachePath(prdQueryParam.getPrptId());

        // The stream is handed to the exporter and closed here when the export ends or fails; HTML
        // export writes via the file and ignores desOutput.
        try (OutputStream desOutput = new FileOutputStream(file)) {
            switch (prdQueryParam.getPrptType()){
                case PDF:{
                    // Only the PDF and styled Excel paths get the query row limit; the no-style
                    // Excel and JSON paths run without it.
                    report.setQueryLimit(prdQueryParam.getQueryLimit());
                    PrptPdfExport.createPDF(report,desOutput, reportProgressListener);
                    break;
                }
                case EXCEL:{
                    report.setQueryLimit(prdQueryParam.getQueryLimit());
                    PrptExcelExport.createXLS(report,desOutput, reportProgressListener);
                    break;
                }
                case EXCEL_NO_STYLE:{
                    PrptExcelNoStyleExport.process(report,desOutput, reportProgressListener);
                    break;
                }
                case JSON:{
                    PrptJsonExport.process(report,desOutput,reportProgressListener);
                    break;
                }
                default:{
                    // HTML is the only path that gets the page number and page size. It receives
                    // prptId, the target file and the cache folder instead of the stream.
                    report.setQueryPage(prdQueryParam.getQueryPage());
                    report.setQueryPageSize(prdQueryParam.getQueryPageSize());
                    PrptHtmlExport.process(report,prdQueryParam.getPrptId(),file,resourceFolder,reportProgressListener);
                }

            }
        }
    }

    /**
     * Creates resourceFolder/prptId with any missing parents on first use and returns the folder
     * in both cases.
     */
    private File getResourceCachePath(String prptId){
        File file = new File(resourceFolder, prptId);
        if(!file.exists()){
            file.mkdirs();
        }
        return file;
    }

    /**
     * A null map or null report sets nothing. Values are written straight into the report's
     * parameter values with no validation; lists are converted first.
     */
    private void initParam(MasterReport report, Map<String,Object> reportParameters){
        if( null == reportParameters || report == null){
            return;
        }
        for ( final String key : reportParameters.keySet() ) {
            report.getParameterValues().put(key,convert(reportParameters.get(key)));
        }
    }

    /**
     * Example: a List holding 'a' and 'b' becomes Object[]{'a','b'}. Other values, including null
     * and arrays, pass through unchanged.
     */
    private Object convert(Object data){
        if(data instanceof List){
            return ((List) data).toArray();
        }
        return data;
    }

    /**
     * Returns null for a null, empty or whitespace-only path. Otherwise it makes sure the parent
     * exists, so '/out/r/a.pdf' creates /out/r, and the file itself is not created here.
     */
    private File initFolder(String desPath){
        if(StringUtils.isBlank(desPath)){
            return null;
        }
        File file = new File(desPath);
        if(file.isDirectory()){
            if(!file.exists()){
                file.mkdirs();
            }
        }
        File parentFile = file.getParentFile();
        if(parentFile != null){
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }
        }
        return file;
    }


}
