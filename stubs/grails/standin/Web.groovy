/*
 * Stand-in for Grails' web layer: one servlet that serves web-app/ files and the views under
 * grails-app/views, dispatches /$controller/$action?/$id? to controller closures (or to dynamic
 * scaffolding) with params, request, response, session, flash, render and redirect, injects services
 * and taglibs by property name, renders GSP views with Groovy's template engine and decorates pages
 * that ask for the main layout.
 */
package grails.standin

import groovy.text.SimpleTemplateEngine
import groovy.text.Template
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.codehaus.groovy.grails.commons.ApplicationHolder
import org.springframework.web.context.request.RequestContextHolder
import org.springframework.web.context.request.ServletRequestAttributes

class Web extends HttpServlet {
    static ThreadLocal<Map> ctx = new ThreadLocal<Map>()
    static ThreadLocal<GspOut> tagOut = new ThreadLocal<GspOut>()
    static Map<String, Class> controllers = [:]
    static Map<String, Object> services = [:]
    static Map<String, TagNamespace> namespaces = [:]
    static Map<String, Template> templates = [:]
    static SimpleTemplateEngine engine = new SimpleTemplateEngine()

    static String logicalName(Class c, String suffix) {
        String n = c.simpleName.substring(0, c.simpleName.length() - suffix.length())
        n.length() > 1 && Character.isUpperCase(n.charAt(1)) ? n : n[0].toLowerCase() + n.substring(1)
    }

    static void init(List<Class> classes) {
        classes.findAll { it.simpleName.endsWith('Service') }.each { services[logicalName(it, 'Service') + 'Service'] = it.newInstance() }
        services.values().each { inject(it) }
        classes.findAll { it.simpleName.endsWith('TagLib') }.each { Class lib ->
            lib.metaClass.getOut = { -> tagOut.get() }
            namespaces[Gorm.staticValue(lib, 'namespace').namespace ?: 'g'] = new TagNamespace(lib: lib)
        }
        classes.findAll { it.simpleName.endsWith('Controller') }.each { Class c ->
            controllers[logicalName(c, 'Controller')] = c
            ['params', 'request', 'response', 'session', 'flash'].each { String name ->
                c.metaClass."get${name.capitalize()}" = { -> ctx.get()[name] }
            }
            c.metaClass.render = { arg -> Web.render(arg) }
            c.metaClass.redirect = { Map args -> Web.redirect(args) }
        }
    }

    static void inject(obj) {
        services.each { name, service -> if (obj.hasProperty(name)) obj[name] = service }
    }

    void service(HttpServletRequest request, HttpServletResponse response) {
        def session = request.getSession(true)
        def flash = new Flash(previous: session.getAttribute('flash.next') ?: [:])
        session.setAttribute('flash.next', flash.now)
        Map params = [:]
        request.parameterMap.each { k, v -> params[k] = v.length == 1 ? v[0] : v }
        ctx.set([request: request, response: response, session: session, flash: flash, params: params])
        RequestContextHolder.requestAttributes = new ServletRequestAttributes(request, response)
        try {
            dispatch(request.pathInfo ?: '/')
        } finally {
            if (!flash.now && session.getAttribute('flash.next').is(flash.now)) session.removeAttribute('flash.next')
            RequestContextHolder.resetRequestAttributes()
            ctx.remove()
        }
    }

    def dispatch(String path) {
        Map c = ctx.get()
        HttpServletResponse response = c.response
        File file = new File('web-app' + path)
        if (path == '/') return renderView('/index.gsp', [:])
        if (file.isFile()) {
            response.contentType = servletContext.getMimeType(file.name) ?: 'application/octet-stream'
            file.withInputStream { response.outputStream << it }
            return
        }
        if (path.endsWith('.gsp')) return renderView(path, [:])
        List<String> segments = path.split('/').findAll()
        Class controllerClass = controllers[segments[0]]
        if (controllerClass == null) return response.sendError(404, "No controller for ${path}")
        def controller = controllerClass.newInstance()
        inject(controller)
        Class scaffold = Gorm.staticValue(controllerClass, 'scaffold').scaffold
        // Unlike Grails, a static defaultAction on the controller is never consulted when the URL
        // names no action.
        String action = segments[1] ?: (controller.hasProperty('index') ? 'index' : scaffold ? 'list' :
                controllerClass.declaredFields.find { it.type == Closure }?.name)
        c.params.controller = segments[0]
        c.params.action = action
        if (segments.size() > 2) c.params.id = segments[2]
        def result
        if (controller.hasProperty(action) && controller[action] instanceof Closure) {
            result = controller[action].call()
        } else if (scaffold && action in Scaffold.ACTIONS) {
            // Scaffolded save, update and delete run here on any HTTP method. Grails' scaffolding
            // restricts them to POST.
            return new Scaffold(domain: scaffold, params: c.params).invokeMethod(action, null)
        } else {
            return response.sendError(404, "No action ${action} in ${segments[0]}")
        }
        if (c.rendered) return
        if (result instanceof Reader) render(result)
        else renderView("/${segments[0]}/${action}.gsp", result instanceof Map ? result : [:])
    }

