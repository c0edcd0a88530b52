/*
 * Manages local report files. Export results go under a down_file folder of the configured upload
 * root, and templates are cached in the system temp directory. pullPrpt reuses a cached template
 * when its file exists; otherwise it writes the version's stored bytes and has the engine
 * initialise the file, turning a resource error into an IOException.
 */
package com.calnelor.prd.service.impl;

import com.calnelor.bi.commons.jdk.io.utils.IOUtil;
import com.calnelor.bi.commons.jdk.security.Md5Util;
import com.calnelor.bi.commons.jdk.util.UUIDUtil;
import com.calnelor.prd.engine.PrdEngine;
import com.calnelor.prd.engine.bean.PrptType;
import com.calnelor.prd.service.ReportFileService;
import com.calnelor.prd.service.ReportVersionService;
import com.calnelor.prd.uilts.ReportFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

import javax.annotation.PostConstruct;

import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ReportFileServiceImpl implements ReportFileService {

    @Value("${xforce.uploading.rootPath}")
    private String uploadRootPath;

    private String queryResultRootPath;

    @Autowired
    private ReportVersionService reportVersionService;

    @Autowired
    private PrdEngine prdEngine;

    @PostConstruct
    public void init() {
        // Built once after injection. Example: root /data/upload gives /data/upload/down_file/
        // with the platform separator, so file names can be appended directly.
        this.queryResultRootPath = uploadRootPath + File.separator + "down_file" + File.separator;
    }


    @Override
    public String queryResultRootPath() {
        return queryResultRootPath;
    }

    @Override
    public String genResultFilePath(PrptType prptType) {
        // Each call gives a new UUID file name followed by a dot and the type's suffix.
        return queryResultRootPath + UUIDUtil.gen() + "." + prptType.getSuffix();
    }



    @Override
    public String pullPrpt(long reportVersionId) throws IOException, DataFormatException {
        String localPrptPath = genFileFullPath(reportVersionId);
        // Once the file exists, the engine init step is skipped for it.
        if (new File(localPrptPath).exists()) {
            return localPrptPath;
        }
        ReportFileUtils.pullFileFromBlob(reportVersionService.findBinFile(reportVersionId), localPrptPath);
        // The report's resources (images etc.) go to the version's resource folder, served by extional.
        try {
            prdEngine.initPrpt(localPrptPath, String.valueOf(reportVersionId));
        } catch (ResourceException e) {
            throw new IOException(e);
        }
        return localPrptPath;
    }

    private String genFileFullPath(long reportVersionId) {
        // The cache name is the MD5 of the id's decimal text appended to the temp dir path, so
        // each version id maps to one fixed file.
        return IOUtil.getSysTmpDir() + Md5Util.MD5Encode("" + reportVersionId, null);
    }
}
