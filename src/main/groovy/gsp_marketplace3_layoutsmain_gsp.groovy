/*
 * Renders the site-wide layout page that other pages are decorated with. run() writes fixed markup
 * fragments by index through printHtmlPart, interleaved with resource URLs, configuration text and
 * links. It wraps the head and body in closures handed to the sitemesh captureHead and captureBody
 * tags, and the decorated page's own content is spliced in through layoutHead and layoutBody. The
 * head loads stylesheets and scripts in a fixed order. The body builds the menu bar from
 * SystemMenu, admin links, flash messages and the application version. Each fragment index pairs
 * with the page's static markup, so the order of print calls has to stay as it is.
 */
import org.codehaus.groovy.grails.web.pages.GroovyPage
import org.codehaus.groovy.grails.web.taglib.GroovyPageAttributes
import org.codehaus.groovy.grails.web.taglib.GroovyPageTagBody
import org.codehaus.groovy.grails.commons.ApplicationHolder
import org.telvalor.marketplace.SystemConfiguration
import org.telvalor.marketplace.SystemMenu

class gsp_marketplace3_layoutsmain_gsp extends GroovyPage {

    /**
     * Empty map shared by every instance through init(), so no JSP tag libraries are registered
     * for this page.
     */
    public static final Map JSP_TAGS = new HashMap()
    public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
    public static final long LAST_MODIFIED = 1313549757863L
    /**
     * With no default codec, expression output is written as is; escaping happens only where
     * encodeAsHTML is called explicitly.
     */
    public static final String DEFAULT_CODEC = null

    @Override
    protected void init() {
        this.jspTags = JSP_TAGS
    }

    public String getGroovyPageFileName() {
        return '/WEB-INF/grails-app/views/layouts/main.gsp'
    }

