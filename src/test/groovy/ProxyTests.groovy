/*
 * Checks the two proxies against the partner site on port 8181. The CaaS proxy forwards GET and
 * PUT to URLs it allows, refuses other URLs with 403 and answers POST itself. The partner proxy
 * forwards GET and POST to the partner action path and refuses PUT and DELETE.
 */
import static TestServers.ask

import org.junit.Test

class ProxyTests {
    @Test
    void caasProxyForwardsGetPutsToCaasAndAnswersPost() {
        assert ask('/proxy/caas?url=http://localhost:8181/caas/info&k=v').body == '{"path":"/caas/info","params":{"k":"v"}}'
        assert ask('/proxy/caas?url=http://127.0.0.1:8181/caas/info').status == 403
        String put = ask('/proxy/caas?httpMethod=PUT&url=http://localhost:8181/clipper/caas/x&key=k').body
        assert put == 'The HTTP method is "PUT" {"path":"/clipper/caas/x","body":"key=k"}'
        assert ask('/proxy/caas?url=http://localhost:8181/x', 'POST').body == 'The HTTP method is "POST" OK'
        def refused = ask('/proxy/caas', 'POST')
        // A POST without url answers 405 with the message naming the missing parameter.
        assert refused.status == 405 && refused.body.contains('The parameter "url" must be specified.')
    }

    @Test
    void partnerProxyForwardsGetAndPostAndRefusesPutAndDelete() {
        String partner = 'MKPpartnerUrl=http://localhost:8181&MKPpartnerActionPath=/tci/lookup'
        assert ask("/partnerProxy/proxy?${partner}&url=http://a/b&format=json").body == '{"path":"/tci/lookup","params":{"url":"http://a/b","format":"json"}}'
        // The bare controller path redirects to the proxy action and re-encodes the partner
        // parameters in the query.
        assert ask("/partnerProxy?${partner}").location.endsWith('/partnerProxy/proxy?MKPpartnerUrl=http%3A%2F%2Flocalhost%3A8181&MKPpartnerActionPath=%2Ftci%2Flookup')
        // For POST, the form fields other than the two MKP parameters reach the partner as a JSON
        // body, in the posted order.
        assert ask('/partnerProxy/proxy', 'POST', "${partner}&value=5&url=http://a/b").body == '{"path":"/tci/lookup","body":"{\\"value\\":\\"5\\",\\"url\\":\\"http://a/b\\"}"}'
        // A 404 from the partner's dsd path is passed through.
        assert ask("/partnerProxy/proxy?${partner.replace('tci', 'dsd')}&url=http://a/b").status == 404
        def put = ask('/partnerProxy/proxy', 'PUT')
        assert put.status == 405 && put.body == 'PUT is not supported, use POST instead'
        // MKPmethod=DELETE is refused the same way as a real PUT request.
        assert ask('/partnerProxy/proxy?MKPmethod=DELETE').body == 'DELETE is not supported, use POST instead'
    }
}
