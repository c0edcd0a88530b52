package com.calnelor.prd.service;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Report versions; a report id maps to several version rows, each with its own key and binary
 * file.
 */
public interface ReportVersionService {

    /**
     * 查询表版本id
     *
     * @param reportId
     * @return
     */
    long findCurrentVersionId(String reportId, Integer reportVersion);

    /**
     * 插入表版本
     *
     * @param reportId
     * @param version
     * @param file
     */
    void insertReportVersion(String reportId, int version, MultipartFile file);

    /**
     * 查询表的当前的版本号
     *
     * @param reportId
     * @return
     */
    int findLatestReportVersion(String reportId);

    /**
     * 查询表的版本主键id
     *
     * @param reportId
     * @return
     */
    List<String> findIdsByReportId(String reportId);

    /**
     * 根据表id删除其下版本信息
     *
     * @param reportId
     */
    void deleteByReportId(String reportId);

    /**
     * 根据报表主键和版本, 查询版本表主键
     *
     * @param reportId
     * @param reportVersion
     * @return
     */
    long findIdByReportIdAndReportVersion(String reportId, Integer reportVersion);

    /**
     * 根据版本主键查询版本文件
     *
     * @param reportVersionId
     * @return
     */
    byte[] findBinFile(long reportVersionId);
}
