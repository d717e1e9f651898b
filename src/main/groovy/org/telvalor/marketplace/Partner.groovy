/*
 * A partner site that the marketplace searches and augments through its partner actions.
 */
package org.telvalor.marketplace

class Partner {
    String name
    String homepageUrl

    static hasMany = [partnerActions: PartnerAction]

    static constraints = {
        name(blank: false)
        homepageUrl(nullable: true)
    }

    /**
     * The partners that have an enabled action of the given act.
     */
    static List<Partner> findAllEnabledPartners(PartnerAction.Act act) {
        PartnerAction.findAllEnabled(act)*.partner.findAll().unique()
    }

    String toString() {
        name
    }
}
