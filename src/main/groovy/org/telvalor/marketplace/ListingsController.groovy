/*
 * Searches the partner sites a user selects and returns the combined results either as a page
 * model or as an XML feed. `index` redirects to `display` with the same params. Both `display` and
 * `feed` call the private static `search`, which turns the `selectedPartners` param into a list
 * and looks up each Partner by name. It then hands `ConciergeService.collate` a partner list and a
 * matching list of query maps, which yields the SyndFeed. The result map also holds the chosen
 * partners keyed by homepage URL, which `display` returns to the view with all enabled search
 * partners.
 */
package org.telvalor.marketplace

import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedOutput

/**
 * CL Search
 *
 * ListingsController
 *
 */
class ListingsController {

    def conciergeService

    /**
     * default action:  redirects to display, which does a search and shows a page with the results
     *
     */
    def index = {
        redirect(action:"display",params:params)
    }

    /**
     * See what our network proxy service is about
     */
    def test = {
        def proxy = new NetworkProxyService()
        proxy.getBufferedReader()
    }


    /**
     * renders the result as xml
     *
     */
    def feed = {
        println("ListingsController.feed{}\n  params=${params}")

        def resultMap = search(params)
        def feed = resultMap['feed']

        switch (params['format']) {
            case 'json':
            case 'JSON':
                // TODO --- create json markup and return it
                return null
            case 'rss2.0':
            case 'RSS2.0':
            // Both RSS spellings fall through to the default branch, so any format other than the
            // two JSON spellings, including none, is rendered as XML.
            default:
                // otherwise we'll return some form of xml ...
                def sw = new StringWriter()
                // The ROME SyndFeedOutput serialises the feed into the StringWriter, whose text
                // becomes the response body.
                def output = new SyndFeedOutput()

                output.output(feed ?: new FeedCollatorService().collate(null, null), sw)
                sw.close()

                // make it so...
                render(contentType:"text/xml", encoding:"UTF-8", text: sw.toString())
        }
    }

    /**
     * does a search and shows a page with the results
     *
     */
    def display = {
        def resultMap = search(params)
        def resultPartnersMap = resultMap['resultPartnersMap']
        def selectedPartners = resultMap['selectedPartners']
        def feed = resultMap['feed']
        def search_term = resultMap['search_term']

        def partners = Partner.findAllEnabledPartners(PartnerAction.Act.SEARCH)
        return [partners:partners, resultPartnersMap:resultPartnersMap,
                selectedPartners:selectedPartners, result:feed,
                search_term:search_term]
    }


    /**
     *  common method for querying remote sites
     *
     *  @return resultMap = [
     *              'resultPartnersMap':, // Map< HomepageUrl-String, Partner >
     *              'selectedPartners':,
     *              'feed':,  // SyndFeed
     *              'search_term':,
     *            ]
     */
    private static Map search(Map params) {
        println '\n*****\n'
        println "ListingsController.search( ${params} )"

        String search_term = null
        SyndFeed feed = null

        // we will eventually return this...
        def resultPartnersMap = [:]

        // the value of the key "selectedPartners" could be either a single
        // String instance, a String[] of names, or null.  We want a List of Strings.
        // (it could also be null if we came straight here w/o sel'ing on the page & not
        //  binding the param)
        def sp = params["selectedPartners"]
        // Normalises the param into a List of names: "acme" becomes ["acme"], a String[] {"a","b"}
        // becomes ["a","b"], and null or an empty string becomes [].
        List selectedPartners = []
        if( !sp) {
            selectedPartners = []
        }
        else if( sp instanceof String) {
            selectedPartners << sp
        }
        else {
            // toList() should work for both groovy & java arrays
            selectedPartners = sp.toList()
        }

        println "  selectedPartners:  ${selectedPartners}"


        // With no partner chosen, feed and search_term stay null and resultPartnersMap stays empty
        // in the returned map.
        if( selectedPartners.size() < 1) {
            // we show an error message if nothing is selected, so
            //  nothing to do
            println "nothing to do because the user did not select a partner"
        }
        else {

            // so... the criteria for each remote site is complete at this point.
            // Now the partner can deal with it as we describe it
            def queryParams = [:]

            // The term is added as 'q' only when it is non-empty, so a blank search sends an empty
            // query map to every partner.
            search_term = params['search_text']
            if( search_term) {
                queryParams['q'] = search_term
            }

            // this will do the work to get the data from the remote sites
            def cs = new ConciergeService()
            def _partners = []
            def _queryParams = []
            // The two lists are parallel: entry i of _queryParams belongs to partner i, and every
            // entry is the same map instance.
            selectedPartners.each{ it ->
                _partners.add(Partner.findByName(it))
                _queryParams.add(queryParams)
            }

            feed = cs.collate(_partners, _queryParams)

            // A partner whose homepageUrl matches an earlier one replaces it, so the map holds one
            // partner per URL.
            _partners.findAll().each{ it ->
                resultPartnersMap[it.homepageUrl] = it
            }
        }

        // These four keys are the ones `display` and `feed` read from the result.
        return [resultPartnersMap:resultPartnersMap, selectedPartners:selectedPartners, feed:feed, search_term:search_term]
    }

}
