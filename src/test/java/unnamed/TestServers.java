/*
 * Starts an FTP server with explicit and implicit FTPS, an SFTP server, WebDAV over HTTP and
 * HTTPS, and S3 over HTTP and HTTPS, all bound to 127.0.0.1. Each port getter starts its server on
 * the first call, on free ports, and keeps it in a static field for the rest of the run. main
 * instead starts them all on fixed ports and blocks. One PKCS12 keystore, made by keytool when
 * first needed, serves the TLS side of FTPS, WebDAV and S3, and site builds a Site that points at
 * one of these servers with the shared login.
 */
package unnamed;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Set;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

import cloudfront.CloudFrontStandIn;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

/**
 * The servers that the tests connect to, in the test's JVM on 127.0.0.1, each serving a folder
 * under target/servers to the user USER with PASSWORD. Its main starts them on fixed ports for
 * trying the program by hand (see the README).
 */
public final class TestServers
{
    public static final String USER = "test";

    public static final String PASSWORD = "secret";

    /**
     * Resolved against the working directory when the class loads; every server folder, key and
     * keystore lives under it.
     */
    public static final File ROOT = new File("target/servers").getAbsoluteFile();

    /**
     * Set by startFtp; ftpsPort, dropFtpSessions and ftpSessions read it and expect the server to
     * be started already.
     */
    private static FtpServer ftp;

    private static int ftpPort;

    // made on first use, with the passwords PASSWORD
    public static final File KEYSTORE = new File(ROOT, "servers.p12");

    // the SFTP key of USER, made on first use, with the passphrase PASSWORD
    public static final File KEY = new File(ROOT, "sftp-key");

    /**
     * Each stays null until its start method runs; the synchronized port getters use the null test
     * to start each server once.
     */
    private static SshServer ssh;

    private static Tomcat dav;

    private static S3Proxy s3;

    private TestServers()
    {
    }

    /**
     * A site of these servers: USER with PASSWORD on 127.0.0.1 at that port, starting in the folder.
     */
    public static Site site(int protocol, int port, String remotePath)
    {
        // Given the shared login after newSite; anonymous is cleared after the user is set, so the
        // site logs in as USER.
        Site site = Site.newSite();
        site.protocol = protocol;
        site.setHost("127.0.0.1");
        site.setPort(port);
        site.setUserName(USER);
        site.setPassword(PASSWORD);
        site.anonymous = false;
        site.remotePath = remotePath;
        return site;
    }

    public static File ftpHome()
    {
        return new File(ROOT, "ftp");
    }

    public static synchronized int ftpPort() throws Exception
    {
        // The null check runs inside synchronized, so parallel callers start one server; port 0
        // lets the system pick a free port.
        if (ftp == null)
            ftpPort = startFtp(0);
        return ftpPort;
    }

    public static int ftpsPort(boolean implicit) throws Exception
    {
        // Called for its side effect of starting the server; the named listener then reports its
        // own port.
        ftpPort();
        return ((DefaultFtpServer) ftp).getListener(implicit ? "implicit" : "explicit").getPort();
    }

    /**
     * Closes the server side of every FTP session, as a server does when it drops a connection.
     */
    public static void dropFtpSessions()
    {
        // Covers only the plain listener named default, and expects the server already started by
        // ftpPort.
        for (FtpIoSession session : ftpSessions("default"))
            session.closeNow().awaitUninterruptibly();
    }

    public static Set<FtpIoSession> ftpSessions(String listener)
    {
        return ((DefaultFtpServer) ftp).getListener(listener).getActiveSessions();
    }

    private static File keystore() throws Exception
    {
        if (!KEYSTORE.isFile() && new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
            "-genkeypair", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
            "-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start().waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        return KEYSTORE;
    }

    private static SslConfiguration tls() throws Exception
    {
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore());
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(PASSWORD);
        // A client certificate is asked for, and trusted when it is the servers' own.
        ssl.setClientAuthentication("WANT");
        return ssl.createSslConfiguration();
    }

