/*
 * Stand-in for Grails' dynamic scaffolding (`static scaffold = X`): list, show, create, save, edit,
 * update and delete for one domain class, rendered through one generic set of views.
 */
package grails.standin

import org.codehaus.groovy.grails.commons.GrailsClass
import org.codehaus.groovy.grails.commons.GrailsDomainClassProperty

class Scaffold {
    static final List ACTIONS = ['list', 'show', 'create', 'save', 'edit', 'update', 'delete']
    Class domain
    Map params

    GrailsClass getDomainClass() { Gorm.domain(domain) }

    void page(String view, Map model) {
        Web.renderPage(Scaffold.getResource("views/${view}.gsp"), [domainClass: domainClass, scaffold: this] + model)
    }

    def found() {
        def record = domain.get(params.id)
        if (record == null) {
            Web.ctx.get().flash.message = "${domain.simpleName} not found with id ${params.id}".toString()
            Web.redirect(action: 'list')
        }
        record
    }

    void done(String what, record, String action) {
        Web.ctx.get().flash.message = "${domain.simpleName} ${record.id} ${what}".toString()
        Web.redirect(action: action, id: action == 'show' ? record.id : null)
    }

    def list() {
        // Grails' scaffolded list caps max at 100. This stub passes any requested max straight to
        // the query.
        int max = (params.max ?: 10) as int
        int offset = (params.offset ?: 0) as int
        page('list', [records: domain.list(max: max, offset: offset), total: domain.count(), max: max, offset: offset])
    }

    def show() {
        def record = found()
        if (record != null) page('show', [record: record])
    }

    def create() {
        def record = domain.newInstance()
        record.properties = params
        page('form', [record: record, formAction: 'save'])
    }

    def save() {
        def record = domain.newInstance()
        record.properties = params
        record.save() ? done('created', record, 'show') : page('form', [record: record, formAction: 'save'])
    }

    def edit() {
        def record = found()
        if (record != null) page('form', [record: record, formAction: 'update'])
    }

    def update() {
        def record = found()
        if (record == null) return
        // Grails' scaffolded update first compares params.version with the record's version and
        // rejects a stale edit. This stub skips that check and always applies the params.
        record.properties = params
        record.save() ? done('updated', record, 'show') : page('form', [record: record, formAction: 'update'])
    }

    def delete() {
        def record = found()
        if (record == null) return
        record.delete()
        done('deleted', record, 'list')
    }

    static String text(value) {
        (value instanceof Collection ? value.join(', ') : value?.toString())?.encodeAsHTML() ?: ''
    }

    static String input(record, GrailsDomainClassProperty p) {
        def value = record[p.name]
        String name = p.name
        if (p.association || p.type.enum) {
            def choices = p.association ? p.type.list() : p.type.enumConstants as List
            def options = ['<option value="null"></option>'] + choices.collect {
                String key = p.association ? it.id : it.name()
                "<option value=\"${key}\"${it == value ? ' selected' : ''}>${text(it)}</option>"
            }
            return "<select name=\"${name}\" id=\"${name}\">${options.join('')}</select>"
        }
        if (p.type in [boolean, Boolean]) {
            return "<input type=\"hidden\" name=\"_${name}\"/><input type=\"checkbox\" name=\"${name}\" id=\"${name}\"${value ? ' checked' : ''}/>"
        }
        "<input type=\"text\" name=\"${name}\" id=\"${name}\" value=\"${text(value)}\"/>"
    }
}
