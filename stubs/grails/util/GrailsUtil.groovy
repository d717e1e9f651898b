/*
 * Stand-in for Grails' GrailsUtil: the environment's name, from -Dgrails.env (development unless set).
 */
package grails.util

class GrailsUtil {
    static String getEnvironment() { System.getProperty('grails.env', 'development') }
}
