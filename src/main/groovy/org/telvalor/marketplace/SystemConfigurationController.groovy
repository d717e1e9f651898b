/*
 * Exposes generated CRUD pages for SystemConfiguration records through Grails scaffolding.
 */
package org.telvalor.marketplace

class SystemConfigurationController {

    static scaffold = SystemConfiguration
}
