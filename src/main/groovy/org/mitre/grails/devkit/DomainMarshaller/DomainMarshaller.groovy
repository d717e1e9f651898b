/*
 * Converts Grails domain objects to and from XML. marshall renders every stored instance of a
 * domain class with the Grails XML converter. The unmarshall overloads turn uploads, disk files
 * and file lists into a string, then into a parsed Node. The Node overload takes the root's first
 * child tag as the domain name and builds one new instance per matching child element. It copies
 * plain fields as text and resolves associations through simpleAssociate and getFarObj, using the
 * id attributes in the XML. Each instance is validated and saved on its own, so referenced objects
 * must already be stored under the ids the XML gives.
 */
package org.mitre.grails.devkit.DomainMarshaller

import grails.converters.XML

import org.apache.log4j.Logger
import org.codehaus.groovy.grails.commons.ApplicationHolder
import org.codehaus.groovy.grails.commons.GrailsClass
import org.codehaus.groovy.grails.commons.GrailsDomainClassProperty
import org.springframework.web.multipart.commons.CommonsMultipartFile

class DomainMarshaller {
    static Logger log = Logger.getLogger(DomainMarshaller.class)

    /**
     * Returns xml for all objects of the object's class/type
     */
    static String marshall(def obj) {
        // list() is the GORM query for every stored instance of the class, so the XML covers the
        // whole table and not just obj.
        List list = obj.list()
        return ( list as XML )
    }

    /**
     * Unmarshalls an uploaded multipart file.
     */
    static void unmarshall(CommonsMultipartFile file) {
        log.info(">>>unmarshalling uploaded file:  ${file.getOriginalFilename()}...")
        // The whole upload is read into memory as one string, using the platform default charset,
        // before parsing.
        unmarshall(file.inputStream.text)
    }

///////FILE CASES
    /**
     * Unmarshalls a disk file.  If it does not exist, leaves immediately.
     */
    static void unmarshall(File file) {
        // A missing file is skipped without any error or log entry.
        if(file.exists()) {
            log.info(">>>unmarshalling file:  ${file.getAbsolutePath()}...")
            unmarshall(file.getText())
        }
    }

    /**
     * Expects a List of files, and will unmarshall each file in the list.
     */
    static void unmarshall(List objects) {
        // Entries that are not File objects are ignored, so a list of path strings imports
        // nothing.
        objects.each{
            if(it instanceof File) {
                unmarshall(it)
            }
        }
    }

///////TEXT case
    /**
     * Attempts to parse the text as an xml format.
     */
    static void unmarshall(String xmlContent) {
        def parser = new XmlParser()
        // external entities are not resolved
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false)
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        // parseText throws on malformed XML, so nothing is saved when the document does not parse.
        Node root = parser.parseText(xmlContent)
        unmarshall(root)
        log.trace("done")
    }

