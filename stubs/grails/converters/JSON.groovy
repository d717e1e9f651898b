/*
 * Stand-in for Grails' JSON converter: `x as JSON` holds x, and toString writes it as JSON.
 */
package grails.converters

import groovy.json.JsonOutput

class JSON {
    def target

    JSON(target) { this.target = target }

    String toString() { JsonOutput.toJson(target) }
}
