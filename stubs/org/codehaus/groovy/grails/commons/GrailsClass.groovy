/*
 * Stand-in for Grails' domain class artefact: the class, its name, its declared constraints and its
 * persistent properties, worked out by grails.standin.Gorm.
 */
package org.codehaus.groovy.grails.commons

class GrailsClass {
    Class clazz
    String name
    Map<String, Map> constraints = [:]
    List<GrailsDomainClassProperty> persistentProperties = []

    def newInstance() { clazz.newInstance() }

    boolean hasPersistentProperty(String name) { getPropertyByName(name) != null }

    GrailsDomainClassProperty getPropertyByName(String name) { persistentProperties.find { it.name == name } }
}
