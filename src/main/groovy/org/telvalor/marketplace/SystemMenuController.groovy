package org.telvalor.marketplace

class SystemMenuController {
    static scaffold = SystemMenu
	
	def external_site = {
		redirect(url:params.url)
	}
}
