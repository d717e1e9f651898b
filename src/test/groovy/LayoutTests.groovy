/*
 * Checks the decorated page layout over HTTP. It covers the header title, the nested menus, the
 * admin links and the footer on three pages, then a header configured with placeholders, the flash
 * message shown after a save, and the HTML-encoded cookie tag.
 */
import static TestServers.ask

import org.junit.Test
import org.telvalor.marketplace.SystemConfiguration

class LayoutTests {
    @Test
    void pagesAreDecoratedWithHeaderMenusAdminLinksAndVersion() {
        ['/', '/admin.gsp', '/systemMenu/list'].each { path ->
            String page = ask(path).body
            assert page.contains('<title>Resource Marketplace</title>') && page.contains('/marketplace3/">Resource Marketplace</a>')
            // Runs of whitespace are collapsed to one space so that the nested menu markup matches
            // whatever the indentation, with Partner Search required as the first child of Search.
            assert page.replaceAll(/\s+/, ' ').find(/<li><a href="\/marketplace3\/home\/display">Search<\/a> <ul> <li><a href="[^"]*">Partner Search/)
            // The (?s) flag lets the lazy match span lines up to the first Help, so the
            // hidden-menu check looks only inside the menu list and not at the rest of the page.
            String menu = page.find(/(?s)<ul id="menu">.*?Help/)
            assert menu.contains('Network Test') && !menu.contains('Retired Tools')
            ['systemMenu', 'partner', 'partnerAction', 'systemConfiguration', 'systemNetworkSetting'].each { assert page.contains("/marketplace3/${it}\"") }
            assert page.contains('<div id="footer">Version 0.1</div>')
        }
        // The braces of the placeholders are posted URL-encoded as %7B and %7D.
        def saved = ask('/systemConfiguration/save', 'POST',
                'key=MKP_webpage_header_display_string&value=%7BMKP_instance_display_name%7D+on+%7BMKP_ip_address%7D')
        try {
            String header = 'Resource Marketplace on ' + InetAddress.localHost.hostAddress
            assert ask('/').body.contains("<title>${header}</title>") && ask('/admin.gsp').body.contains("/marketplace3/\">${header}</a>")
        } finally {
            // The stored header is removed even when an assertion fails, because other tests
            // expect the default title.
            SystemConfiguration.get(saved.location.find(/\d+$/)).delete()
        }
    }

    @Test
    void flashMessageShowsOnceAfterSave() {
        def saved = ask('/partner/save', 'POST', 'name=Flash+Partner&homepageUrl=http://p')
        // The session cookie from the save carries the flash to the next request, and the second
        // view shows no message because a flash lasts for one request only.
        def session = [Cookie: saved.cookie.find(/JSESSIONID=[^;]+/)]
        String path = saved.location.find(/\/partner\/show\/\d+$/)
        assert ask(path, 'GET', null, session).body.contains("<div class=\"message\">Partner ${path.find(/\d+$/)} created</div>")
        assert !ask(path, 'GET', null, session).body.contains('created</div>')
        ask(path.replace('show', 'delete'), 'POST')
    }

    @Test
    void cookieTagWritesTheRequestCookieHtmlEncoded() {
        // Markup in the cookie must come out escaped, and without the cookie the line is left out
        // entirely.
        assert ask('/', 'GET', null, [Cookie: 'lastSearch=<b>map</b>']).body.contains('Last search: &lt;b&gt;map&lt;/b&gt;')
        assert !ask('/').body.contains('Last search')
    }
}
