/*
 * Defines a menu entry that can nest under a parent menu, with a lookup that returns one parent's
 * visible children sorted by placement order.
 */
package org.telvalor.marketplace

class SystemMenu {

    enum Behavior { DEFAULT }

    int placementOrder
    String  name
    boolean visible = true
    String  path = "/"
    SystemMenu parent
    Behavior behavior = Behavior.DEFAULT
    String description
    String css

    // Visible menus directly under the given parent, ordered by placementOrder
    static List<SystemMenu> fetchAllVisibleMenus(SystemMenu parent) {
        // Every visible menu is loaded first and then filtered by parent in memory; passing null
        // returns the top-level menus.
        return findAllByVisible(true).findAll{ it.parent == parent }.sort { it.placementOrder }
    }


	static constraints = {
        placementOrder() 
	    name(blank: false)
	    visible()
	    path()
	    behavior()
	    parent(nullable:true)
	    description(nullable:true)
	    css()
	}

    String toString() {
		return name
	}
}
