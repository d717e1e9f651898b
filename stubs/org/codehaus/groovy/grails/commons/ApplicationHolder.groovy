/*
 * Stand-in for Grails' ApplicationHolder: the running application, a map holding its metadata
 * (application.properties) and its domainClasses (GrailsClass), filled in by grails.standin.RunApp.
 */
package org.codehaus.groovy.grails.commons

class ApplicationHolder {
    static Map application = [metadata: [:], domainClasses: []]
}
