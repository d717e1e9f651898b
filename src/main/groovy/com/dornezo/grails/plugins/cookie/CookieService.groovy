/*
 * Reads the current request's cookies.
 */
package com.dornezo.grails.plugins.cookie

import org.springframework.web.context.request.RequestContextHolder

class CookieService {
    static transactional = false

    /**
     * The value of the current request's cookie of that name, or null.
     */
    String get(String name) {
        RequestContextHolder.currentRequestAttributes().request.cookies?.find { it.name == name }?.value
    }
}
