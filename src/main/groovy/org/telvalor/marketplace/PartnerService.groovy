/*
 * Calls a partner's actions and reads their RSS answers into SyndFeeds.
 */
package org.telvalor.marketplace

import com.sun.syndication.feed.synd.SyndContentImpl
import com.sun.syndication.feed.synd.SyndEntryImpl
import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.feed.synd.SyndFeedImpl
import com.sun.syndication.io.SyndFeedInput

class PartnerService {
    static transactional = false

    /**
     * Searches the partner through its enabled SEARCH action with the given query map.
     */
    SyndFeed search(Partner partner, Map queryParams) {
        PartnerAction action = partner.partnerActions.find { it.act == PartnerAction.Act.SEARCH && it.enabled }
        read(action, queryString(queryParams))
    }

    /**
     * Asks the action for data on the entries named in guidsQueryString.
     */
    SyndFeed augmentData(PartnerAction action, Map params, String guidsQueryString) {
        read(action, [queryString(params), guidsQueryString].findAll().join('&'))
    }

    static String queryString(Map params) {
        params?.collect { k, v -> URLEncoder.encode(k.toString(), 'UTF-8') + '=' + URLEncoder.encode(v.toString(), 'UTF-8') }?.join('&')
    }

    SyndFeed read(PartnerAction action, String query) {
        String url = action.baseUrl + action.actionPath + '?' + [action.queryParams, query].findAll().join('&')
        new SyndFeedInput().build(new NetworkProxyService().getBufferedReader(url))
    }

    /**
     * A feed with one entry that names the partner's base URL and the error.
     */
    SyndFeed generateErrorFeed(String baseUrl, Exception e) {
        SyndFeed feed = new SyndFeedImpl(feedType: 'rss_2.0', title: 'Error', link: baseUrl, description: e.toString())
        def entry = new SyndEntryImpl(title: "Error from ${baseUrl}".toString(), link: baseUrl,
                description: new SyndContentImpl(type: 'text/plain', value: e.toString()))
        feed.entries = [entry]
        feed
    }
}
