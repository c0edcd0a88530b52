// Stand-in of the maker's shared library (com.calnelor.bi.commons), written from the project's callers.
package com.calnelor.bi.commons.integration.user.utils;

import com.calnelor.bi.commons.integration.user.beans.UserInfo;

/**
 * The current request's user, held per thread (set and cleared by the auth interceptor).
 */
public final class RequestUserContext {

    private static final ThreadLocal<UserInfo> HOLDER = new ThreadLocal<>();

    private RequestUserContext() {
    }

    public static UserInfo get() {
        return HOLDER.get();
    }

    public static void set(UserInfo userInfo) {
        HOLDER.set(userInfo);
    }

    public static void clear() {
        HOLDER.remove();
    }
}
