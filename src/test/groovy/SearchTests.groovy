/*
 * Tests partner search end to end. It runs the display and feed actions of both the home and
 * listings controllers against the two seeded partners, which are served on port 8181, then checks
 * a dead partner and a failing augmentation, the network test and REST pages, and finally
 * FeedCollatorService and RomeUtils directly on hand-built feeds.
 */
import static TestServers.ask

import com.sun.syndication.feed.synd.SyndEntryImpl
import com.sun.syndication.feed.synd.SyndFeedImpl
import org.jdom.Element
import org.junit.Test
import org.telvalor.groovy.gdk.RomeUtils
import org.telvalor.marketplace.*

class SearchTests {
    // The repeated selectedPartners parameter selects both partners, with the spaces in their
    // names encoded as +.
    static final String BOTH = '?selectedPartners=TelvaLor+DSD&selectedPartners=Widget+Exchange&search_text=map'

    @Test
    void displayShowsCollatedAugmentedEntriesOfTheSelectedPartners() {
        ['/home', '/listings'].each { base ->
            String page = ask(base + '/display' + BOTH).body
            assert page.contains('value="TelvaLor DSD" checked') && page.contains('value="Widget Exchange" checked')
            ['Map viewer', 'Weather map', 'Map widget'].each { assert page.contains(it) }
            // Entries that the partners do not return for 'map' must not show up.
            assert !page.contains('Clock widget') && !page.contains('Document search')
            // Each entry's link appears URL-encoded as a parameter of the partner action URLs
            // built for it.
            assert page.contains('tci/lookup?id=http%3A%2F%2Flocalhost%3A8181%2Fwidgets%2Fitem%2F2')
            assert page.contains('PeCE/predict?WidgetName=http%3A%2F%2Flocalhost%3A8181%2Fdsd%2Fitem%2F1')
            // The ratings come from the foreign markup that augmentation adds to the entries.
            assert page.contains('rating: 4') && page.contains('rating: 3')
            String one = ask(base + '/display?selectedPartners=Widget+Exchange&search_text=map').body
            // An unselected partner is still offered, but its checkbox is rendered without
            // checked.
            assert one.contains('Map widget') && !one.contains('Map viewer') && one.contains('value="TelvaLor DSD"/>')
            assert ask(base + '/display').body.contains('No partner was selected.')
            // The bare controller path redirects to display and keeps the query.
            assert ask(base + BOTH).location.endsWith(base + '/display' + BOTH)
        }
    }

    @Test
    void feedAnswersTheSameSearchAsRss() {
        ['/home', '/listings'].each { base ->
            def rss = new XmlSlurper().parseText(ask(base + '/feed' + BOTH).body)
            assert rss.@version == '2.0'
            assert rss.channel.item.title*.text() as Set == ['Map viewer', 'Weather map', 'Map widget'] as Set
            // With no partner selected, the channel title is the one FeedCollatorService.collate
            // gives a feed it creates from null.
            assert new XmlSlurper().parseText(ask(base + '/feed').body).channel.title == 'Marketplace results'
        }
    }

    @Test
    void deadPartnerLeavesThePageOpenAndAFailingAugmentationAddsTheErrorEntry() {
        TestServers.start()
        def dead = new Partner(name: 'Dead Site', homepageUrl: 'http://localhost:1').save()
        def search = new PartnerAction(partner: dead, act: PartnerAction.Act.SEARCH, enabled: true, name: 'dead search',
                baseUrl: 'http://localhost:1', actionPath: '/search').save()
        // Port 1 refuses the connection, so the partner's search fails; the page must still render
        // with the partner checked and no results block.
        String page = ask('/home/display?selectedPartners=Dead+Site&search_text=map').body
        assert page.contains('value="Dead Site" checked') && !page.contains('class="results"')
        def augment = new PartnerAction(partner: dead, act: PartnerAction.Act.AUGMENT_DATA, enabled: true, name: 'dead ratings',
                baseUrl: 'http://localhost:1', actionPath: '/augmentData').save()
        try {
            page = ask('/home/display?selectedPartners=TelvaLor+DSD&search_text=map').body
            // A failing augmentation contributes the entry built by generateErrorFeed, and the
            // results of the working partner remain on the page.
            assert page.contains('Error from http://localhost:1') && page.contains('Map viewer')
        } finally {
            // Removing the three records restores the seeded partners that the other search tests
            // expect.
            [augment, search, dead]*.delete()
        }
    }

    @Test
    void networkTestAndRestReadThePartnerStandIn() {
        ['/home/test', '/listings/test'].each { assert ask(it).body.contains('<h1>Network search</h1>') }
        def rss = new XmlSlurper().parseText(ask('/REST').body)
        // The REST feed is not filtered by a search text, which is why Document search appears
        // here but not on the display pages.
        assert rss.channel.item.title*.text() as Set == ['Map viewer', 'Weather map', 'Document search'] as Set
    }

    @Test
    void collateMergesEntriesWithTheSameLinkKeepingBothMarkups() {
        def entry = { String link, String text -> new SyndEntryImpl(link: link, foreignMarkup: [new Element('rating', 'r', 'http://r').setText(text)]) }
        // The first collate creates a new feed from null holding a and b. The second skips a:1
        // because its markup is already present, adds the markup 3 to a and appends c.
        def feed = new FeedCollatorService().collate(null, new SyndFeedImpl(entries: [entry('http://a', '1'), entry('http://b', '2')]))
        feed = new FeedCollatorService().collate(feed, new SyndFeedImpl(entries: [entry('http://a', '1'), entry('http://a', '3'), entry('http://c', '4')]))
        assert feed.entries*.link == ['http://a', 'http://b', 'http://c']
        assert feed.entries[0].foreignMarkup*.text == ['1', '3']
        assert !FeedCollatorService.isSameForeignMarkup(new Element('rating', 'r', 'http://r'), new Element('rating', 'r', 'http://other'))
    }

    @Test
    void romeUtilsRendersAndListsGuids() {
        def feed = new SyndFeedImpl(link: 'http://f', entries: [new SyndEntryImpl(link: ' http://a ', title: 'A'), new SyndEntryImpl(title: 'B'),
                new SyndEntryImpl(link: 'http://b', foreignMarkup: [new Element('x', 'n', 'http://n').setText(' v ')])])
        // A link is trimmed, and an entry without a link gives null in the guid list but is left
        // out of the query string, whose values are URL-encoded.
        assert RomeUtils.getGuidList(feed) == ['http://a', null, 'http://b']
        assert RomeUtils.getGuidListAsQueryString(feed, 'uid') == 'uid=http%3A%2F%2Fa&uid=http%3A%2F%2Fb'
        assert RomeUtils.getFirstEntry(feed, 'http://a').title == 'A' && RomeUtils.getFirstEntry(feed, 'http://z') == null
        assert RomeUtils.getFirstForeignMarkupValue(feed.entries[2], 'n', 'x') == 'v' && RomeUtils.getForeignMarkupTags(feed.entries[2], 'n') == ['x']
        assert RomeUtils.renderString(feed, RomeUtils.kLinkOnly) == 'SyndFeed[link:http://f]:\n  0:  SyndEntry[link:http://a]\n  1:  SyndEntry[link:null]\n  2:  SyndEntry[link:http://b]\n'
        // Rendering a single entry keeps its link untrimmed.
        assert RomeUtils.renderString(feed.entries[0]) == 'SyndEntry[link: http://a ]  title:A'
        assert RomeUtils.renderString(feed.entries[2], RomeUtils.kFull).contains('n:x: v')
    }
}
