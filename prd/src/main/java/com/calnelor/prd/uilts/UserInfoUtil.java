/*
 * Reads the authenticated user of the current request from RequestUserContext and exposes its
 * resource codes, tenant code and id, auth source and an operator name. Every accessor except
 * getOpsUser goes through getUserInfo, which throws when no user is bound to the request.
 */
package com.calnelor.prd.uilts;

import com.alibaba.fastjson.JSON;
import com.calnelor.bi.commons.integration.platform.AuthSource;
import com.calnelor.bi.commons.integration.user.beans.UserInfo;
import com.calnelor.bi.commons.integration.user.utils.RequestUserContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserInfoUtil {

    private static final Logger log = LoggerFactory.getLogger(UserInfoUtil.class);

    /**
     * 获取用户资源码
     */
    public static List<String> getResources() {
        Set<String> resources = getUserInfo().getResources();
        // A null or empty set yields the immutable shared empty list; otherwise the set is copied
        // into a new ArrayList, so changing the result does not touch the user's set.
        return CollectionUtils.isEmpty(resources)? Collections.EMPTY_LIST:new ArrayList<>(resources);
    }

    public static String getTenantCode() {
    	log.info("getTenantCode:"+ getUserInfo().getTenantCode());
        return getUserInfo().getTenantCode();
    }
    
    public static String getTenantId() {
    	log.info("getTenantCode:"+ getUserInfo().getTenantId());
    	 return getUserInfo().getTenantId();
    }

    public static AuthSource getAuthSource() {
    	log.info(JSON.toJSONString(getUserInfo().getAuthSource()));
        return getUserInfo().getAuthSource();
    }

    /**
     * 用户信息
     */
    public static UserInfo getUserInfo() {
        UserInfo userInfo = RequestUserContext.get();

        if (userInfo == null)
            throw new RuntimeException("用户未认证");

        return userInfo;
    }

    /**
     * 操作用户
     */
    public static String getOpsUser() {
        UserInfo userInfo = RequestUserContext.get();
        // Picks the first non-empty of username, id and name; for example an empty username and id
        // "u1" gives "u1", and "Unknown" comes back only when all three are empty.
        if (StringUtils.isNotEmpty(userInfo.getUsername())) {
            return userInfo.getUsername();
        } else {
            if (StringUtils.isNotEmpty(userInfo.getId())) {
                return userInfo.getId();
            } else if (StringUtils.isNotEmpty(userInfo.getName())) {
                return userInfo.getName();
            }
        }
        return "Unknown";
    }
}
