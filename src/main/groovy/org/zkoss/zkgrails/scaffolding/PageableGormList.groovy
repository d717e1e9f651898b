/*
 * Lists a domain class's rows lazily, loading one page at a time into a reused buffer.
 */
package org.zkoss.zkgrails.scaffolding

/**
 * Queries the datastore per page.
 */
class PageableGormList extends AbstractList {
    Class gormClass
    Integer pageSize
    Object[] buffer
    /**
     * Starts at -1 so the first get always queries.
     */
    Integer page = -1

    public PageableGormList(Class gormClass, Integer pageSize) {
        super()
        this.gormClass = gormClass
        this.pageSize = pageSize
        buffer = new Object[pageSize]
    }

    public int size() {
        return gormClass.count()
    }

    public Object get(int index) {
        // For example, index 25 with pageSize 10 reads page 2 from offset 20, then slot 5.
        Integer newPage = index / pageSize
        if (newPage != page) {
            page = newPage
            def list = gormClass.list([offset:page*pageSize, max: pageSize])
            list.inject(0) { pos, item -> buffer[pos] = item; return pos+1 }
        }
        Integer localIndex = index % pageSize
        return buffer[localIndex]
    }
}
