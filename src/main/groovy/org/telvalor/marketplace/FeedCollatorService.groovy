/*
 * Merges feeds: entries with the same link become one entry that keeps the foreign markup of both.
 */
package org.telvalor.marketplace

import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.feed.synd.SyndFeedImpl
import org.jdom.Element

class FeedCollatorService {
    static transactional = false

    /**
     * Each entry of other is matched against a list that already holds the earlier additions, so
     * two same-link entries within other also merge: adding [a:1, a:3, c:4] to [a:1, b:2] gives
     * links a, b and c, with a keeping markup 1 and 3. An entry without a link is always appended.
     */
    SyndFeed collate(SyndFeed feed, SyndFeed other) {
        if (feed == null) {
            feed = new SyndFeedImpl(feedType: 'rss_2.0', title: 'Marketplace results', link: '/', description: 'Collated partner results')
        }
        List entries = new ArrayList(feed.entries)
        other?.entries?.each { entry ->
            def same = entry.link ? entries.find { it.link == entry.link } : null
            if (same == null) {
                entries.add(entry)
            } else {
                entry.foreignMarkup.each { element ->
                    if (!same.foreignMarkup.any { isSameForeignMarkup(it, element) }) same.foreignMarkup.add(element.clone())
                }
            }
        }
        feed.entries = entries
        feed
    }

    static boolean isSameForeignMarkup(a, b) {
        // Attributes and child elements are not compared, and a differing namespace URI alone
        // makes two elements distinct.
        a instanceof Element && b instanceof Element && a.name == b.name && a.namespaceURI == b.namespaceURI && a.text == b.text
    }
}
