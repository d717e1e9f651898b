/*
 * Tests the domain layer of the running application: scaffolded CRUD pages over HTTP, the
 * development seed data, XML marshalling round trips, placeholder expansion in configuration
 * values, partner action rules and paging. Tests that query domain classes directly call
 * TestServers.start first, so that the application and its seeded store exist before the first
 * query; the first test needs no such call because ask starts the servers itself. Each test
 * deletes the records it saves, because every test shares the one application and later tests rely
 * on the seeded state and fixed ids.
 */
import static TestServers.ask

import grails.standin.Gorm
import org.apache.commons.fileupload.disk.DiskFileItem
import org.junit.Test
import org.mitre.grails.devkit.DomainMarshaller.DomainMarshaller
import org.springframework.web.multipart.commons.CommonsMultipartFile
import org.telvalor.grails.DomainMarshaller.BootStrapper
import org.telvalor.marketplace.*
import org.zkoss.zkgrails.scaffolding.PageableGormList

class DomainTests {
    @Test
    void scaffoldingListsCreatesShowsUpdatesAndDeletes() {
        // Each list page must link to the show page of record 1, so each of these four classes
        // needs a seeded record with id 1.
        ['systemMenu', 'partner', 'partnerAction', 'systemNetworkSetting'].each { assert ask("/${it}").body.contains('/show/1"') }
        assert ask('/systemConfiguration/list').status == 200
        // An empty name binds to null rather than to an empty string, so validation fails on
        // nullable rather than on blank, and the form is shown again with that message.
        assert ask('/partner/save', 'POST', 'name=&homepageUrl=').body.contains('Property [name] of class [Partner] cannot be null')
        def saved = ask('/partner/save', 'POST', 'name=Scaffold+Partner&homepageUrl=http://p')
        // The new id is taken from the trailing digits of the redirect's Location header, which
        // points at the show page.
        String id = saved.location.find(/\d+$/)
        assert ask("/partner/show/${id}").body.contains('Scaffold Partner')
        assert ask("/partner/edit/${id}").body.contains('value="Scaffold Partner"')
        // Only name is posted, and the binder skips properties missing from the params, so
        // homepageUrl keeps its value.
        ask("/partner/update/${id}", 'POST', 'name=Renamed+Partner')
        assert ask('/partner/list').body.contains('Renamed Partner')
        assert ask("/partner/delete/${id}", 'POST').location.endsWith('/partner/list')
        assert !ask('/partner/list').body.contains('Renamed Partner')
        // The value 'x' fails the number parse in binding, and that mismatch is then reported by
        // validation, so the save answers with the form and no record is stored.
        assert ask('/systemMenu/save', 'POST', 'placementOrder=x&name=n&path=/&css=c&behavior=DEFAULT').body.contains('must be a valid number')
    }

    @Test
    void developmentDataNestsMenusAndAttachesActionsToTheirPartner() {
        TestServers.start()
        // A null parent yields the visible top-level menus and a menu yields its visible children,
        // in the order shown.
        assert SystemMenu.fetchAllVisibleMenus(null)*.name == ['Search', 'Listings']
        assert SystemMenu.fetchAllVisibleMenus(SystemMenu.findByName('Listings'))*.name == ['Network Test']
        // Seed ids must stay stable, because this test and others address seeded records by fixed
        // id.
        assert PartnerAction.get(3).partner.name == 'TelvaLor DSD'
        assert PartnerAction.get(6).partner.name == 'Widget Exchange'
        int before = Partner.count()
        // Running the setup again as production must add no partners to a store that already holds
        // the development data.
        BootStrapper.setupDb('production')
        assert Partner.count() == before
    }

