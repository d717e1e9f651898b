/*
 * Searches several partners, merges their result feeds into one SyndFeed, then enriches that feed
 * with every enabled data-augmenting partner action. Each partner's search result is folded into a
 * running feed through FeedCollatorService.collate, so later partners are merged onto earlier
 * results. Augmenters either attach a link element to each entry as foreign markup, or call the
 * partner's augmentData endpoint and collate the returned feed in the same way.
 */
package org.telvalor.marketplace

import com.sun.syndication.feed.synd.SyndFeed
import org.jdom.Element
import org.telvalor.groovy.gdk.RomeUtils

class ConciergeService {

    static transactional = false

    /**
     * Partners and queryParams are paired by position, so queryParams[0] is used for the first
     * partner, queryParams[1] for the second, and so on.
     */
    SyndFeed collate(ArrayList<Partner> partners, ArrayList<Map> queryParams) {
        println "ConciergeService.collate( ${partners}, ${queryParams} ) >>>"
        FeedCollatorService collator = new FeedCollatorService()
        PartnerService pserve = new PartnerService()
        // set up a SyndFeed to host the collated results
        SyndFeed feed = null
        Integer i = 0
        // The first collate call receives a null feed, so the collator must accept null as its
        // first argument.
        partners.each {
            try {
                // If a partner's search or merge throws, that partner adds nothing and the feed
                // keeps the results gathered so far.
                SyndFeed searchFeed = pserve.search(it, queryParams[i])
                feed = collator.collate(feed, searchFeed)
            } catch (Exception ex) {
                // todo: decide how to handle/report exceptions to the client
            }
            // The index is advanced outside the try, so it stays matched to the partner list even
            // after a failure.
            i++
        }
        
        // augment data for collated results from all partners
        //   but only do if we got some results
        if (feed?.entries?.size() > 0) {
            // Augmentation runs only when at least one entry was collected; a null feed is
            // returned untouched.
            def dataAugmenters = PartnerAction.findAllEnabled(PartnerAction.Act.AUGMENT_DATA)
            dataAugmenters.each { dataAugmenter ->
                println "***dataAugmenter=${dataAugmenter.configSettings}"
                // The settings are tested in order, so an action whose settings contain both 'tci'
                // and 'pece-predict' takes only the tci branch.
                if (dataAugmenter.configSettings?.contains('tci')) {
                    // logic to invoke TCI datasource specific code
                    feed.entries.each() { entry ->
                        String partnerBaseUrl = dataAugmenter.baseUrl
                        String partnerActionPath = dataAugmenter.actionPath
                        String myLink = entry?.link
                        def reference = new Element("augmented_data_link", "tci", "http://augment.example")
                        reference.setText("${partnerBaseUrl}${partnerActionPath}?id=${URLEncoder.encode("${myLink}", "UTF-8")}")
                        List list = entry.getForeignMarkup()
                        // The link is added only if the entry doesn't already carry matching
                        // foreign markup, so repeated runs add no duplicates.
                        def e = list.find { FeedCollatorService.isSameForeignMarkup(it, reference) }
                        if (e == null) list.add(reference)
                    }
                    println('')
                } else if (dataAugmenter.configSettings?.contains('pece-predict')) {
                    // logic to invoke PeCE's predictor
                    feed.entries.each() { entry ->
                        println(RomeUtils.renderString(entry, RomeUtils.kFull))
                        String partnerBaseUrl = dataAugmenter.baseUrl
                        String myLink = entry?.link
                        def reference = new Element("prediction_link", "pece", "http://predict.example")
                        reference.setText("${partnerBaseUrl}/PeCE/predict?WidgetName=${URLEncoder.encode("${myLink}", "UTF-8")}")
                        List list = entry.getForeignMarkup()
                        def e = list.find { FeedCollatorService.isSameForeignMarkup(it, reference) }
                        if (e == null) list.add(reference)

                        println(RomeUtils.renderString(entry, RomeUtils.kFull))
                    }
                    println('')
                } else {
                    //logic to invoke augmentData endpoint on partner
                    String mkpUid = "uid"
                    // Chooses which entry field, "uid" or "url", RomeUtils uses to build the
                    // identifier query string sent to augmentData.
                    if ((dataAugmenter.configSettings?.contains('MKPuid'))) {
                        // use the entry url when MKPuid is specified as a config setting for augmentdata
                        mkpUid = "url"
                    }
                    def guids = RomeUtils.getGuidListAsQueryString(feed, mkpUid)
                    println "   guids=${guids}"
                    try {
                        SyndFeed daFeed = pserve.augmentData(dataAugmenter, [:], guids)
                        feed = collator.collate(feed, daFeed)
                    } catch (Exception e) {
                        // On failure, an error feed naming the partner's base URL is merged in, so
                        // existing results survive.
                        SyndFeed errFeed = pserve.generateErrorFeed(dataAugmenter.baseUrl, e)
                        feed = collator.collate(feed, errFeed)
                    }
                }
            }
        }
        // Returns null when no partner search succeeded.
        return feed // collated results from all partners
    }
}
