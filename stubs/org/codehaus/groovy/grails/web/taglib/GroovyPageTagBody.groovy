/*
 * Stand-in for Grails' GroovyPageTagBody: a tag's body, run when the tag calls it.
 */
package org.codehaus.groovy.grails.web.taglib

class GroovyPageTagBody {
    def owner, webRequest
    Closure body

    GroovyPageTagBody(owner, webRequest, Closure body) {
        this.owner = owner
        this.webRequest = webRequest
        this.body = body
    }

    def call() { body.call() }
}
