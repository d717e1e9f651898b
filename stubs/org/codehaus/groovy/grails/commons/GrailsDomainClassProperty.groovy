/*
 * Stand-in for Grails' domain property metadata: type and association kind, worked out by
 * grails.standin.Gorm from the property types, belongsTo and hasMany.
 */
package org.codehaus.groovy.grails.commons

import grails.standin.Web

class GrailsDomainClassProperty {
    String name
    Class type
    Class referencedPropertyType
    boolean association, oneToMany, manyToOne, bidirectional, owningSide, circular
    boolean embedded, manyToMany, basicCollectionType

    String getTypePropertyName() { Web.logicalName(type, '') }
}
