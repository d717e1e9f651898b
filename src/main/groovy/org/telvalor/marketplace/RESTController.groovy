/*
 * Serves a Grails controller action that switches on the HTTP method; only GET returns data, while
 * other methods render a not-supported message. GET picks a partner by a fixed name, collates a
 * feed for it through ConciergeService, and serializes that feed with Rome into a UTF-8 XML
 * response.
 */
package org.telvalor.marketplace

import com.sun.syndication.io.SyndFeedOutput

class RESTController {
	
    def conciergeService
		
	def index = {
	
		switch (request.method) {
		
			case "POST":

				render "REST/POST not yet supported...\n"
				break
				
			case "GET":
				println "REST/GET: " + request.parameterMap + "\n"
					
				def selectedPartnerName = "TelvaLor DSD"
				
				def selectedPartner = Partner.findByName(selectedPartnerName)
				if (selectedPartner == null)
				{
					// When no partner has that name, this falls back to id 1, which can also yield
					// null.
					selectedPartner = Partner.findById(1)
				}
				println "selectedPartner:  " + selectedPartner
				def service = new ConciergeService()
		
				def feed = service.collate([selectedPartner], [])

				println feed
				def writer = new StringWriter()
				def output = new SyndFeedOutput()
				output.output(feed, writer)
				writer.close()
				render(contentType:"text/xml", encoding:"UTF-8", text: writer.toString())
   			  break
	
			case "PUT":
				render "REST/PUT not yet supported...\n"
				break
	
			case "DELETE":
				render "REST/DELETE not yet supported...\n"
				break
		}
	}
}
