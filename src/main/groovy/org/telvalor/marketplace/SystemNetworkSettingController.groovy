/*
 * Grails controller serving generated CRUD actions and views for SystemNetworkSetting records.
 */
package org.telvalor.marketplace

class SystemNetworkSettingController {
    /**
     * Grails builds the scaffolded actions at runtime, so none are written here.
     */
    static scaffold = SystemNetworkSetting
}
