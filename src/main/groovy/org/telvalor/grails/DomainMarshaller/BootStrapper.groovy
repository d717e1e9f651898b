/*
 * Loads domain data from fixed XML files through DomainMarshaller, but only in the development
 * environment. A static flag is raised while this runs so other code can ask whether bootstrapping
 * is under way.
 */
package org.telvalor.grails.DomainMarshaller

import org.mitre.grails.devkit.DomainMarshaller.DomainMarshaller

/**
 * Automatically loads domain objects from XML into the database based
 * on the given environment.
 */
class BootStrapper {

    static boolean bootstrapperRunning = false

    /**
     * Execute XML bootstrapping.
     */
    static void setupDb(env) {
        bootstrapperRunning = true
        try {
            // Groovy's in on a String tests whether env's string form equals it exactly, so any other
            // environment leaves the database untouched.
            if (env in "development") {
                setupDomainObjects()
            }
        } finally {
            bootstrapperRunning = false
        }
    }
	
    /**
     * Initialize stub domain objects from xml.
     */
    static void setupDomainObjects() {

        // These relative paths resolve against the process working directory.
        def files = [new File("datasets/development/default", "SystemMenu.xml"),
                new File("datasets/development/default", "SystemNetworkSetting.xml"),
                new File("datasets/development/default", "Partner.xml"),
                new File("datasets/development/default", "PartnerAction.xml")]

        DomainMarshaller.unmarshall(files)

    }

    /**
     * Return true when bootstrapping is running.
     * 
     * @return the bootstrapperRunning
     */
    public static boolean isBootstrapperRunning() {
        return bootstrapperRunning
    }
	
}