    public Object run() {
        // Locals pulled from the binding so the closures below can reach request, flash and the
        // output writers.
        def params = binding.params
        def request = binding.request
        def flash = binding.flash
        def response = binding.response
        def out = binding.out
        def codecOut = binding.codecOut
        // Registered before any output so sitemesh can capture the head and body sections that
        // follow.
        registerSitemeshPreprocessMode(request)
        printHtmlPart(0)
        printHtmlPart(1)
        printHtmlPart(2)
        // head section, captured for the sitemesh layout
        body1 = new GroovyPageTagBody(this, binding.webRequest, {
            printHtmlPart(3)
            body2 = new GroovyPageTagBody(this, binding.webRequest, {
                // The page title comes from the stored header display setting, not from a fixed
                // string.
                codecOut.print(SystemConfiguration.get(SystemConfiguration.SettingKey.MKP_webpage_header_display_string))
            })
            invokeTag('captureTitle','sitemesh',11,[:],body2)
            printHtmlPart(4)
            codecOut.print(resource(dir:'css', file:'main.css'))
            printHtmlPart(5)
            codecOut.print(resource(dir:'images', file:'favicon.ico'))
            printHtmlPart(6)
            // The decorated page's own head content lands here, ahead of the scripts below, so
            // those scripts load after anything the page declares.
            invokeTag('layoutHead','g',16,[:],null)
            printHtmlPart(3)
            invokeTag('javascript','g',16,(['library':'application'] as GroovyPageAttributes),null)
            printHtmlPart(7)
            // jQuery is emitted before the tooltip, jdMenu, form, UI and cookie plugins because
            // each of them extends the jQuery object and needs it loaded first.
            codecOut.print(resource(dir:'js', file:'jquery-1.5.1.js'))
            printHtmlPart(8)
            codecOut.print(resource(dir:'js/flowplayer', file:'tooltip.js'))
            printHtmlPart(9)
            codecOut.print(resource(dir:'js/flowplayer', file:'tooltip.dynamic.js'))
            printHtmlPart(9)
            codecOut.print(resource(dir:'js/flowplayer', file:'tooltip.slide.js'))
            printHtmlPart(10)
            codecOut.print(resource(dir:'js/jdMenu', file:'jquery.dimensions.js'))
            printHtmlPart(9)
            codecOut.print(resource(dir:'js/jdMenu', file:'jquery.positionBy.js'))
            printHtmlPart(9)
            codecOut.print(resource(dir:'js/jdMenu', file:'jquery.bgiframe.js'))
            printHtmlPart(9)
            codecOut.print(resource(dir:'js/jdMenu', file:'jquery.jdMenu.js'))
            printHtmlPart(11)
            codecOut.print(resource(dir:'js/jdMenu', file:'jquery.jdMenu.css'))
            printHtmlPart(12)
            codecOut.print(resource(dir:'js', file:'jquery.form.js'))
            printHtmlPart(9)
            codecOut.print(resource(dir:'js', file:'jquery.dform-0.1.3.min.js'))
            printHtmlPart(8)
            codecOut.print(resource(dir:'js/jquery-ui', file:'jquery-ui-1.8.14.custom.min.js'))
            printHtmlPart(13)
            codecOut.print(resource(dir:'js/jquery-ui', file:'jquery-ui-1.8.14.custom.css'))
            printHtmlPart(12)
            codecOut.print(resource(dir:'js/jquery.cookie', file:'jquery.cookie.js'))
            printHtmlPart(8)
            codecOut.print(resource(dir:'js', file:'screenWorks.js'))
            printHtmlPart(8)
            codecOut.print(resource(dir:'js', file:'jquery.textchange.js'))
            printHtmlPart(14)
        })
        invokeTag('captureHead','sitemesh',42,[:],body1)
        printHtmlPart(15)
        // page body, captured for the sitemesh layout
        body1 = new GroovyPageTagBody(this, binding.webRequest, {
            printHtmlPart(16)
            codecOut.print(resource(dir:'images', file:'spinner.gif'))
            printHtmlPart(17)
            codecOut.print(message(code:'spinner.alt', default:'Loading...'))
            printHtmlPart(18)
            codecOut.print(createLink(uri:'/'))
            printHtmlPart(19)
            codecOut.print(SystemConfiguration.get(SystemConfiguration.SettingKey.MKP_webpage_header_display_string))
            printHtmlPart(20)
            codecOut.print(createLink(uri:'/admin.gsp'))
            printHtmlPart(21)
            codecOut.print(resource(dir:'images', file:'Icon_PoweredBySC2.png'))
            printHtmlPart(22)
            // top-level menus, each with its visible submenus
            SystemMenu.fetchAllVisibleMenus(null).each { menu ->
                printHtmlPart(23)
                // The safe-navigation operators let a menu with no path or name print nothing
                // instead of throwing.
                codecOut.print(createLink(uri:menu?.path)?.encodeAsHTML())
                printHtmlPart(24)
                codecOut.print(menu?.name?.encodeAsHTML())
                printHtmlPart(25)
                SystemMenu.fetchAllVisibleMenus(menu).each { submenu ->
                    printHtmlPart(26)
                    codecOut.print(createLink(uri:submenu?.path)?.encodeAsHTML())
                    printHtmlPart(24)
                    codecOut.print(submenu?.name?.encodeAsHTML())
                    printHtmlPart(27)
                }
                printHtmlPart(28)
            }
            printHtmlPart(29)
            // External help and project pages go through the systemMenu external_site action, with
            // the target passed as the url parameter.
            codecOut.print(createLink(uri:'/systemMenu/external_site?url=https://docs.google.com/document/pub?id=EXAMPLE_HELP_DOCUMENT_ID'))
            printHtmlPart(30)
            codecOut.print(createLink(uri:'/systemMenu/external_site?url=http://www.widgets.example/'))
            printHtmlPart(31)
            codecOut.print(createLink(uri:'/systemMenu/external_site?url=https://bitbucket.org/example-user/example-marketplace/wiki/Release_Notes'))
            printHtmlPart(32)
            codecOut.print(createLink(uri:'/systemMenu/external_site?url=https://bitbucket.org/example-user/example-marketplace/wiki/Acknowledgements/'))
            printHtmlPart(33)
            // Admin links name only a controller, so each resolves to that controller's default
            // action.
            codecOut.print(createLink(controller:'systemMenu'))
            printHtmlPart(34)
            codecOut.print(createLink(controller:'partner'))
            printHtmlPart(35)
            codecOut.print(createLink(controller:'partnerAction'))
            printHtmlPart(36)
            codecOut.print(createLink(controller:'systemConfiguration'))
            printHtmlPart(37)
            codecOut.print(createLink(controller:'systemNetworkSetting'))
            printHtmlPart(38)
            codecOut.print(createLink(uri:'/systemMenu/external_site?url=https://docs.google.com/document/pub?id=EXAMPLE_SAML_DOCUMENT_ID'))
            printHtmlPart(39)
            codecOut.print(createLink(uri:'/admin.gsp'))
            printHtmlPart(40)
            // The leading true has no effect. The error block also shows flash.httpResponse and,
            // nested inside it, flash.message. When both error and message are set, the message is
            // printed here and again in the block below.
            if(true && (flash.error)) {
                printHtmlPart(41)
                codecOut.print(flash.error?.encodeAsHTML())
                printHtmlPart(42)
                codecOut.print(flash.httpResponse?.encodeAsHTML())
                printHtmlPart(43)
                if(true && (flash.message)) {
                    printHtmlPart(44)
                    codecOut.print(flash.message?.encodeAsHTML())
                    printHtmlPart(45)
                }
                printHtmlPart(46)
            }
            printHtmlPart(47)
            if(true && (flash.message)) {
                printHtmlPart(48)
                codecOut.print(flash.message?.encodeAsHTML())
                printHtmlPart(46)
            }
            printHtmlPart(49)
            // The decorated page's body is inserted here, between the flash messages and the
            // footer.
            invokeTag('layoutBody','g',115,[:],null)
            printHtmlPart(50)
            // The version is read from the application metadata at render time, so it reflects the
            // deployed build.
            codecOut.print(ApplicationHolder.application.metadata['app.version'])
            printHtmlPart(51)
        })
        // Hands the body closure to sitemesh, which runs it to produce the captured body.
        invokeTag('captureBody','sitemesh',122,[:],body1)
        printHtmlPart(52)
    }
}