    @Test
    void marshalledXmlIsReadBackIntoEqualRecords() {
        TestServers.start()
        String xml = DomainMarshaller.marshall(SystemMenu)
        // The parent is compared by name because the reloaded menus are new instances.
        def fields = { SystemMenu m -> [m.name, m.placementOrder, m.visible, m.path, m.behavior, m.parent?.name, m.description, m.css] }
        // The XML is produced before any reload, so every reload must rebuild exactly these values
        // from the string, from a list of files and from an uploaded file.
        def original = SystemMenu.list().collect(fields)
        def reload = { Closure load ->
            SystemMenu.list()*.delete()
            Gorm.lastIds.remove(SystemMenu) // a fresh database numbers from 1 again, as the XML's ids expect
            load()
            assert SystemMenu.list().collect(fields) == original
        }
        reload { DomainMarshaller.unmarshall(xml) }
        def file = File.createTempFile('menus', '.xml')
        file.text = xml
        reload { DomainMarshaller.unmarshall([file]) }
        // With a size threshold of 10000 bytes, the small XML stays in the item's memory.
        def item = new DiskFileItem('file', 'text/xml', false, 'menus.xml', 10000, null)
        item.outputStream.withWriter('UTF-8') { it << xml }
        reload { DomainMarshaller.unmarshall(new CommonsMultipartFile(item)) }
    }

    @Test
    void systemConfigurationExpandsPlaceholdersAndFallsBack() {
        TestServers.start()
        // When no record is stored, the getter falls back to the key's default text.
        assert SystemConfiguration.get(SystemConfiguration.SettingKey.MKP_webpage_header_display_string) == 'Resource Marketplace'
        // A value may name a key in braces, and naming its own key expands to that key's default,
        // so '{MKP_instance_display_name} Lab' reads as 'Resource Marketplace Lab' without
        // recursing.
        def name = new SystemConfiguration(key: SystemConfiguration.SettingKey.MKP_instance_display_name, value: '{MKP_instance_display_name} Lab').save()
        assert SystemConfiguration.get(SystemConfiguration.SettingKey.MKP_instance_display_name) == 'Resource Marketplace Lab'
        def header = new SystemConfiguration(key: SystemConfiguration.SettingKey.MKP_webpage_header_display_string,
                value: '{MKP_instance_display_name} on {MKP_ip_address}').save()
        // A placeholder expands to the other key's stored value, which is expanded in turn, and
        // MKP_ip_address gives the local host address.
        assert SystemConfiguration.get(SystemConfiguration.SettingKey.MKP_webpage_header_display_string) == 'Resource Marketplace Lab on ' + InetAddress.localHost.hostAddress
        // Both records are deleted so that later tests, such as the layout title check, see the
        // defaults again.
        [name, header]*.delete()
        assert SystemConfiguration.keysAsTemplatingVariables*.toString().contains('{MKP_ip_address}')
    }

    @Test
    void partnerActionRules() {
        TestServers.start()
        def disabled = new PartnerAction(partner: Partner.get(1), act: PartnerAction.Act.SEARCH, enabled: false, name: 'off',
                baseUrl: 'http://localhost:8181', actionPath: '/off').save()
        // A disabled action must not count among the enabled ones, and the seed data holds exactly
        // two enabled SEARCH actions.
        assert !(disabled in PartnerAction.findAllEnabled(PartnerAction.Act.SEARCH))
        assert PartnerAction.findAllEnabled(PartnerAction.Act.SEARCH).size() == 2
        disabled.delete()
        // Action 6 carries an MKPuid setting of 'true', while action 1 has none and reads as null.
        assert PartnerAction.get(6).getConfigValue('MKPuid') == 'true'
        assert PartnerAction.get(1).getConfigValue('MKPuid') == null
        assert !new PartnerAction(name: 'x' * 1025, baseUrl: '', actionPath: '/').validate()
    }

    @Test
    void pageableGormListPagesThroughADomainClass() {
        TestServers.start()
        // With pages of 4 records, index 5 is the second record of the second page and index 1 is
        // the second record of the first page; is() checks that the very instances held in the
        // store come back.
        def pages = new PageableGormList(PartnerAction, 4)
        assert pages.size() == PartnerAction.count()
        assert pages[5].is(PartnerAction.list()[5]) && pages[1].is(PartnerAction.list()[1])
    }
}
