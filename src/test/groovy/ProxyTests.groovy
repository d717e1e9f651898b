import static TestServers.ask

import org.junit.Test

class ProxyTests {
    @Test
    void caasProxyForwardsGetPutsToCaasAndAnswersPost() {
        assert ask('/proxy/caas?url=http://localhost:8181/caas/info&k=v').body == '{"path":"/caas/info","params":{"k":"v"}}'
        String put = ask('/proxy/caas?httpMethod=PUT').body
        assert put.startsWith('The HTTP method is "PUT" {"path":"/clipper/caas/collection/user/test@example.com/cnn2?httpMethod=GET"')
        assert put.contains("'title':'cnn2'")
        assert ask('/proxy/caas?url=http://localhost:8181/x', 'POST').body == 'The HTTP method is "POST" OK'
        def refused = ask('/proxy/caas', 'POST')
        assert refused.status == 405 && refused.body.contains('The parameter "url" must be specified.')
    }

    @Test
    void partnerProxyForwardsGetAndPostAndRefusesPutAndDelete() {
        String partner = 'MKPpartnerUrl=http://localhost:8181&MKPpartnerActionPath=/dsd/lookup'
        assert ask("/partnerProxy/proxy?${partner}&url=http://a/b&format=json").body == '{"path":"/dsd/lookup","params":{"url":"http://a/b","format":"json"}}'
        assert ask("/partnerProxy?${partner}").location.endsWith('/partnerProxy/proxy?MKPpartnerUrl=http%3A%2F%2Flocalhost%3A8181&MKPpartnerActionPath=%2Fdsd%2Flookup')
        assert ask('/partnerProxy/proxy', 'POST', "${partner}&value=5&url=http://a/b").body == '{"path":"/dsd/lookup","body":"{\\"value\\":\\"5\\",\\"url\\":\\"http://a/b\\"}"}'
        def put = ask('/partnerProxy/proxy', 'PUT')
        assert put.status == 405 && put.body == 'PUT is not supported, use POST instead'
        assert ask('/partnerProxy/proxy?MKPmethod=DELETE').body == 'DELETE is not supported, use POST instead'
    }
}
