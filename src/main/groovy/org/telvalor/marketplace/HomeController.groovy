/*
 * Serves a marketplace search page and a syndication feed from the same search. Both the display
 * and feed actions pass the request params to the static search helper. That helper normalizes the
 * selected partner names, looks each one up, and has a ConciergeService collate one feed from all
 * of them. display wraps the result in a view model with every enabled search partner, while feed
 * writes it out as RSS XML.
 */
package org.telvalor.marketplace

import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedOutput

class HomeController {

    def conciergeService

    /**
     * Sends the default action to display, keeping the incoming query params.
     */
    def index = { redirect(action:'display',params:params) }

    def test = {
        def networkProxy = new NetworkProxyService()
        return networkProxy.getBufferedReader()
    }

    def feed = {
        println "HomeController.feed{}\n  params=${params}"
        def resultMap = search( params )
        def feed = resultMap['feed']
        def format = params['format']

        if ( format in [ 'json', 'JSON' ] ) {
           
            return null

        } else if ( format in [ 'rss2.0', 'RSS2.0' ] || true ) {
            // any format other than JSON is rendered as RSS
            def writer = new StringWriter()
            def output = new SyndFeedOutput()
            output.output(feed ?: new FeedCollatorService().collate(null, null), writer )
            writer.close()
            // SyndFeedOutput writes the feed's XML into the writer, whose text is then returned as
            // UTF-8 text/xml.
            return render(contentType:"text/xml", encoding:"UTF-8", text: writer.toString() )
        }
    } // feed()
    
    /**
     * The partners offered for selection are all enabled SEARCH partners, whichever ones the
     * search actually used.
     */
    def display = {        
        def resultMap = search( params )
        def resultPartnersMap = resultMap['resultPartnersMap']
        def selectedPartners = resultMap['selectedPartners']
        def feed = resultMap['feed']
        def search_term = resultMap['search_term']
        def partners = Partner.findAllEnabledPartners( PartnerAction.Act.SEARCH )

        return [ partners:partners,
                 resultPartnersMap:resultPartnersMap,
                 selectedPartners:selectedPartners,
                 result:feed,
                 search_term:search_term
               ]
    } // display()
    
    private static Map search( Map params ) {
        println("\n*****\n")

        println( "HomeController.search( ${params} )" )
        String search_term = null
        SyndFeed feed = null
        def resultPartnersMap = [:]
        def sp = params['selectedPartners']
        List selectedPartners = []
        // A single checked partner arrives as a String and several arrive as an array, so 'A'
        // becomes ['A'] and ['A','B'] becomes a list of both.
        if ( !sp ) {
            selectedPartners = []
        } else if ( sp instanceof String ) {
            selectedPartners << sp
        } else {
            selectedPartners = sp.toList()
        }
        println( "  selectedPartners:  ${selectedPartners}" )
        if ( selectedPartners.size() < 1 ) {
            println("nothing to do because the user did not select a partner")
        } else {
            def queryParams = [:]
            search_term = params['search_text']
            if ( search_term ) { queryParams['q'] = search_term }
            
            def conciergeService = new ConciergeService()
            def _partners = []
            def _queryParams = []
            // Each partner gets the same query map at the same index, so the two lists stay
            // parallel for collate.
            selectedPartners.each {
                _partners.add( Partner.findByName(it) )
                _queryParams.add( queryParams )
            }
            feed = conciergeService.collate( _partners, _queryParams )

            _partners.findAll().each { resultPartnersMap[it.homepageUrl] = it }
           
       }

       return [ resultPartnersMap:resultPartnersMap,
                selectedPartners:selectedPartners,
                feed:feed,
                search_term:search_term ]
       
   } // search()
    
}
