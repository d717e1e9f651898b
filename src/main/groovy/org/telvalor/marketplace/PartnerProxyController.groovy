package org.telvalor.marketplace

import grails.converters.JSON
import groovyx.net.http.ContentType
import groovyx.net.http.RESTClient

/**
 * This controller proxies requests to partner systems.
 */
class PartnerProxyController {
    def index = {
        redirect(action: "proxy", params: params)
    }

    /**
     * Proxy incoming HTTP requests to partner systems.
     */
    def proxy = {
        println "PartnerProxyController.proxy"
        println "  request method:  ${request.method}"
        println "  params MKPmethod:  ${params.MKPmethod}"
        println "  received params=${params} )"

        def baseUrl = params?.MKPpartnerUrl
        def actionPath = params?.MKPpartnerActionPath
        def method = params?.MKPmethod ? params?.MKPmethod : request.method   // allow override of method

        params.remove('action')
        params.remove('controller')
        params.remove('MKPmethod')
        params.remove('MKPpartnerUrl')
        params.remove('MKPpartnerActionPath')
        def sendParamStr=params as JSON
        println "params as json=${sendParamStr}"
        println "  after local params removed, params=${params} )"
        // only the stored partner actions are proxied
        boolean partnerAction = PartnerAction.findAllByBaseUrl(baseUrl).any { it.actionPath == actionPath }

        switch (method) {
            case "POST":
                if (baseUrl && partnerAction) {
                    println "  HTTP POST  ${baseUrl}${actionPath}"
                    def url = new URL(baseUrl)
                    def remote = new RESTClient( url )
                    try {
                        // build the JSON body with an encoder so quotes in the values stay escaped
                        def body = ([value: "${params.value}".toString(), url: "${params.url}".toString()] as JSON).toString()
                        def resp = remote.post(path : actionPath,
                                body : body,
                                requestContentType : ContentType.JSON)
                        return render(resp.data)
                    }
                    catch (Exception e) {
                        println(e)
                        response.status = 502
                        return render(e.toString())
                    }
                }
                return null
            case "PUT":
                response.status = 405
                return render('PUT is not supported, use POST instead')
            case "DELETE":
                response.status = 405
                return render('DELETE is not supported, use POST instead')
            case "GET":
            default:
                // pass along the url and the desired format to the partner
                if (baseUrl && actionPath && partnerAction) {
                    def url = new URL(baseUrl+actionPath+"?url="+URLEncoder.encode("${params.url}".toString(), "UTF-8")+'&format='+URLEncoder.encode("${params.format}".toString(), "UTF-8"))
                    println "  HTTP GET  ${url.toString()}"
                    def text = url.getText()
                    println "  => ${text}"
                    return render(text)
                }
                break
        }
        return null
    }
}
