/*
 * Renders Rome syndication feeds and entries as debug text, and pulls out entries, foreign-markup
 * tags and values, and link-based identifiers from them. Every helper is static and keeps no
 * state. The feed-level methods walk the feed's entries and hand each one to an entry-level
 * method. renderString(SyndFeed) reuses renderString(SyndEntry) at the same detail level. All the
 * guid helpers rest on getGuid, which uses the trimmed entry link as the identifier.
 */
package org.telvalor.groovy.gdk

import com.sun.syndication.feed.synd.SyndEntry
import com.sun.syndication.feed.synd.SyndFeed

/**
 * Static helper functions for the Rome SyndFeed source.
 */

class RomeUtils
{
    // Detail levels passed as the version argument; any other value gets the normal form.
    static int kNormal   = 0
    static int kLinkOnly = -1
    static int kFull     = 100

    /**
     * Get a string representation of a syndiction entry.
     */
    static String renderString(SyndEntry entry)
    {
        return renderString(entry, kNormal)
    }

    /**
     * Get a string representation of a syndiction entry at given detail.
     */
    static String renderString(SyndEntry entry, int version)
    {
        // Each matching case returns, so the cases never fall through to the normal form below.
        switch (version)
        {
        case kLinkOnly:
            // linkfrag form
            return "SyndEntry[link:" + entry?.link?.trim() + "]"

        case kFull:
            // full form
            String s = "SyndEntry[link:" + entry?.link?.trim()  + "]:\n"
            s +=       "        title:  " + entry?.title                  + "\n"
            s +=       "        author:  " + entry?.author                + "\n"
            s +=       "        pubDate:  " + entry?.publishedDate        + "\n"
            s +=       "        updatedDate:  " + entry?.updatedDate      + "\n"
            s +=       "        description:  " + entry?.description?.getValue()  + "\n"
            s +=       "        #enclosures:  " + entry?.enclosures?.size() + "\n"
            s +=       "        foreign markup(s):\n"
            List fmks = entry.getForeignMarkup()
            fmks.each
            { fmk ->
                s += "          " + fmk?.getNamespacePrefix() + ":" + fmk?.getName() + ": " + fmk?.value?.trim() + "\n"
            }
            return s
        }

        // Normal form, used for kNormal and any unknown version; unlike the other forms, the link
        // is not trimmed here.
        return "SyndEntry[link:" + entry?.link +  "]  title:" + entry?.title
    }

    /**
     * Get a string representation of a SyndFeed at given detail.
     */
    static String renderString(SyndFeed feed, int version)
    {
        String result = ""
        if (feed)
        {
            // Numbers the entries from 0, so the first line reads "  0:  SyndEntry[...]".
            Integer i = 0
            // Every entry is rendered at the caller's version, so the kFull feed output nests the
            // multi-line entry blocks.
            result += "SyndFeed[link:" + feed?.link?.trim()  + "]:\n"
            feed.entries.each
            { entry ->
                result += "  " + i++ + ":  " + renderString(entry, version) + "\n"
            }
        }
        else
        {
            result += "SyndFeed:<null>" + "\n"
        }
        return result
    }

    /**
     * Get entries in feed whose link matches the given link
     */
    static List<SyndEntry> getEntries(SyndFeed feed, String link)
    {
        // Only the entry's link is trimmed, so the link argument must equal the trimmed link
        // exactly.
        return feed.entries.findAll() { entry ->
            entry?.link?.trim().equals(link)
        }
    }

    /**
     *  Get the first entry in a feed by link.
     */
    static SyndEntry getFirstEntry(SyndFeed feed, String link)
    {
        // Indexing an empty Groovy list yields null, so this returns null when no entry matches.
        return getEntries(feed, link)[0]
    }

    /**
     * Get list of foreign markup tag names from given entry
     */
    static List<String> getForeignMarkupTags(SyndEntry entry, String ns)
    {
        // define the return list
        List retList = []

        // get list of foreign markups
        List fmks = entry.getForeignMarkup()

        // fill retList
        fmks.findAll() { fmk ->
            fmk?.getNamespacePrefix() == ns
        }.each { fmk ->
            retList.add(fmk?.name?.trim())
        }

        // Holds the trimmed names of markup whose namespace prefix equals ns, in feed order;
        // duplicates are kept and no match gives an empty list.
        return retList
    }

    /**
     * Get list of matching foreign markup value(s) from given entry
     */
    static List<String> getForeignMarkupValues(SyndEntry entry, String ns, String tag)
    {
        // define the return list
        List retList = []

        // get list of foreign markups
        List fmks = entry.getForeignMarkup()

        // fill retList
        fmks.findAll() { fmk ->
            fmk?.getNamespacePrefix() == ns && fmk?.getName() == tag
        }.each { fmk ->
            retList.add(fmk?.value?.trim())
        }

        // Holds one trimmed value per markup that matches both prefix and name, so repeated tags
        // give several values.
        return retList
    }

    /**
     * Get first matching foreign markup value
     */
    static String getFirstForeignMarkupValue(SyndEntry entry, String ns, String tag)
    {
        // Returns null when no markup matches, since index 0 of an empty list is null.
        return getForeignMarkupValues(entry, ns, tag)[0]
    }

    /**
     * Get globally unique identifier from entry
     */
    static String getGuid(SyndEntry entry)
    {
        // Groovy truth treats an empty link as false, so both a null and an empty link give null.
        if (entry?.link)
        {
            return entry?.link?.trim()
        }
        else
        {
            return null
        }
    }

    /**
     * Get list of globally unique identifiers from feed
     */
    static List<String> getGuidList(SyndFeed feed)
    {
        def guidlist = []
        // Each += adds one element per entry, including null for entries without a link, so the
        // list's positions line up with feed.entries.
        feed.entries.each{ entry ->
            guidlist += getGuid(entry)
        }
        return guidlist
    }

    /**
     * Get list of globally unique identifiers from feed as query string parameters
     */
    static String getGuidListAsQueryString(SyndFeed feed, String pname)
    {
        String qstring = ""
        feed?.entries?.each{ entry ->
            final def guid = getGuid(entry)
            // Skips entries without a guid, so they leave no empty "pname=" pair.
            if (guid && guid.length()>0)
            {
                qstring += pname + "=" + URLEncoder.encode(guid, "UTF-8") + "&"
            }
        }
        if (qstring.length()>0)
        {
            // Drops the trailing '&'; for pname "id" and guids a and b, "id=a&id=b&" becomes
            // "id=a&id=b". Guids are URL-encoded.
            return qstring.substring(0,qstring.length()-1)
        }
        else
        {
            return ""
        }
    }
}
