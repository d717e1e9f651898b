/*
 * Static helpers that report the local machine's IP address and hostname through
 * InetAddress.localHost.
 */
package org.telvalor.marketplace

class ReflectionService 
{
 	static transactional = false  // this is not a database entity bean
 	
	static String getIpAddress()
	{
		InetAddress.localHost.hostAddress
	}

	static String getHostname()
	{
		InetAddress.localHost.hostName
	}
}
