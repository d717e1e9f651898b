/*
 * Opens readers on URLs through java.net.URL, so Java's configured HTTP proxy applies.
 */
package org.telvalor.marketplace

class NetworkProxyService {
    static transactional = false

    /**
     * A reader on the url, by default the one stored under the NETWORK_SEARCH setting.
     */
    BufferedReader getBufferedReader(String url = SystemNetworkSetting.findByKey(SystemNetworkSetting.SettingKey.NETWORK_SEARCH)?.value) {
        new URL(url).newReader('UTF-8')
    }
}