    static renderView(String view, Map model) {
        File file = new File('grails-app/views' + view)
        if (!file.isFile()) return ctx.get().response.sendError(404, "No view ${view}")
        renderPage(file.toURI().toURL(), model)
    }

    static void renderPage(URL url, Map model) {
        Map c = ctx.get()
        // Views run through Groovy's SimpleTemplateEngine, so only ${} expressions and <% %>
        // scriptlets take effect. GSP tags such as <g:link> pass through as plain text, whereas
        // Grails compiles them.
        Template template = templates.computeIfAbsent(url.toString()) { engine.createTemplate(url) }
        Map binding = [params: c.params, request: c.request, response: c.response, session: c.session, flash: c.flash,
                       createLink: Web.&createLink, resource: Web.&resource, message: Web.&message] + namespaces + model
        String html = template.make(binding).toString()
        // Only a page that names the main layout in exactly this markup is decorated, and always
        // by one fixed layout class. Grails' Sitemesh accepts any layout name and also applies
        // per-controller layouts.
        if (html.contains('<meta name="layout" content="main"')) html = decorate(html)
        render(html)
    }

    static String section(String html, String pattern) {
        def found = html =~ pattern
        found ? found[0][1] : ''
    }

    static String decorate(String html) {
        Map c = ctx.get()
        String head = section(html, /(?s)<head>(.*)<\/head>/).replaceAll(/(?s)<title>.*?<\/title>/, '').replaceAll(/<meta name="layout"[^>]*>/, '')
        def writer = new StringWriter()
        def out = new GspOut(writer: writer)
        Script layout = Class.forName('gsp_marketplace3_layoutsmain_gsp').newInstance()
        layout.binding = new Binding([params: c.params, request: c.request, response: c.response, flash: c.flash,
                out: out, codecOut: out, webRequest: RequestContextHolder.requestAttributes,
                pageHead: head, pageBody: section(html, /(?s)<body[^>]*>(.*)<\/body>/)])
        layout.run()
        writer.toString()
    }

    static void render(arg) {
        Map c = ctx.get()
        HttpServletResponse response = c.response
        if (!c.rendered) {
            response.contentType = arg instanceof Map && arg.contentType ? "${arg.contentType};charset=${arg.encoding ?: 'UTF-8'}" : 'text/html;charset=UTF-8'
        }
        c.rendered = true
        def text = arg instanceof Map ? arg.text : arg instanceof Reader ? arg.text : arg
        response.writer.write(text == null ? '' : text.toString())
    }

    static void redirect(Map args) {
        ctx.get().rendered = true
        ctx.get().response.sendRedirect(args.url ?: createLink(args))
    }

    static String encode(value) { URLEncoder.encode(value.toString(), 'UTF-8') }

    static String createLink(Map attrs) {
        String base = '/' + ApplicationHolder.application.metadata['app.name']
        if (attrs.uri != null) return base + attrs.uri
        String link = base + '/' + (attrs.controller ?: ctx.get().params.controller)
        if (attrs.action) link += '/' + attrs.action
        if (attrs.id != null) link += '/' + attrs.id
        def query = (attrs.params ?: [:]).findAll { !(it.key in ['controller', 'action', 'id']) }.collectMany { k, v ->
            (v instanceof Object[] || v instanceof Collection ? v as List : [v]).collect { encode(k) + '=' + encode(it) }
        }
        query ? link + '?' + query.join('&') : link
    }

    static String resource(Map attrs) {
        '/' + ApplicationHolder.application.metadata['app.name'] + '/' + attrs.dir + '/' + attrs.file
    }

    /**
     * Grails' message tag looks the code up in the application's message bundles. This stub never
     * does: it returns the default text, else the code itself.
     */
    static String message(Map attrs) { attrs.default ?: attrs.code }
}

/** Grails' flash scope: what is set now is also seen by the next request of the session. */
class Flash {
    Map previous = [:], now = [:]

    def propertyMissing(String name) { now.containsKey(name) ? now[name] : previous[name] }

    def propertyMissing(String name, value) { now[name] = value }
}

/** A page's output: null is printed as nothing. */
class GspOut {
    Writer writer

    void print(value) { if (value != null) writer.write(value.toString()) }

    GspOut leftShift(value) { print(value); this }
}

/** A taglib namespace in a view: cookie.get(name:'x') runs the tag and gives its output. */
class TagNamespace {
    Class lib

    def methodMissing(String name, args) {
        def tagLib = lib.newInstance()
        Web.inject(tagLib)
        def out = new GspOut(writer: new StringWriter())
        Web.tagOut.set(out)
        // Only the attribute map is passed to the tag, while Grails also hands a tag its body as a
        // second argument.
        tagLib[name].call(args ? args[0] : [:])
        out.writer.toString()
    }
}
