package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Set;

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

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

/**
 * The servers that the tests connect to, in the test's JVM on 127.0.0.1, each serving a folder
 * under target/servers to the user USER with PASSWORD. Its main starts them on fixed ports for
 * trying the program by hand (see the README).
 */
public final class TestServers
{
    public static final String USER = "test"; //NOI18N

    public static final String PASSWORD = "secret"; //NOI18N

    public static final File ROOT = new File("target/servers").getAbsoluteFile(); //NOI18N

    private static FtpServer ftp;

    private static int ftpPort;

    /**
     * The PKCS12 keystore of the TLS servers, made on first use; its passwords are PASSWORD.
     */
    public static final File KEYSTORE = new File(ROOT, "servers.p12"); //NOI18N

    /**
     * The private key that the SFTP server takes for USER, made on first use; its passphrase is
     * PASSWORD and its public key is beside it in KEY.pub.
     */
    public static final File KEY = new File(ROOT, "sftp-key"); //NOI18N

    private static SshServer ssh;

    private TestServers()
    {
    }

    /**
     * A site of these servers: USER with PASSWORD on 127.0.0.1 at that port, starting in the folder.
     */
    public static Site site(int protocol, int port, String remotePath)
    {
        Site site = Site.newSite();
        site.protocol = protocol;
        site.setHost("127.0.0.1"); //NOI18N
        site.setPort(port);
        site.setUserName(USER);
        site.setPassword(PASSWORD);
        site.anonymous = false;
        site.remotePath = remotePath;
        return site;
    }

    /**
     * The folder that the FTP server serves.
     */
    public static File ftpHome()
    {
        return new File(ROOT, "ftp"); //NOI18N
    }

    /**
     * The port of the FTP server, which starts on a free port on first use.
     */
    public static synchronized int ftpPort() throws Exception
    {
        if (ftp == null)
            ftpPort = startFtp(0);
        return ftpPort;
    }

    /**
     * The port of the FTPS listener, implicit or explicit (AUTH TLS), of the FTP server.
     */
    public static int ftpsPort(boolean implicit) throws Exception
    {
        ftpPort();
        return ((DefaultFtpServer) ftp).getListener(implicit ? "implicit" : "explicit").getPort(); //NOI18N
    }

    /**
     * Closes the server side of every FTP session, as a server does when it drops a connection.
     */
    public static void dropFtpSessions()
    {
        for (FtpIoSession session : ftpSessions("default")) //NOI18N
            session.closeNow().awaitUninterruptibly();
    }

    /**
     * The server side of the sessions of that FTP listener: default, explicit or implicit.
     */
    public static Set<FtpIoSession> ftpSessions(String listener)
    {
        return ((DefaultFtpServer) ftp).getListener(listener).getActiveSessions();
    }

    private static SslConfiguration tls() throws Exception
    {
        if (!KEYSTORE.isFile() && new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), //NOI18N
            "-genkeypair", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "3650", "-storetype", "PKCS12", //NOI18N
            "-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start().waitFor() != 0) //NOI18N
            throw new IllegalStateException("keytool failed"); //NOI18N

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(KEYSTORE);
        ssl.setKeystoreType("PKCS12"); //NOI18N
        ssl.setKeystorePassword(PASSWORD);
        // A client certificate is asked for, and trusted when it is the servers' own.
        ssl.setClientAuthentication("WANT"); //NOI18N
        return ssl.createSslConfiguration();
    }

    private static int startFtp(int port) throws Exception
    {
        ftpHome().mkdirs();
        File users = new File(ROOT, "ftp-users.properties"); //NOI18N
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
        commands.addCommand("SITE_CHMOD", (session, context, request) -> { //NOI18N
            String[] words = request.getArgument().split(" ", 3); //NOI18N
            FtpFile file = session.getFileSystemView().getFile(words[2]);
            int mode = Integer.parseInt(words[1], 8);
            StringBuilder text = new StringBuilder();
            for (int i = 8; i >= 0; i--)
                text.append((mode >> i & 1) == 0 ? '-' : "rwx".charAt((8 - i) % 3)); //NOI18N
            Files.setPosixFilePermissions(((File) file.getPhysicalFile()).toPath(), PosixFilePermissions.fromString(text.toString()));
            session.write(new DefaultFtpReply(200, "SITE CHMOD command successful")); //NOI18N
        });
        serverFactory.setCommandFactory(commands.createCommandFactory());

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1"); //NOI18N
        data.setPassiveExternalAddress("127.0.0.1"); //NOI18N
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1"); //NOI18N
        listener.setPort(port);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listener.createListener()); //NOI18N

        data.setSslConfiguration(tls());
        for (boolean implicit : new boolean[] { false, true })
        {
            data.setImplicitSsl(implicit);
            listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
            listener.setSslConfiguration(data.getSslConfiguration());
            listener.setImplicitSsl(implicit);
            listener.setPort(port == 0 ? 0 : implicit ? port + 869 : port + 1);
            serverFactory.addListener(implicit ? "implicit" : "explicit", listener.createListener()); //NOI18N
        }

        ftp = serverFactory.createServer();
        ftp.start();
        return ((DefaultFtpServer) ftp).getListener("default").getPort(); //NOI18N
    }

    /**
     * The folder for the SFTP tests. The SFTP server serves the whole disk, as a real one does,
     * and runs exec commands in sh.
     */
    public static File sftpHome()
    {
        return new File(ROOT, "sftp"); //NOI18N
    }

    /**
     * The port of the SFTP server, which starts on a free port on first use.
     */
    public static synchronized int sftpPort() throws Exception
    {
        if (ssh == null)
            startSftp(0);
        return ssh.getPort();
    }

    private static void startSftp(int port) throws Exception
    {
        sftpHome().mkdirs();
        if (!KEY.isFile())
        {
            KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
            key.writePrivateKey(KEY.getPath(), PASSWORD.getBytes());
            key.writePublicKey(KEY.getPath() + ".pub", USER); //NOI18N
        }

        ssh = SshServer.setUpDefaultServer();
        ssh.setHost("127.0.0.1"); //NOI18N
        ssh.setPort(port);
        ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(ROOT, "ssh-host-key").toPath())); //NOI18N
        ssh.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        ssh.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(new File(KEY.getPath() + ".pub").toPath())); //NOI18N
        ssh.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        ssh.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "sh", "-c", command).createShell(channel)); //NOI18N
        ssh.start();
    }

    /**
     * Starts the servers on fixed ports until the process is stopped.
     */
    public static void main(String[] args) throws Exception
    {
        System.out.println("FTP ftp://" + USER + ":" + PASSWORD + "@127.0.0.1:" + startFtp(2121) + "/ serves " + ftpHome() //NOI18N
            + ", FTPS explicit on port " + ftpsPort(false) + ", implicit on " + ftpsPort(true)); //NOI18N
        startSftp(2222);
        System.out.println("SFTP sftp://" + USER + ":" + PASSWORD + "@127.0.0.1:2222" + sftpHome() + ", key " + KEY); //NOI18N
        Thread.currentThread().join();
    }
}
