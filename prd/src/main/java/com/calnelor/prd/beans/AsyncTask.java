/*
 * Serializable description of one asynchronous report job: its id, report version and name, a
 * token, its current status and the query parameters to run.
 */
package com.calnelor.prd.beans;

import com.calnelor.prd.engine.bean.PrdQueryParam;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class AsyncTask implements Serializable {
    private static final long serialVersionUID = -8620746459938812154L;

    /**
     * AsyncReportState.getUuid returns this value.
     */
    private String taskId;
    private long reportVersionId;
    private String reportName;
    private String token;
    private AsyncExecuteStatus status;
    private PrdQueryParam queryParam;
}
