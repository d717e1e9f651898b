/*
 * Stand-in for Grails' GroovyPage, the base class of precompiled GSP pages: it prints the page's
 * static HTML parts from the data file beside the page class (<ClassName>.html, parts after
 * <!--N--> markers), and runs the sitemesh and g tags the layout calls against the binding.
 */
package org.codehaus.groovy.grails.web.pages

import grails.standin.Web

abstract class GroovyPage extends Script {
    static Map<Class, List<String>> htmlParts = [:]
    Map jspTags

    GroovyPage() { init() }

    protected abstract void init()

    void registerSitemeshPreprocessMode(request) {}

    void printHtmlPart(int index) {
        List<String> parts = htmlParts.computeIfAbsent(getClass()) { Class c ->
            c.getResource("/${c.name}.html").text.split(/<!--\d+-->/).drop(1) as List
        }
        binding.out.print(parts[index])
    }

    void invokeTag(String name, String namespace, int line, Map attrs, body) {
        def out = binding.out
        switch (name) {
            case 'captureTitle': out.print('<title>'); body.call(); out.print('</title>'); break
            case 'captureHead': out.print('<head>'); body.call(); out.print('</head>'); break
            case 'captureBody': out.print('<body>'); body.call(); out.print('</body>'); break
            case 'layoutHead': out.print(binding.pageHead); break
            case 'layoutBody': out.print(binding.pageBody); break
            case 'javascript': out.print("<script type=\"text/javascript\" src=\"${resource(dir: 'js', file: attrs.library + '.js')}\"></script>"); break
        }
    }

    String resource(Map attrs) { Web.resource(attrs) }

    String createLink(Map attrs) { Web.createLink(attrs) }

    String message(Map attrs) { Web.message(attrs) }
}
