/*
 * Each test reaches the application through ask, which calls start first, so the servers boot
 * lazily on first use. The partner site always takes port 8181, while the application takes a free
 * port and its base URL is cached.
 */
import grails.standin.RunApp
import partner.PartnerSite

/** Starts the app and the partner stand-in once for all tests, and asks the app over HTTP. */
class TestServers {
    static String base

    static synchronized String start() {
        if (base == null) {
            PartnerSite.start(8181)
            // Binding to port 0 lets the system choose a free port, which is closed again so that
            // the application can bind to it.
            def socket = new ServerSocket(0)
            int port = socket.localPort
            socket.close()
            RunApp.start(port)
            base = "http://localhost:${port}/marketplace3"
        }
        base
    }

    static Map ask(String path, String method = 'GET', String form = null, Map headers = [:]) {
        HttpURLConnection c = new URL(start() + path).openConnection()
        // Redirects are not followed, so tests can assert on the 302 status and the Location
        // header.
        c.instanceFollowRedirects = false
        c.requestMethod = method
        headers.each { k, v -> c.setRequestProperty(k, v) }
        if (form != null) {
            c.doOutput = true
            c.outputStream.withWriter { it << form }
        }
        // HttpURLConnection throws on getInputStream for error statuses, so from 400 upward the
        // body is read from the error stream, which may be null and then yields an empty body.
        def stream = c.responseCode < 400 ? c.inputStream : c.errorStream
        [status: c.responseCode, location: c.getHeaderField('Location'), cookie: c.getHeaderField('Set-Cookie'),
         body: stream?.getText('UTF-8') ?: '']
    }
}
