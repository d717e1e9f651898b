/*
 * Returns the host name and IP address reported by ReflectionService as JSON, nested under
 * caas-info and then host-info.
 */
package org.telvalor.marketplace

import grails.converters.JSON

/**
 * Controller for host information.
 */
class InfoController {
    
    def index = {
        def info = [:]
        def caasinfo = [:]
        def hostinfo = [:]
	    
        info.put('caas-info', caasinfo)
        caasinfo.put('host-info', hostinfo)
	    
        hostinfo.put('hostname', ReflectionService.hostname)
        hostinfo.put('ip-address', ReflectionService.ipAddress)
	    
        render(contentType: 'text/plain', encoding: "UTF-8", text:info as JSON)        
    }
    
}
