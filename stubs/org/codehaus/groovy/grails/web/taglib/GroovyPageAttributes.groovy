/*
 * Stand-in for Grails' GroovyPageAttributes: the attribute map handed to a tag.
 */
package org.codehaus.groovy.grails.web.taglib

class GroovyPageAttributes extends LinkedHashMap {
    GroovyPageAttributes(Map attrs) { super(attrs) }
}
