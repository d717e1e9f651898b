/*
 * Seeds development data: setupDb raises a static flag while it runs and, for the development
 * environment only, passes a fixed list of XML dataset files to DomainMarshaller.unmarshall.
 */
package org.mitre.grails.devkit.DomainMarshaller

class BootStrapper {
    /**
     * True only while setupDb is running.
     */
    static boolean bootstrapperRunning = false

    static void setupDb(def env) {
        bootstrapperRunning = true
        try {
            // Any other value, including null, matches no case and loads nothing.
            switch (env) {
                case "development":
                    setupDomainObjects()
                    break
            }
        } finally {
            bootstrapperRunning = false
        }
    }

    static void setupDomainObjects() {
        def files = [
                new File("datasets/development/default", "SystemMenu.xml"),
                new File("datasets/development/default", "SystemNetworkSetting.xml"),
                new File("datasets/development/default", "Partner.xml"),
                new File("datasets/development/default", "PartnerAction.xml")
        ]

        DomainMarshaller.unmarshall(files)
    }
}
