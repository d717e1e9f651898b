/*
 * Stand-in for GORM, Grails' persistence layer: domain records kept in memory (as Grails'
 * development database is), with the dynamic methods the project calls, validation by the declared
 * constraints, data binding with type conversion, and the metadata ApplicationHolder hands out.
 */
package grails.standin

import java.lang.reflect.Modifier
import org.codehaus.groovy.grails.commons.ApplicationHolder
import org.codehaus.groovy.grails.commons.GrailsClass
import org.codehaus.groovy.grails.commons.GrailsDomainClassProperty
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation

class Gorm {
    static Map<Class, Map<Long, Object>> records = [:]
    static Map<Class, Long> lastIds = [:]
    static Map ids = new WeakHashMap(), errors = new WeakHashMap(), mismatches = new WeakHashMap()

    static void init(List<Class> domainClasses) {
        ApplicationHolder.application.domainClasses = domainClasses.collect { new GrailsClass(clazz: it, name: it.simpleName) }
        ApplicationHolder.application.domainClasses.each { GrailsClass gc ->
            gc.constraints = readConstraints(gc.clazz)
            gc.persistentProperties = describe(gc, domainClasses)
            install(gc)
        }
    }

    static GrailsClass domain(Class c) { ApplicationHolder.application.domainClasses.find { it.clazz == c } }

    static Map staticValue(Class c, String name) {
        def v = c.declaredFields.find { it.name == name && Modifier.isStatic(it.modifiers) }
        if (v == null) return [:]
        v.accessible = true
        def value = v.get(null)
        return value instanceof Map ? value : [(name): value]
    }

    static Map<String, Map> readConstraints(Class c) {
        def builder = new ConstraintsBuilder()
        Closure closure = staticValue(c, 'constraints').constraints
        if (closure) {
            closure = closure.clone()
            closure.resolveStrategy = Closure.DELEGATE_FIRST
            closure.delegate = builder
            closure.call()
        }
        return builder.constraints
    }

    static List<GrailsDomainClassProperty> describe(GrailsClass gc, List<Class> domainClasses) {
        Class c = gc.clazz
        Map hasMany = staticValue(c, 'hasMany')
        def fields = c.declaredFields.findAll { !Modifier.isStatic(it.modifiers) && !it.synthetic && !it.name.contains('$') && it.name != 'metaClass' }
        def names = (gc.constraints.keySet() + fields*.name + hasMany.keySet()) as LinkedHashSet
        names.collect { String name ->
            def p = new GrailsDomainClassProperty(name: name)
            if (hasMany[name]) {
                p.type = Set
                p.referencedPropertyType = hasMany[name]
                p.association = p.oneToMany = true
                p.bidirectional = p.referencedPropertyType.declaredFields.any { it.type == c }
                p.owningSide = c in staticValue(p.referencedPropertyType, 'belongsTo').values().flatten()
            } else {
                p.type = fields.find { it.name == name }?.type
                if (p.type in domainClasses) {
                    p.referencedPropertyType = p.type
                    p.association = true
                    p.bidirectional = p.manyToOne = c in staticValue(p.type, 'hasMany').values()
                    p.circular = p.type == c
                    p.owningSide = p.type in staticValue(c, 'belongsTo').values().flatten()
                }
            }
            p
        }.findAll { it.type != null }
    }

