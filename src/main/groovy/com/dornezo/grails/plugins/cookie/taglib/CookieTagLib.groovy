/*
 * Provides a cookie:get GSP tag that reads a named cookie through cookieService and writes its
 * value HTML-encoded.
 */
package com.dornezo.grails.plugins.cookie.taglib

class CookieTagLib {
    static namespace = "cookie"
    def cookieService

    def get = {attrs ->
        def value = cookieService.get(attrs.name)
        out << value?.toString()?.encodeAsHTML()
    }
}
