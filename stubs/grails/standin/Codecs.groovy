/*
 * Stand-in for Grails' HTML codec: encodeAsHTML on any object, added through a Groovy extension module.
 */
package grails.standin

import org.apache.commons.lang.StringEscapeUtils

class Codecs {
    static String encodeAsHTML(Object self) { StringEscapeUtils.escapeHtml(self.toString()) }
}
