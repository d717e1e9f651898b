/*
 * Scaffolds pages for SystemMenu and redirects to a requested URL only when it begins with a
 * listed site prefix, otherwise answering 403.
 */
package org.telvalor.marketplace

class SystemMenuController {
    static scaffold = SystemMenu
	
	// the external sites that the layout links to
	static final List externalSites = ['https://docs.google.com/document/pub?id=', 'http://www.widgets.example/',
		'https://bitbucket.org/example-user/example-marketplace/wiki/']

	def external_site = {
		if (externalSites.any { params.url?.startsWith(it) }) {
			return redirect(url:params.url)
		}
		response.status = 403
		render("${params.url} is not a linked site")
	}
}