    static void install(GrailsClass gc) {
        Class c = gc.clazz
        def mc = c.metaClass
        Map store = records[c] = [:]
        mc.getId = { -> ids[delegate] }
        mc.setId = { Long id -> ids[delegate] = id }
        // Errors here are a plain list of message strings, whereas in GORM they are a Spring
        // Errors object.
        mc.getErrors = { -> errors[delegate] ?: [] }
        mc.hasErrors = { -> !(errors[delegate] ?: []).empty }
        mc.validate = { -> validate(gc, delegate) }
        mc.save = { Map args = [:] ->
            if (args.validate != false && !validate(gc, delegate)) return null
            if (ids[delegate] == null) ids[delegate] = lastIds[c] = (lastIds[c] ?: 0L) + 1
            store[ids[delegate]] = delegate
            delegate
        }
        mc.delete = { Map args = [:] ->
            def owner = delegate
            store.remove(ids[owner])
            ApplicationHolder.application.domainClasses.each { GrailsClass other ->
                def back = other.persistentProperties.find { it.owningSide && !it.oneToMany && it.type == c }
                if (back) records[other.clazz].values().findAll { it[back.name].is(owner) }*.delete()
            }
        }
        mc.setProperties = { Map params -> bind(gc, delegate, params) }
        gc.persistentProperties.findAll { it.oneToMany && !c.declaredFields.any { f -> f.name == it.name } }.each { p ->
            def back = p.referencedPropertyType.declaredFields.find { it.type == c }
            mc."get${p.name.capitalize()}" = { ->
                def owner = delegate
                records[p.referencedPropertyType].values().findAll { it[back.name].is(owner) } as Set
            }
        }
        mc.static.get = { id -> id == null || id == '' ? null : store[id as Long] }
        mc.static.count = { -> store.size() }
        mc.static.list = { Map args = [:] ->
            def all = store.values() as List
            if (args.sort) {
                all = all.sort { it[args.sort] }
                if (args.order == 'desc') all = all.reverse()
            }
            int offset = (args.offset ?: 0) as int
            int max = args.max ? args.max as int : all.size()
            offset >= all.size() ? [] : all.subList(offset, Math.min(all.size(), offset + max))
        }
        // Only plain findBy and findAllBy equality finders on one property exist here; finders
        // with operators or combinations such as Like or And, which GORM supports, throw
        // MissingMethodException.
        mc.static.methodMissing = { String name, args ->
            def finder = name =~ /^(findBy|findAllBy)(\w+)$/
            if (!finder) throw new MissingMethodException(name, c, args)
            String property = finder[0][2][0].toLowerCase() + finder[0][2].substring(1)
            def found = store.values().findAll { it[property] == args[0] }
            finder[0][1] == 'findBy' ? (found ? found[0] : null) : found
        }
    }

    static boolean validate(GrailsClass gc, obj) {
        List messages = new ArrayList(mismatches[obj] ?: [])
        gc.persistentProperties.findAll { !it.oneToMany }.each { p ->
            Map rules = gc.constraints[p.name] ?: [:]
            def value = obj[p.name]
            String where = "Property [${p.name}] of class [${gc.name}]"
            // Only the nullable, blank and maxSize constraints are checked here, while GORM also
            // enforces the others, such as min, max, inList and unique.
            if (value == null && !rules.nullable && !p.type.primitive) messages << "${where} cannot be null".toString()
            else if (rules.blank == false && value instanceof String && !value.trim()) messages << "${where} cannot be blank".toString()
            else if (rules.maxSize && value != null && value.toString().size() > rules.maxSize) messages << "${where} exceeds the maximum size of [${rules.maxSize}]".toString()
        }
        errors[obj] = messages
        return messages.empty
    }

    static void bind(GrailsClass gc, obj, Map params) {
        List messages = mismatches[obj] = []
        gc.persistentProperties.findAll { !it.oneToMany }.each { p ->
            Class type = p.type
            if (!params.containsKey(p.name)) {
                if (params.containsKey('_' + p.name) && type in [boolean, Boolean]) obj[p.name] = false
                return
            }
            def value = params[p.name]
            if (value instanceof String[]) value = value ? value[0] : null
            if (value instanceof String && (value == '' || (p.association && value == 'null'))) value = null
            if (value == null || type.isInstance(value)) {
                if (value != null || !type.primitive) obj[p.name] = value
            } else if (p.association) {
                obj[p.name] = type.get(value)
            } else if (type.enum) {
                obj[p.name] = Enum.valueOf(type, value.toString())
            } else if (type in [boolean, Boolean]) {
                obj[p.name] = value.toString() in ['true', 'on']
            } else if (type == String) {
                obj[p.name] = value.toString()
            } else {
                try {
                    obj[p.name] = DefaultTypeTransformation.castToType(new BigDecimal(value.toString().trim()), type)
                } catch (NumberFormatException e) {
                    messages << "Property [${p.name}] of class [${gc.name}] must be a valid number".toString()
                }
            }
        }
    }
}

class ConstraintsBuilder {
    Map<String, Map> constraints = [:]

    def methodMissing(String name, args) {
        constraints[name] = args ? args[0] as Map : [:]
    }
}
