/*
 * Manages stored report versions through ReportVersionDao. It resolves a version number to its row
 * id, stores uploaded prpt files as compressed bytes and reads them back. A requested version that
 * is null or not positive resolves to the report's latest version.
 */
package com.calnelor.prd.service.impl;

import com.calnelor.prd.dao.ReportVersionDao;
import com.calnelor.prd.dto.ReportVersionDto;
import com.calnelor.prd.service.ReportVersionService;
import com.calnelor.prd.uilts.ReportFileUtils;
import com.calnelor.prd.uilts.UserInfoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ReportVersionServiceImpl implements ReportVersionService {

    @Autowired
    private ReportVersionDao reportVersionDao;

    @Override
    public long findCurrentVersionId(String reportId, Integer reportVersion) {
        // Example: version 0 or null, when the latest version is 3, resolves to the id of version
        // 3, while version 2 resolves directly.
        if (reportVersion == null || reportVersion <= 0) {
            reportVersion = reportVersionDao.findLatestReportVersion(reportId);
        }
        return reportVersionDao.findIdByReportIdAndReportVersion(reportId, reportVersion);
    }



    @Override
    public void insertReportVersion(String reportId, int reportVersion, MultipartFile multipartFile) {
        InputStream inputStream = null;
        try{
            inputStream = multipartFile.getInputStream();
            // The upload is stored compressed, with the ops user as creator. An IOException
            // becomes an unchecked exception, and the stream is closed in every case.
            reportVersionDao.insertOne(ReportVersionDto.builder()
                    .reportId(reportId)
                    .version(reportVersion)
                    .reportBin(ReportFileUtils.toCompressedBytes(inputStream))
                    .creator(UserInfoUtil.getOpsUser())
                    .build());
        } catch (IOException e) {
            throw new RuntimeException("获取文件流发生异常");
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public int findLatestReportVersion(String reportId) {
        Integer latestReportVersion = reportVersionDao.findLatestReportVersion(reportId);
        // A report with no versions yet gives 0 instead of null.
        if (latestReportVersion == null) {
            latestReportVersion = 0;
        }
        return latestReportVersion;
    }

    @Override
    public List<String> findIdsByReportId(String reportId) {
        return reportVersionDao.findIdsByReportId(reportId);
    }

    @Override
    public void deleteByReportId(String reportId) {
        reportVersionDao.deleteByReportId(reportId);
    }

    @Override
    public long findIdByReportIdAndReportVersion(String reportId, Integer reportVersion) {
        return reportVersionDao.findIdByReportIdAndReportVersion(reportId, reportVersion);
    }

    @Override
    public byte[] findBinFile(long id) {
        // Returns the bytes stored as reportBin, which insertReportVersion writes in compressed
        // form.
        return reportVersionDao.findBin(id).getReportBin();
    }

}
