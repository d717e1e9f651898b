/*
 * Sets up the database for the current Grails environment when the application starts.
 */
import grails.util.GrailsUtil
import org.telvalor.grails.DomainMarshaller.BootStrapper

class BootStrap {
    def init = { servletContext ->
        BootStrapper.setupDb(GrailsUtil.environment)
    }

    def destroy = {
    }
}
