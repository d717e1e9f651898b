/*
 * Holds one network setting as an enum key and string value, both nullable, and prints itself by
 * id.
 */
package org.telvalor.marketplace

class SystemNetworkSetting {

    static constraints = {
        key nullable: true
        value nullable: true
    }
	
	
	static enum SettingKey {
		BASE_PEOPLE_SEARCH,
		NETWORK_SEARCH
	}
	
	SettingKey key
	String value
	
	@Override
	String toString() {
		"org.telvalor.marketplace.SystemNetworkSetting : $id"
	}
}