    private static int startFtp(int port) throws Exception
    {
        ftpHome().mkdirs();
        File users = new File(ROOT, "ftp-users.properties");
        // createNewFile makes the properties file if it is absent, so the user manager has a file
        // to save the user into.
        users.createNewFile();

        PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
        userFactory.setFile(users);
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(ftpHome().getPath());
        user.setAuthorities(List.of(new WritePermission()));

        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.setUserManager(userFactory.createUserManager());
        serverFactory.getUserManager().save(user);

        // ftpserver has no SITE CHMOD: this one sets the mode of the file on disk.
        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("SITE_CHMOD", (session, context, request) -> {
            // The argument is split into at most three words: words[1] is the octal mode and
            // words[2] the rest, so a path with spaces stays whole.
            String[] words = request.getArgument().split(" ", 3);
            FtpFile file = session.getFileSystemView().getFile(words[2]);
            // Worked example: 755 parses as 493, bits 111101101; from bit 8 down, (8 - i) % 3
            // picks r, w and x in turn, giving rwxr-xr-x.
            int mode = Integer.parseInt(words[1], 8);
            StringBuilder text = new StringBuilder();
            for (int i = 8; i >= 0; i--)
                text.append((mode >> i & 1) == 0 ? '-' : "rwx".charAt((8 - i) % 3));
            // The permissions go onto the file on disk; on a file system without POSIX attributes
            // this call throws.
            Files.setPosixFilePermissions(((File) file.getPhysicalFile()).toPath(), PosixFilePermissions.fromString(text.toString()));
            session.write(new DefaultFtpReply(200, "SITE CHMOD command successful"));
        });
        serverFactory.setCommandFactory(commands.createCommandFactory());

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        // The listener factory is reused, and each createListener takes the settings made so far,
        // so this plain listener is made before TLS is added.
        serverFactory.addListener("default", listener.createListener());

        // From here on, the data connections of the next two listeners use the keystore's TLS.
        data.setSslConfiguration(tls());
        for (boolean implicit : new boolean[] { false, true })
        {
            data.setImplicitSsl(implicit);
            listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
            listener.setSslConfiguration(data.getSslConfiguration());
            listener.setImplicitSsl(implicit);
            // Port 0 stays 0, so each TLS listener gets its own free port; with 2121, explicit
            // gets 2122 and implicit 2990, the ports main prints.
            listener.setPort(port == 0 ? 0 : implicit ? port + 869 : port + 1);
            serverFactory.addListener(implicit ? "implicit" : "explicit", listener.createListener());
        }

        ftp = serverFactory.createServer();
        ftp.start();
        // With port 0 the listener reports the port it actually bound.
        return ((DefaultFtpServer) ftp).getListener("default").getPort();
    }

    // The SFTP server serves the whole disk and runs commands in sh.
    public static File sftpHome()
    {
        return new File(ROOT, "sftp");
    }

    public static synchronized int sftpPort() throws Exception
    {
        if (ssh == null)
            startSftp(0);
        return ssh.getPort();
    }

