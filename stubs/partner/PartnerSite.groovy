/*
 * Stand-in for the partner sites and the CaaS service the marketplace calls, on localhost:8181:
 * /{site}/search?q= answers RSS 2.0 with the catalogue items (catalogue.xml) that match q;
 * /{site}/augmentData?uid=..|url=.. answers RSS with an entry per guid carrying the item's rating;
 * /network is the page of the network-search setting; a POST to any other path is kept and answered,
 * and a GET answers what is kept for its path, else the path and params it was sent.
 */
package partner

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import groovy.json.JsonOutput
import groovy.xml.MarkupBuilder

class PartnerSite {
    static final String BASE = 'http://localhost:8181'
    static final String AUGMENT_NS = 'http://partner.example/augment'
    Node catalogue = new XmlParser().parse(PartnerSite.getResourceAsStream('catalogue.xml'))
    Map<String, String> kept = [:]

    static void main(String[] args) {
        start(8181)
    }

    static HttpServer start(int port) {
        def site = new PartnerSite()
        def server = HttpServer.create(new InetSocketAddress('localhost', port), 0)
        server.createContext('/') { HttpExchange exchange -> site.handle(exchange) }
        server.start()
        server
    }

    static Map<String, List<String>> query(String text) {
        (text ?: '').split('&').findAll().collect { it.split('=', 2) }.groupBy { URLDecoder.decode(it[0], 'UTF-8') }
                .collectEntries { k, v -> [k, v.collect { URLDecoder.decode(it.length > 1 ? it[1] : '', 'UTF-8') }] }
    }

    void handle(HttpExchange exchange) {
        String path = exchange.requestURI.path
        Map<String, List<String>> params = query(exchange.requestURI.rawQuery)
        List<String> parts = path.split('/').findAll()
        Node site = parts ? catalogue.site.find { it.@name == parts[0] } : null
        String type = 'text/plain;charset=UTF-8'
        String body
        if (exchange.requestMethod == 'POST') {
            kept[path] = exchange.requestBody.getText('UTF-8')
            body = JsonOutput.toJson([path: path, body: kept[path]])
        } else if (site && parts[1] == 'search') {
            String q = params.q ? params.q[0].toLowerCase() : ''
            type = 'application/rss+xml;charset=UTF-8'
            body = rss(site, site.item.findAll { "${it.@title} ${it.@description}".toLowerCase().contains(q) }.collect { item ->
                [title: item.@title, link: link(site, item), description: item.@description, data: null]
            })
        } else if (site && parts[1] == 'augmentData') {
            type = 'application/rss+xml;charset=UTF-8'
            body = rss(site, (params.uid ?: params.url ?: []).collect { guid ->
                def item = site.item.find { link(site, it) == guid }
                [title: "Data for ${guid}", link: guid, description: null, data: item?.@rating ?: 'unknown']
            })
        } else if (path == '/network') {
            type = 'text/html;charset=UTF-8'
            body = "<html><body><h1>Network search</h1><ul>${catalogue.site.collect { "<li>${it.@title}: ${BASE}/${it.@name}/search</li>" }.join('')}</ul></body></html>"
        } else {
            body = kept[path] ?: JsonOutput.toJson([path: path, params: params.collectEntries { k, v -> [k, v.size() == 1 ? v[0] : v] }])
        }
        byte[] bytes = body.getBytes('UTF-8')
        exchange.responseHeaders.add('Content-Type', type)
        exchange.sendResponseHeaders(200, bytes.length)
        exchange.responseBody.withStream { it.write(bytes) }
    }

    static String link(Node site, Node item) { "${BASE}/${site.@name}/item/${item.@id}" }

    static String rss(Node site, List<Map> entries) {
        def writer = new StringWriter()
        new MarkupBuilder(writer).rss(version: '2.0', 'xmlns:data': AUGMENT_NS) {
            channel {
                title(site.@title)
                link("${BASE}/${site.@name}")
                description("Items of ${site.@title}")
                entries.each { entry ->
                    item {
                        title(entry.title)
                        link(entry.link)
                        guid(entry.link)
                        if (entry.description) description(entry.description)
                        if (entry.data) 'data:rating'(entry.data)
                    }
                }
            }
        }
        writer.toString()
    }
}
