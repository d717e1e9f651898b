/*
 * Grails scaffolding provides the list, create, show, edit and delete actions for PartnerAction
 * records.
 */
package org.telvalor.marketplace

class PartnerActionController {
    static scaffold = PartnerAction
}
