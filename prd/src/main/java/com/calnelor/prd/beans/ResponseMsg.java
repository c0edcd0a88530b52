/*
 * Uniform response envelope. The success factory always sets code SUCCESS and message "success",
 * and the fail factory always sets code FAIL with null data, so callers tell the outcome apart by
 * code.
 */
package com.calnelor.prd.beans;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一返回结构: code 200 成功, 500 失败; message 说明; data 数据
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseMsg {

    public static final int SUCCESS = 200;
    public static final int FAIL = 500;

    private int code;
    private String message;
    private Object data;

    public static ResponseMsg success(Object data) {
        return new ResponseMsg(SUCCESS, "success", data);
    }

    public static ResponseMsg fail(String message) {
        return new ResponseMsg(FAIL, message, null);
    }
}