    private static void startSftp(int port) throws Exception
    {
        sftpHome().mkdirs();
        // The client key pair is made once and then reused; its public half serves as the
        // authorized keys file below.
        if (!KEY.isFile())
        {
            KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
            key.writePrivateKey(KEY.getPath(), PASSWORD.getBytes());
            key.writePublicKey(KEY.getPath() + ".pub", USER);
        }

        ssh = SshServer.setUpDefaultServer();
        ssh.setHost("127.0.0.1");
        ssh.setPort(port);
        // The host key is kept in a file under ROOT, so clients see the same host key across runs.
        ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(ROOT, "ssh-host-key").toPath()));
        // Password login accepts only USER with PASSWORD.
        ssh.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        ssh.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(new File(KEY.getPath() + ".pub").toPath()));
        ssh.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // Each exec request runs its command line through sh -c, as the user that runs the JVM.
        ssh.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "sh", "-c", command).createShell(channel));
        ssh.start();
    }

    public static File davHome()
    {
        return new File(ROOT, "dav");
    }

    public static synchronized int davPort(boolean https) throws Exception
    {
        if (dav == null)
            startDav(0, 0);
        // Connector 0 is the default HTTP one from getConnector and connector 1 the HTTPS one
        // added in startDav; getLocalPort gives the bound port when 0 was asked for.
        return dav.getService().findConnectors()[https ? 1 : 0].getLocalPort();
    }

    private static void startDav(int port, int httpsPort) throws Exception
    {
        davHome().mkdirs();
        dav = new Tomcat();
        dav.setBaseDir(new File(ROOT, "tomcat").getPath());
        dav.setPort(port);
        // getConnector creates the default HTTP connector, bound here to the loopback address.
        dav.getConnector().setProperty("address", "127.0.0.1");

        Connector https = new Connector();
        https.setPort(httpsPort);
        https.setProperty("address", "127.0.0.1");
        https.setProperty("SSLEnabled", "true");
        SSLHostConfig ssl = new SSLHostConfig();
        // The certificate comes from the shared keystore, the same one that FTPS and S3 use.
        SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.UNDEFINED);
        certificate.setCertificateKeystoreFile(keystore().getPath());
        certificate.setCertificateKeystorePassword(PASSWORD);
        certificate.setCertificateKeystoreType("PKCS12");
        ssl.addCertificate(certificate);
        https.addSslHostConfig(ssl);
        dav.getService().addConnector(https);

        Context context = dav.addContext("/dav", davHome().getPath());
        Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        // readonly false lets clients write, for example with PUT, DELETE and MKCOL; listings
        // turns on directory listings.
        servlet.addInitParameter("readonly", "false");
        servlet.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");

        dav.addUser(USER, PASSWORD);
        dav.addRole(USER, "dav");
        SecurityCollection all = new SecurityCollection();
        all.addPattern("/*");
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.addAuthRole("dav");
        constraint.addCollection(all);
        // Every path needs the role dav, which USER was given above.
        context.addConstraint(constraint);
        LoginConfig login = new LoginConfig();
        login.setAuthMethod("BASIC");
        context.setLoginConfig(login);
        // BasicAuthenticator checks the credentials that the BASIC login config asks for.
        context.getPipeline().addValve(new BasicAuthenticator());
        dav.start();
    }

    /**
     * The S3 server keeps its buckets in memory.
     */
    public static synchronized int s3Port(boolean https) throws Exception
    {
        if (s3 == null)
            startS3(0, 0);
        // The https flag picks the port of the secure endpoint.
        return https ? s3.getSecurePort() : s3.getPort();
    }

    public static AmazonS3 s3() throws Exception
    {
        return AmazonS3ClientBuilder.standard().withPathStyleAccessEnabled(true)
            .withEndpointConfiguration(new EndpointConfiguration("http://127.0.0.1:" + s3Port(false), "us-east-1"))
            .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(USER, PASSWORD))).build();
    }

    private static void startS3(int port, int httpsPort) throws Exception
    {
        s3 = S3Proxy.builder()
            .blobStore(ContextBuilder.newBuilder("transient").credentials("x", "x").build(BlobStoreContext.class).getBlobStore())
            .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, USER, PASSWORD)
            .endpoint(URI.create("http://127.0.0.1:" + port)).secureEndpoint(URI.create("https://127.0.0.1:" + httpsPort))
            .keyStore(keystore().getPath(), PASSWORD).build();
        s3.start();
        // Polls every 10 ms until the proxy reports STARTED, so callers get a server that is up.
        while (!"STARTED".equals(s3.getState()))
            Thread.sleep(10);
    }

    public static void main(String[] args) throws Exception
    {
        // The start methods are called directly with fixed ports; for 2121, startFtp also opens
        // 2122 and 2990.
        startFtp(2121);
        startSftp(2222);
        startDav(2080, 2443);
        startS3(2090, 2091);
        new CloudFrontStandIn(2100, USER);
        System.out.println("On 127.0.0.1 as " + USER + "/" + PASSWORD + " (see the README): FTP 2121, FTPS 2122 and 2990, SFTP 2222, "
            + "WebDAV 2080 and 2443, S3 2090 and 2091, CloudFront 2100; folders under " + ROOT);
        // Joining its own thread never returns, which keeps the JVM and the servers running until
        // the process is stopped.
        Thread.currentThread().join();
    }
}
