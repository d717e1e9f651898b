/*
 * Grails controller whose index redirects to display, which returns request parameters as the view
 * model.
 */
package org.telvalor.marketplace

class MessageController {
    def index = { redirect(action:'display', params:params) }
    def display = { params } 
}
