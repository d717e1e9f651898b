/*
 * Checks the small web endpoints: the host info JSON, the message redirect and display page, the
 * external-site redirect, the reply of REST to non-GET methods, and 404 for an unknown controller
 * or view.
 */
import static TestServers.ask

import org.junit.Test

class WebJobsTests {
    @Test
    void infoAnswersHostInfoAsJson() {
        def answer = ask('/info')
        assert answer.body == '{"caas-info":{"host-info":{"hostname":"' + InetAddress.localHost.hostName + '","ip-address":"' + InetAddress.localHost.hostAddress + '"}}}'
    }

    @Test
    void messageRedirectsToDisplayWhichShowsTheParams() {
        def answer = ask('/message?a=1&b=two')
        // The redirect keeps the original query, which the display page then lists.
        assert answer.status == 302 && answer.location.endsWith('/marketplace3/message/display?a=1&b=two')
        def page = ask('/message/display?a=1&b=two').body
        assert page.contains('a=1') && page.contains('b=two')
    }

    @Test
    void externalSiteRedirectsToALinkedSiteOnly() {
        assert ask('/systemMenu/external_site?url=http://www.widgets.example/').location == 'http://www.widgets.example/'
        // A URL that is not one of the linked sites is refused with 403 instead of being
        // redirected, even when it points at a live local server.
        assert ask('/systemMenu/external_site?url=http://localhost:8181/x').status == 403
    }

    @Test
    void restAnswersNotSupportedForOtherMethods() {
        // The reply names the method and ends with a newline.
        ['POST', 'PUT', 'DELETE'].each { assert ask('/REST', it).body == "REST/${it} not yet supported...\n" }
    }

    @Test
    void unknownControllerAndViewAnswerNotFound() {
        assert ask('/nothing').status == 404
        assert ask('/message/none').status == 404
    }
}
