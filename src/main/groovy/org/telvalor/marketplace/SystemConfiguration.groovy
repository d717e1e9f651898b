/*
 * Holds key/value configuration records and resolves them by SettingKey. get returns a stored
 * value, falling back to a default display name, and expands {MKP_ip_address} and
 * {MKP_instance_display_name} placeholders in the display name and page header.
 */
package org.telvalor.marketplace

import org.apache.commons.lang.StringUtils

class SystemConfiguration {

    static constraints = {
        key(nullable: true)
        value(nullable: true)
    }
 
    private static final String kDefaultInstanceDisplayName = "Resource Marketplace"
 
    static ArrayList getKeys() {
        return SettingKey.enumConstants
    }
 
    /**
     * Wraps each key in braces, e.g. MKP_ip_address becomes {MKP_ip_address}, the placeholder form
     * that get substitutes.
     */
    static ArrayList getKeysAsTemplatingVariables() {
        def keys = SettingKey.enumConstants
        def variables = new ArrayList()
        for (key in keys) {
            variables.add("{${key}}")
        }
        return variables
    }
 
    static String get(SettingKey key) {
        // Assigning the found record to a String calls toString, so item is its value, or null
        // when no record exists.
        String item = findByKey(key)
        switch (key) {
            case SettingKey.MKP_instance_display_name:
                if (item == null) {
                    return kDefaultInstanceDisplayName
                }
                // a stored display name falls through to the placeholder handling below
            case SettingKey.MKP_webpage_header_display_string:
                if (item == null) {
                    // handle the unlikely case that they deleted this definition!
                    return get(SettingKey.MKP_instance_display_name)
                }
                // handle two possible replacement strings
                if (item?.contains("{MKP_ip_address}")) {
                    item = StringUtils.replace(item, "{MKP_ip_address}", ReflectionService.getIpAddress())
                }
                if (item?.contains("{MKP_instance_display_name}")) {
                    // Resolved through get, so the default name is used when none is stored; a stored
                    // display name names itself with the default name.
                    item = StringUtils.replace(item, "{MKP_instance_display_name}", key == SettingKey.MKP_instance_display_name ? kDefaultInstanceDisplayName : get(SettingKey.MKP_instance_display_name))
                }
        }
 
        return item
 
    }
 
    static final String getkDefaultInstanceDisplayName() {
        return kDefaultInstanceDisplayName
    }
 
    static enum SettingKey {
        MKP_instance_display_name,
        MKP_webpage_header_display_string,
        MKP_ip_address
    }

    SettingKey key
    String value
 
    @Override
    String toString() {
        return value
    }
 
}
