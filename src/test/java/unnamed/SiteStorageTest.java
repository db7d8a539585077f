/*
 * Tests that a Site survives a save into a SiteRecord, a write by BookmarkStore and a load by a
 * newly made store, that secrets are left out or fail softly, and that unset site values fall back
 * to FormatSettings. fullSite fills every field the Site Manager shows, so a field lost on the way
 * shows up as a difference. The first test puts its record into the singleton store and relies on
 * save() writing what a new BookmarkStore reads back. The last test reads the FormatSettings
 * singleton that other code in the JVM shares.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class SiteStorageTest
{
    /**
     * A site with a value of its own in every field that the Site Manager shows.
     */
    static Site fullSite() throws Exception
    {
        Site site = Site.newSite();
        site.name = "Backup";
        // The URL carries user bob, password pw, port 2222 and path /srv; the round trip later
        // expects pw and /srv back from the loaded site.
        site.setUrl("sftp://bob:pw@backup.example.org:2222/srv");
        site.comments = "line one\nline two";
        site.loginCommands = "cd /srv\nls";
        site.localDir = "/tmp";
        site.website = "http://www.example.org";
        site.retryCount = 3;
        site.retryDelay = 7;
        site.uploadCase = 2;
        site.downloadCase = 3;
        site.timeZoneHours = -2;
        site.timeZoneMinutes = 30;
        site.account = "DOMAIN";
        site.privateKeyFile = "/home/bob/.ssh/id_rsa";
        // Set through the setter; the round trip checks that it comes back while the stored record
        // holds something other than the plain text.
        site.setPassphrase("key passphrase");
        site.serverType = "UNIX";
        site.connectionMode = 2;
        site.transferType = 3;
        site.encoding = "ISO-8859-1";
        site.eol = 2;
        site.proxyName = "None";
        site.useSkiplist = true;
        site.maxConnections = 4;
        site.substitutePasvIp = true;
        site.resolveLinks = false;
        site.asciiMode = true;
        site.sendListAl = false;
        site.useRelativePath = true;
        site.permissionInheritance = 2;
        site.color = new Color(10, 20, 30);
        site.useGlobalPermissions = false;
        // One cell differs from the default, so getPermission(1, 2) can show that the table
        // survived.
        site.permissionTable[1][2] = 5;
        return site;
    }

    @Test
    public void savedSiteIsLoadedBackWholeByAFreshStore() throws Exception
    {
        Site site = fullSite();
        // A property and a bucket name filed under the site id must come back through
        // getProperties and getBuckets of the loaded site.
        site.getProperties().put("overwrite", "skip");
        BookmarkStore.getInstance().getBucketNames(site.getId()).add("photos");

        SiteRecord record = new SiteRecord();
        // With true the user name and secrets are written; the second test shows that false leaves
        // them empty.
        site.saveTo(record, true);
        BookmarkStore.getInstance().records.add(record);
        // The new BookmarkStore below reads what save wrote, so the result cannot come from the
        // singleton's memory.
        BookmarkStore.getInstance().save();

        SiteRecord stored = null;
        // Picks the record carrying the site's id; if several match, the last one wins, and if
        // none does, stored stays null.
        for (Object r : new BookmarkStore().records)
            if (site.getId().equals(((SiteRecord) r).getId()))
                stored = (SiteRecord) r;
        Site back = Site.fromRecord(stored);

        assertEquals("Backup", back.getName());
        assertEquals(site.getUrl(false), back.getUrl(false));
        assertEquals("pw", back.getPassword());
        assertEquals("/srv", back.remotePath);
        assertEquals(site.comments, back.comments);
        assertEquals(site.loginCommands, back.loginCommands);
        assertEquals("key passphrase", back.getPassphrase());
        assertNotEquals("key passphrase", stored.getEncryptedPassword());
        assertEquals(site.color, back.color);
        assertEquals(5, back.getPermission(1, 2));
        // resumeSupported is not set in fullSite and is expected false after loading.
        assertFalse(back.resumeSupported);
        String[] fields = { "localDir", "website", "retryCount", "retryDelay", "uploadCase", "downloadCase",
                "timeZoneHours", "timeZoneMinutes", "account", "privateKeyFile", "serverType", "connectionMode",
                "transferType", "encoding", "eol", "proxyName", "useSkiplist", "maxConnections", "substitutePasvIp",
                "resolveLinks", "asciiMode", "sendListAl", "useRelativePath", "permissionInheritance", "useGlobalPermissions" };
        // Compared by name through Dialogs.field, with the name as the assertion message, so a
        // failure says which field was lost.
        for (String field : fields)
            assertEquals(field, Dialogs.<Object>field(site, field), Dialogs.field(back, field));

        assertEquals("skip", back.getProperties().get("overwrite"));
        // The same map comes back on each call, so puts on it stick to the site.
        assertSame(back.getProperties(), back.getProperties());
        assertEquals(1, back.getBuckets().size());
        assertEquals("photos", ((BucketInfo) back.getBuckets().get(0)).getName());
    }

    @Test
    public void recordsWithoutIdSecretsOrAValidPassphrase()
    {
        Site site = new Site();
        site.setUserName("bob");
        site.setPassword("pw");
        site.setPassphrase("phrase");
        SiteRecord record = new SiteRecord();
        site.saveTo(record, false);
        // With false the user name, credential and encrypted password are all written as empty
        // strings.
        assertEquals("", record.getUserName());
        assertEquals("", record.getCredential());
        assertEquals("", record.getEncryptedPassword());

        // Loading a record whose id is null makes an id and writes it into the record as well as
        // the site.
        record.setId(null);
        record.setEncryptedPassword("not what the cipher wrote");
        Site loaded = Site.fromRecord(record);
        assertNotNull("a record without id gets one", record.getId());
        assertEquals(record.getId(), loaded.getId());
        // An encrypted value that does not decrypt gives a null passphrase rather than an
        // exception.
        assertNull("a passphrase that does not decrypt", loaded.getPassphrase());

        record.setEncryptedPassword(null);
        // A null encrypted value, unlike an undecryptable one, loads as the empty passphrase.
        assertEquals("", Site.fromRecord(record).getPassphrase());
    }

    @Test
    public void unsetSiteValuesFallBackToTheGlobalSettings()
    {
        FormatSettings global = FormatSettings.getInstance();
        // An empty record leaves every value unset, so each getter below returns the global value
        // this test pairs it with.
        Site site = Site.fromRecord(new SiteRecord());

        assertEquals(global.dataPort, site.getUploadCase());
        assertEquals(global.retryCount, site.getDownloadCase());
        assertEquals(global.connectionMode, site.getConnectionMode());
        assertEquals(global.transferType, site.getTransferType());
        assertEquals(global.speedLimit, site.getPermissionInheritance());
        assertEquals(global.getConnectTimeout(), site.getRetryDelay());
        assertEquals(global.getReadTimeout(), site.getRetryCount());
        assertEquals(global.maxConnections, site.getMaxConnections());
        assertArrayEquals(global.permissionTable, site.permissionTable);
        // Equal contents but a different row array: the site holds its own copy, so changing it
        // leaves the global table alone.
        assertNotSame(global.permissionTable[0], site.permissionTable[0]);
        // An empty encoding counts as unset for getEffectiveEncoding.
        site.encoding = "";
        assertEquals(global.encoding, site.getEffectiveEncoding());

        // Values set on the site win over the globals.
        site.uploadCase = 3;
        site.retryDelay = 9;
        assertEquals(3, site.getUploadCase());
        assertEquals(9, site.getRetryDelay());
        // 99 is capped: getMaxConnections returns 40.
        site.maxConnections = 99;
        assertEquals(40, site.getMaxConnections());

        site.setHost("h.example.org");
        site.setPort(2121);
        // An unknown proxy name resolves to the proxy named None, filled in with the site's host
        // and port; the global None proxy keeps port 0, so getProxy hands back a separate object.
        site.proxyName = "no such proxy";
        ProxyConfig proxy = site.getProxy();
        assertEquals("None", proxy.name);
        assertEquals("h.example.org", proxy.host);
        assertEquals(2121, proxy.port);
        assertEquals("the shared proxy is not changed", 0, global.getProxy("None").port);
    }
}
