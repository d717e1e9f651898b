/*
 * Relays a request to the CaaS service. It takes the target from the url parameter, strips routing
 * parameters, refuses any url outside caasUrl with 403, then sends GET as a query and PUT as a
 * form-encoded body and returns the response data.
 */
package org.telvalor.marketplace

import groovyx.net.http.ContentType
import groovyx.net.http.RESTClient

class ProxyController {

    // the CaaS service that the calls are passed on to
    static final String caasUrl = 'http://localhost:8181'

    def caas = { 
        
        println "ProxyController.caas:  params=${params}"
		def method = params.httpMethod ? params.httpMethod : request.method

		def url = params['url']
		//remove the parameters that are not forwarded
		params.remove ( 'action' )
		params.remove ( 'controller' )
		params.remove ( 'httpMethod' )
		params.remove ( 'url' )

		if ( url && !url.startsWith ( "${caasUrl}/" ) ) {
			response.status = 403
			return render ( "The parameter \"url\" must name the CaaS service ${caasUrl}" )
		}
		
		switch (method) {
		  case "GET":
		  		def rest = new RESTClient( url )
		  		def resp = rest.get( query: params ) 
		  		return render ( resp.data )
					
		  case "PUT":
		  		render ( "The HTTP method is \"${method}\" " )
		 		def rest = new RESTClient( url )
				def resp = rest.post(
					body : params,
					requestContentType : ContentType.URLENC )
				return render ( resp.data )
										
		  // POST and DELETE fall through to default, which only logs and answers OK.
		  case "POST":
		  	
		  case "DELETE":

		  default:
			render ( "The HTTP method is \"${method}\" " )
			
			//reject the request if there is no url
			if ( ! url ) {
				response.status = 405
				return render ( "The parameter \"url\" must be specified.  See Developer's Guide for more information" )	
				
			}
			println "  ${method} ${url}" 
			println "  params to be sent: ${params} "
			
			return render ( "OK" )
		}	
	
    }
    

    
}
