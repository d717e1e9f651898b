/*
 * Stand-in for Grails' XML converter: `list as XML` writes a list of domain records in Grails'
 * shape, <list><systemMenu id="1"><name>..</name><parent id="2"/>..</systemMenu></list>.
 */
package grails.converters

import grails.standin.Gorm
import grails.standin.Web
import groovy.xml.MarkupBuilder

class XML {
    def target

    XML(target) { this.target = target }

    String toString() {
        def writer = new StringWriter()
        writer << '<?xml version="1.0" encoding="UTF-8"?>'
        new MarkupBuilder(writer).list {
            target.each { record ->
                "${Web.logicalName(record.class, '')}"(id: record.id) {
                    Gorm.domain(record.class).persistentProperties.each { p ->
                        def value = record[p.name]
                        if (p.oneToMany) {
                            "${p.name}" { value.each { "${Web.logicalName(it.class, '')}"(id: it.id) } }
                        } else if (p.association) {
                            value == null ? "${p.name}"() : "${p.name}"(id: value.id)
                        } else {
                            // Enums are written here as their bare name, without the enumType
                            // attribute that Grails' XML converter adds.
                            value == null ? "${p.name}"() : "${p.name}"(value instanceof Enum ? value.name() : value.toString())
                        }
                    }
                }
            }
        }
        writer.toString()
    }
}
