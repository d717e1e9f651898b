/*
 * Stand-in for `grails run-app`: reads application.properties into the application's metadata,
 * finds the artefacts by Grails' names, sets up the in-memory domain, runs BootStrap.init and
 * serves the app at http://localhost:<port>/<app.name>/ in Jetty.
 */
package grails.standin

import java.lang.reflect.Modifier
import org.codehaus.groovy.grails.commons.ApplicationHolder
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder

class RunApp {
    static void main(String[] args) {
        start(8080).join()
    }

    static Server start(int port) {
        def metadata = new Properties()
        new File('application.properties').withInputStream { metadata.load(it) }
        ApplicationHolder.application.metadata = metadata
        List<Class> classes = findClasses()
        // Only classes that declare a static constraints field become domain classes here, whereas
        // Grails takes every class under grails-app/domain as a domain class.
        Gorm.init(classes.findAll { c -> c.declaredFields.any { it.name == 'constraints' && Modifier.isStatic(it.modifiers) } })
        Web.init(classes)
        def server = new Server(new InetSocketAddress('localhost', port))
        def context = new ServletContextHandler(ServletContextHandler.SESSIONS)
        context.contextPath = '/' + metadata['app.name']
        context.addServlet(new ServletHolder(new Web()), '/*')
        server.handler = context
        server.start()
        Class.forName('BootStrap').newInstance().init(context.servletContext)
        return server
    }

    static List<Class> findClasses() {
        def root = new File(RunApp.protectionDomain.codeSource.location.toURI())
        def found = []
        root.eachFileRecurse { File f ->
            if (f.name.endsWith('.class') && !f.name.contains('$')) {
                String name = root.toPath().relativize(f.toPath()).toString().replace(File.separator, '.') - ~/\.class$/
                found << Class.forName(name, false, RunApp.classLoader)
            }
        }
        return found
    }
}
