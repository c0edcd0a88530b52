package com.calnelor.prd.engine.export.excel_no_style;

import com.calnelor.prd.engine.bean.PrptExcel;
import com.calnelor.prd.engine.util.PrptExeclOutputUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.table.TableModel;

import org.olap4j.impl.ArrayMap;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.DataRow;
import org.pentaho.reporting.engine.classic.core.Element;
import org.pentaho.reporting.engine.classic.core.ItemBand;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ParameterDataRow;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.engine.classic.core.SubReport;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressEvent;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.engine.classic.core.states.QueryDataRowWrapper;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.springframework.util.CollectionUtils;

/**
 * 无格式处理
 *
 * 主报表与各 subreport 取出的数据按查询放到一起，去掉格式化
 */
public class PrptExcelNoStyleExport {

    /**
     * 导出
     * @param report
     * @param out
     * @param listener
     * @throws ReportDataFactoryException
     */
    public static void process(MasterReport report, OutputStream out, final ReportProgressListener listener) throws ReportDataFactoryException {
        final ReportProgressEvent reportProgressEvent = new ReportProgressEvent(report);
        if (listener != null) {
            listener.reportProcessingUpdate(reportProgressEvent);
        }

        Map<String,PrptExcel> subDatasResult = new HashMap<>();

        //父表
        DataFactory masterDataFactory = report.getDataFactory();
        String masterQuery = report.getQuery();
        // vs is the report's own parameter object and is mutated for every master row below, so
        // values from one row stay in it for later rows unless overwritten.
        ReportParameterValues vs = report.getParameterValues();
        //取得所有父表数据

        PrptExcel masterDatas = getDatas(report.getParameterValues(),masterDataFactory, report.getQuery());
        // Results are keyed by query name; a subreport query of the same name is kept under its own
        // key (getSubDatas), so the master's result is never merged into.
        subDatasResult.put(masterQuery,masterDatas);

        //根据主表取得所有的子表数据
        for (Map<String, Object> params : masterDatas.getDatas()) {
            //参数加到datarow中
            convertMapToDataRow(params,vs);
            //为每个subreport调用
            getSubDatas(vs,report,subDatasResult);
        }


        if (listener != null) {
            // Fixed 50% progress marks the end of data collection; no per-row progress is reported
            // while querying.
            listener.reportProcessingUpdate(new ReportProgressEvent(report, -1, 50, 100, -1, -1, -1, -1));
        }
        PrptExeclOutputUtil.export(subDatasResult,out);
        if (listener != null) {
            listener.reportProcessingFinished(reportProgressEvent);
        }
    }

    /**
     * 将参数转换为datarow
     * @param params
     * @param vs
     */
    private static void convertMapToDataRow(Map<String,Object> params ,ReportParameterValues vs){
        // Empty rows add nothing, so subreports are then queried with whatever parameters the
        // previous row left behind.
        if(CollectionUtils.isEmpty(params)){
            return;
        }
        if(vs == null){
            return;
        }
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        for (Map.Entry<String, Object> stringObjectEntry : entries) {
            // A master column whose name matches a report parameter replaces that parameter's
            // value for the subreport queries.
            vs.put(stringObjectEntry.getKey(),stringObjectEntry.getValue());
        }
    }

    /**
     * 取得子报表数据，按查询合并
     * @param dataRow
     * @param report
     * @param subDatasResult
     * @throws ReportDataFactoryException
     */
    private static void getSubDatas(DataRow dataRow,MasterReport report,Map<String,PrptExcel> subDatasResult) throws ReportDataFactoryException {

        //子报表
        ItemBand itemBand = report.getItemBand();
        int count = itemBand.getElementCount();
        // Only direct children of the item band are checked; subreports nested inside other bands
        // are not collected.
        for (int i = 0; i < count; i++) {
            Element element = itemBand.getElement(i);
            if(element instanceof SubReport){
                SubReport subReport=(SubReport)element;
                DataFactory  dataFactory =  subReport.getDataFactory();
				PrptExcel datas = getDatas(dataRow,dataFactory, subReport.getQuery());
                // Every master row appends its subreport result to the same entry, so one sheet
                // per query accumulates rows for all master rows in master order. A subreport query
                // named like the master query gets an entry of its own, apart from the master rows.
                String query = Objects.equals(subReport.getQuery(), report.getQuery()) ? "子报表-" + subReport.getQuery() : subReport.getQuery();
                if(!subDatasResult.containsKey(query)){
                    subDatasResult.put(query,new PrptExcel());
                }
                subDatasResult.get(query).add(datas);
            }
        }
    }


    /**
     * 取出dataROW 下面的数据
     * @param dataRow
     * @param dataFactory
     * @param query
     * @return
     */
    private static PrptExcel getDatas(DataRow dataRow,DataFactory dataFactory,String query) throws ReportDataFactoryException {
        PrptExcel excelDataBean = new PrptExcel();
        // Wraps the current values as query parameters; the -1 limits and empty sort list are
        // passed as given to the wrapper.
        DataRow wrapperDataRow = new QueryDataRowWrapper(new ParameterDataRow(dataRow), -1, -1, new ArrayList<String>());
        final TableModel result = dataFactory.queryData(query, wrapperDataRow);
        final int columnCount = result.getColumnCount();
        //column
        for (int c = 0; c < columnCount; c++) {
            final String columnName = result.getColumnName(c);
            excelDataBean.getColumns().add(columnName);
        }
        //data
        final int rowCount = result.getRowCount();
        for (int r = 0; r < rowCount; r++) {
            // ArrayMap keeps insertion order, so each row's keys follow column order; duplicate
            // column names collapse to the last value.
            Map<String, Object> dataDoc = new ArrayMap<String, Object>();
            for (int c = 0; c < columnCount; c++) {
                final Object value = result.getValueAt(r, c);
                final String columnName = result.getColumnName(c);
                dataDoc.put(columnName, value);
            }
            excelDataBean.getDatas().add(dataDoc);
        }
        return excelDataBean;
    }
}
