/*
 * Tests how Site parses and rebuilds URLs, maps protocol names and default ports, derives a web
 * domain and compares two sites. Protocols are checked as the numbers that the Site field holds.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.MalformedURLException;

import org.junit.Test;

public class SiteUrlTest
{
    @Test
    public void userInfoRulesAndSchemes() throws Exception
    {
        Site site = new Site();
        // Without a scheme the protocol stays at 1, no user info makes the site anonymous, and a
        // missing port prints as -1.
        site.setUrl("files.example.org/pub");
        assertEquals("no scheme keeps the protocol", 1, site.protocol);
        assertTrue(site.anonymous);
        assertEquals("/pub", site.remotePath);
        assertEquals("ftp://files.example.org:-1", site.getUrl(false));

        // An empty user before ':' makes the site anonymous; the rebuilt URL uses https and leaves
        // out both the password and port 21.
        site.setUrl("webdavs://:secret@dav.example.org:21/");
        assertEquals(7, site.protocol);
        assertTrue("a leading ':' is anonymous", site.anonymous);
        assertEquals("https://dav.example.org", site.getUrl(false));

        // A user without a password is not anonymous.
        site.setUrl("s3://KEYID@s3.example.org/");
        assertEquals(8, site.protocol);
        assertEquals("KEYID", site.getUserName());
        assertFalse(site.anonymous);

        site.anonymous = false;
        // The user name anonymous is left out of the URL even with the anonymous flag cleared.
        site.setUserName("anonymous");
        assertEquals("s3://s3.example.org:-1", site.getUrl(false));
    }

    @Test
    public void badUrlIsRefusedAndLeavesTheAddress()
    {
        Site site = new Site();
        site.setHost("kept.example.org");
        try
        {
            // The port part is not a number, so setUrl throws and the host set before it stays.
            site.setUrl("ftp://host.example.org:port/");
            fail("accepted a port that is no number");
        }
        catch (MalformedURLException expected)
        {
            assertEquals("kept.example.org", site.getHost());
        }
    }

    @Test
    public void protocolNamesPortsDomainsAndMatching()
    {
        Site site = new Site();
        site.setProtocolName("FTPS/TLS");
        assertEquals(4, site.protocol);
        // An unknown protocol name falls back to 1.
        site.setProtocolName("gopher");
        assertEquals(1, site.protocol);

        // Asserted pairs: protocol 2 with port 22 gives 21, protocol 1 with 2121 gives -1, and
        // protocol 9 with 8080 gives 443.
        assertEquals(21, Site.defaultPort(2, 22));
        assertEquals(-1, Site.defaultPort(1, 2121));
        assertEquals(443, Site.defaultPort(9, 8080));

        site.setHost("FTP.Example.org");
        assertEquals("www.example.org", site.getDomain());
        site.website = "https://web.example.org/path/page";
        assertEquals("web.example.org", site.getDomain());

        Site other = new Site();
        other.setHost("FTP.Example.org");
        other.setUserName("someone");
        // Same host and port match when users are not compared; with true the differing user fails
        // the match, and a different port fails it too.
        assertTrue(site.matches(other, false));
        assertFalse(site.matches(other, true));
        other.setPort(2121);
        assertFalse(site.matches(other, false));
    }
}
