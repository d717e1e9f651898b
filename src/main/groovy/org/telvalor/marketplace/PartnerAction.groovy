/*
 * Holds the URL parts, an enable flag and JSON settings for one partner activity, stored as a
 * Grails domain record that its Partner owns. Callers fetch the enabled actions for an activity
 * with findAllEnabled, then read per-action options from configSettings through getConfigValue.
 */
package org.telvalor.marketplace

import net.sf.json.groovy.JsonSlurper

class PartnerAction {
	
	
	static enum Act { createInstance, cancelInstance, SEARCH, AUGMENT_DATA } // expected activities
	
	
	
	// belongs to a partner
	Partner partner
	
	Act act // activity	
	String configSettings // configuration settings used to construct the message body
	boolean enabled = true
	String name // action name 
	String baseUrl // url base
	String actionPath // part of the rest path
	String queryParams // options added at the end of the url
	
	
	static constraints = {
		partner(nullable: true)
		act(blank:false)
		enabled(default:true)
		name (blank:false, maxSize:1024)
		baseUrl(blank:false)
		actionPath(maxSize:1024)
		queryParams(nullable:true, maxSize:1024)
		configSettings(blank: true, nullable: true, maxSize:1024)
	}
	
	
	static belongsTo = Partner
	
	
	/**
	 * Retrieve PartnerActions by an act
	 * Only enabled actions are returned.
	 * @param act
	 * @return
	 */
	static List<PartnerAction> findAllEnabled(PartnerAction.Act act) {
		// Filtering happens in memory after loading every action for the act, so disabled records
		// are fetched and then dropped, keeping the finder's order.
		def partnerActors = PartnerAction.findAllByAct(act)
		def actions = []
		partnerActors.each{ if(it.enabled){ actions.add(it) } }
		println("PartnerAction.findAllEnabled( ${act} ): returning partnerActions=${actions}")
		actions
	} 
	
	/**
	 * Retrieve a value from configSettings map. User specifies a key and the method returns a value.
	 * E.g. configSettings = '{"var1":"value1"}' value="value1" for key="var1"
	 * Returns null when configSettings is null or empty.
	 * @param key
	 */
	def getConfigValue( String key ){
		println( "in getConfigValue()")
		
		// Null and empty settings both return null without parsing.
		if( configSettings == null || configSettings?.isEmpty() ){
			return null
		}
		
		Map configMap = new JsonSlurper().parseText( configSettings )
		
		// A missing key also yields null, so callers cannot tell it from absent settings.
		configMap[ key ]
	}
	
	String toString() {
		// Partner is nullable, so this can produce text such as "name for null".
		name + " for " + partner
	}
	
}
