/*
 * Serves REST endpoints under a fixed base path for database types and database configurations:
 * get one by id, list by an optional name, test a configuration, create, update and delete. Each
 * handler passes its input to the injected DataBaseService and wraps what it returns in
 * ResponseMsg.success. Save and update first ask hasDataBaseExists whether the name is taken; if
 * it is, they return ResponseMsg.fail and never call the write method. The controller keeps no
 * state besides the injected service.
 */
package com.calnelor.prd.view;

import com.calnelor.prd.beans.ResponseMsg;
import com.calnelor.prd.service.DataBaseService;
import com.calnelor.prd.view.params.DataBaseParam;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 数据源管理
 */
@RestController
@Api(value = "数据源管理")
@RequestMapping(value = "/api/report/pentaho/public/database/v1", produces = "application/json;charset=UTF-8")
public class DataBaseController {


    /**
     * Field-injected by Spring; every handler in this controller delegates to this one service.
     */
    @Autowired
    private DataBaseService dataBaseService;


    /**
     * 获取所有的数据库的类型
     */
    @GetMapping(value = "/listType")
    @ApiOperation("获取所有的数据库类型")
    public ResponseMsg getAllDatabaseType() {
        return ResponseMsg.success(dataBaseService.getAllDataBaseType());
    }


    /**
     * Spring prefers literal paths over patterns, so GET .../v1/lists and .../v1/listType reach
     * their own handlers, and only other single segments such as .../v1/abc arrive here with id
     * "abc".
     */
    @GetMapping(value = "/{id}")
    @ApiOperation("获取数据库配置详情")
    public ResponseMsg getDataBaseDetail(@PathVariable("id") String id) {
        return ResponseMsg.success(dataBaseService.getDataBaseDetailById(id));
    }

    @PostMapping(value = "/testDataBase")
    @ApiOperation(value = "测试数据库配置")
    public ResponseMsg testDataBaseConfig(@RequestBody DataBaseParam dataBaseParam) {
        // The response is a success whenever the service returns normally, so the outcome of the
        // test has to be read from the payload, not from the message status.
        return ResponseMsg.success(dataBaseService.testDataBaseConfig(dataBaseParam));
    }

    /**
     * The un-annotated String is bound from the query parameter "name" and is null when that
     * parameter is absent.
     */
    @GetMapping(value = "/lists")
    @ApiOperation(value = "获取所有数据库配置")
    public ResponseMsg getAllDatabase(String name) {
        return ResponseMsg.success(dataBaseService.getAllDataBase(name));
    }

    @PostMapping(value = "/save")
    @ApiOperation(value = "新建数据库配置")
    public ResponseMsg insertDataBase(@RequestBody DataBaseParam dataBaseParam) {
        // 判断数据库名称重复
        if (dataBaseService.hasDataBaseExists(dataBaseParam.getName(), null)) {
            // Returning here means createDataBase is never reached for a taken name.
            return ResponseMsg.fail("数据库名称重复");
        }
        return ResponseMsg.success(dataBaseService.createDataBase(dataBaseParam));
    }

    @PostMapping(value = "/update")
    @ApiOperation(value = "修改数据库配置")
    public ResponseMsg updateDataBase(@RequestBody DataBaseParam dataBaseParam) {
        // 判断数据库名称重复
        if (dataBaseService.hasDataBaseExists(dataBaseParam.getName(), dataBaseParam.getId())) {
            return ResponseMsg.fail("数据库名称重复");
        }
        return ResponseMsg.success(dataBaseService.updateDataBase(dataBaseParam));
    }

    @DeleteMapping(value = "/delete/{id}")
    @ApiOperation(value = "删除数据库配置")
    public ResponseMsg deleteDataBase(@PathVariable("id") String id) {
        return ResponseMsg.success(dataBaseService.deleteDataBase(id));
    }


}
