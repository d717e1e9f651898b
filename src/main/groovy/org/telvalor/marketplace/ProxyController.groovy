package org.telvalor.marketplace

import groovyx.net.http.ContentType
import groovyx.net.http.RESTClient

class ProxyController {

    def caas = { 
        
        println "ProxyController.caas:  params=${params}"
		def method = params.httpMethod ? params.httpMethod : request.method

		def url = params['url']
		//remove the parameters that are not forwarded
		params.remove ( 'action' )
		params.remove ( 'controller' )
		params.remove ( 'httpMethod' )
		params.remove ( 'url' )
		
		switch (method) {
		  case "GET":
		  		def rest = new RESTClient( url )
		  		def resp = rest.get( query: params ) 
		  		return render ( resp.data )
					
		  case "PUT":
		  		render ( "The HTTP method is \"${method}\" " )
		 		def rest = new RESTClient( 'http://localhost:8181' )
				def resp = rest.post(
					path : 'clipper/caas/collection/user/test@example.com/cnn2?httpMethod=GET', 
					body : "{ 'key': 'user/test@example.com/_default/cnn2', 'value':{  'url':'http://www.cnn2.com',   'title':'cnn2' } }",
					requestContentType : ContentType.URLENC )
				return render ( resp.data )
										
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
