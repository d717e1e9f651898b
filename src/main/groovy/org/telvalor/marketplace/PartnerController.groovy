/*
 * Grails scaffolding provides the list, create, show, edit and delete actions for Partner records.
 */
package org.telvalor.marketplace

class PartnerController {
    static scaffold = Partner
}