//////NODE case
    /**
     * If it can find a domain object in the node, attempts to instantiate & populate a new object.
     */
    static void unmarshall(Node root) {
        log.trace("  in unmarshall( Node root ), root=${root}")
        // Only the first child's tag name is used. For example,
        // <list><book/><book/><author/></list> gives "book", and the author element is never
        // processed.
        def domainName = getSubtagNameAt( root, 0 )
        if(domainName == null) {
            log.warn("  > no Domain Object found, leaving without further processing")
            return
        }
        log.trace("  domainName=${domainName}")
        // root.get returns every direct child with that tag name, in document order.
        def allNodes = root.get(domainName)
        if( allNodes.size() > 0 ) {
            // Field names come from the first element only, so a tag that appears only in later
            // elements is never copied.
            def fieldnames = getUniqueSubtags( allNodes[0] )
            log.trace("  unique subtags=${fieldnames}")
            allNodes.each{ node ->
                log.trace("  node.name=${node.name}, node class=${node.class.name}")
                // The tag is capitalized to find the class, so "book" matches the domain class
                // Book.
                def artifact = getArtifact(domainName)
                log.trace("  artifact name=${artifact.name}")
                def obj = artifact.newInstance()
                log.trace("  setting properties on ${domainName.capitalize()}[oldID:${node.@id}]")
                def params = [:]
                // Inside this closure, return acts as continue: it ends work on the current field
                // and moves to the next one, so the association branches never add to params.
                fieldnames.each {
                    if( artifact.hasPersistentProperty(it) ) {
                        GrailsDomainClassProperty fieldMeta = artifact.getPropertyByName(it)
                        log.trace("    ${it}")
                        if( fieldMeta.isAssociation() ) {
                            if(fieldMeta.isOwningSide()){log.trace(" > isOwningSide")}
                            if(fieldMeta.isCircular()){log.trace(" > isCircular")}
                            if(fieldMeta.isEmbedded()){log.trace(" > isEmbedded")}
                            if(fieldMeta.isManyToMany()){log.trace(" > isManyToMany")}
                            if(fieldMeta.isBidirectional()) {
                                log.trace(" > bi-directional")
                                // The reference is set on the many-to-one side, and the
                                // one-to-many side is skipped below, so each bidirectional link is
                                // made once, from the element that holds the id.
                                if(fieldMeta.isManyToOne()){
                                    log.trace(" > many-to-one")
                                    //it's the far side, so add to Domain obj
                                    return simpleAssociate( obj, it, fieldMeta, node )
                                } else if(fieldMeta.isOneToMany()) {
                                    log.trace(" > one-to-many")
                                    log.trace(" > will do the association from the 'many' side")
                                    return //we'll get it when the "many" side comes through
                                } else {
                                    log.trace(" > unknown n-to-n relationship")
                                    log.warn(" *****DON'T KNOW HOW TO WORK THIS YET*****")
                                    return
                                }
                            }

                            if(fieldMeta.isManyToOne()){
                                log.trace(" > many-to-one")
                                log.warn(" *****DON'T KNOW HOW TO WORK THIS YET*****")
                                //it's the far side
                                return
                            }

                            if(fieldMeta.isOneToMany()){
                                log.trace(" > one-to-many")
                                //it's the near side, add to obj
                                return simpleAssociate( obj, it, fieldMeta, node )
                            }

                            log.trace(" > simple association")
                            // A field tag with no child elements is treated as a reference
                            // carrying an id attribute. A missing tag also lands here, and
                            // simpleAssociate then returns without setting anything.
                            if(!node[it][0]?.children()) {
                                return simpleAssociate( obj, it, fieldMeta, node )
                            } else {
                                log.trace(" > unknown relationship")
                                log.warn(" *****DON'T KNOW HOW TO WORK THIS YET*****")
                                return
                            }

                        } else if( fieldMeta.isBasicCollectionType() ) {
                            log.trace(" > basicCollection")
                            log.warn(" *****DON'T KNOW HOW TO WORK THIS YET*****")
                            //TODO:  basiccollectiontypes
                            return
                        } else {
                            // NodeList.text() joins the text of every child with this tag, so a
                            // repeated tag yields concatenated values; Grails binding later
                            // converts the string to the property's type.
                            params.put(it, node.get(it).text())
                        }
                    } else {
                        log.trace("    ${it} is not a persistent property, skipping...")
                    }
                }
                // Data binding applies all plain fields at once, after associations were already
                // assigned directly on obj.
                obj.setProperties( params )

                // An instance that fails validation is logged and not saved, and the remaining
                // elements are still processed.
                if(obj.validate()) {
                    obj.save()
                    log.trace("  <created and saved ${obj.class.name}[newID:${obj.id}]  '${obj.toString()}'")
                } else {
                    log.error("  <Error unmarshalling:  cannot validate ${obj.class.name}:  ${obj.errors}")
                }
            }
        }
    }

    /**
     * Returns a list of names of the subtags in node n.  Does not guarantee that the entries are in alphabetical or any other order.
     */
    static List getUniqueSubtags(Node n) {
        def retList = new ArrayList()
        n.children().each{
            // Each name is added once, in order of first appearance; for example, children a, b,
            // a, c give [a, b, c].
            if(!( retList.contains(it.name()) )) {
                retList.add(it.name())
            }
        }
        return retList
    }

    /**
     * Returns the name of the subtag at the index position in the root node
     */
    static String getSubtagNameAt(Node n, int index) {
        // A null node and an index past the last child both yield null; for example, index 0 on an
        // empty element gives null.
        if(n?.children()?.size() > index) {
            return n.children()[index].name()
        }else {
            return null
        }
    }

    static GrailsClass getArtifact(String artifactName) {
        // find returns null when no domain class has the capitalized name.
        return ApplicationHolder.application.domainClasses.find{
            it.name == artifactName.capitalize()
        }
    }

    /**
     * Sets the associated object(s) named by fieldname on thisObj.
     *
     * @return the far object, or null for list and set associations and for an association with no id
     */
    static def simpleAssociate( def thisObj, String fieldname, GrailsDomainClassProperty fieldMeta, Node node ) {

        log.trace("    Inside simpleAssociate( ..., ${fieldname}, ... , ...)")
        log.trace("      Node has ${node.children().size()} children")

        def item = fieldMeta.getTypePropertyName()
        // Collections are rebuilt from child elements that each carry an id. Other types take a
        // single id from the field tag itself.
        if(item in "list" || item in "set"){
            NodeList newRoot = node[fieldname]
            // newRoot[0] is null when the field tag is absent; getSubtagNameAt then returns null,
            // and the collection is left unset.
            def domainName = getSubtagNameAt( newRoot[0], 0 )
            if(domainName == null) {
                log.warn("  > no subitem information found for ${fieldname}, assuming there are no ${fieldname}'s")
                return null
            }
            def collection = newRoot[domainName]
            ArrayList list = new ArrayList()
            collection.each{
                // For example, <books><book id="3"/><book id="7"/></books> loads Book 3 and Book
                // 7. A missing or non-numeric id makes parseInt throw NumberFormatException, which
                // propagates out of unmarshall.
                Integer objId = Integer.parseInt(it.attribute("id"))
                def artifact = getArtifact(domainName)
                Class c = artifact?.getClazz()
                if(c!=null) {
                    log.trace("      adding association to ${c.name}[id:${objId}]")
                    list.add(c.get(objId))
                } else {
                    log.error("ERROR:  cannot find a domain class named ${domainName}")
                }
            }
            // The property is set only when at least one element was found, so an empty collection
            // leaves obj's default value in place.
            if(list.size() > 0)
                thisObj.setProperty(fieldname, list)
            return null

        } else{
            // The id is read from the first tag named fieldname. For example, <author id="5"/>
            // resolves author to the stored object with id 5.
            String farId = node[fieldname][0]?.attribute("id")
            if(farId == null) {
                return null
            }
            Integer id = Integer.parseInt(farId)
            def farObj = getFarObj(fieldMeta, id)
            if(farObj != null) {
                thisObj.setProperty(fieldname, farObj)
                log.trace("      association complete")
                return farObj
            } else {
                log.error("      Error:  unable to find far object, returning null")
                return null
            }
        }

    }

    /**
     * The far class comes from the property metadata rather than the XML tag, and get returns null
     * when no row has that id.
     */
    static def getFarObj(GrailsDomainClassProperty fieldMeta, int id) {
        def farClazz = fieldMeta.getReferencedPropertyType()
        def farObj = farClazz.get(id)
        log.trace(" > far object => ${farObj?.class?.name} [id:${id}]")
        return farObj
    }

}
