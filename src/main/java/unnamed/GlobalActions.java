/*
 * Builds the TLS context that every secure connection uses, and provides two window actions that
 * manage it. sslContext combines the platform's default trust manager, wrapped in ServerTrust,
 * with key managers from the chosen PKCS12 client certificate. When the platform rejects a server
 * chain, ServerTrust passes it to trust. trust accepts the chain if any of its certificates is in
 * the trusted.p12 keystore in the settings folder; otherwise it asks the user and stores the
 * server's certificate on Yes. The trusted-servers dialog reads and rewrites that keystore, and
 * the client-certificate dialog writes the settings that sslContext reads on each call.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Vector;
import java.util.function.Consumer;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import resources.bundle.StringUtil;

/**
 * The actions that every window shares: the trusted servers and the client certificate of TLS
 * connections, and the TLS context that every secure connection of the program is made with.
 */
public final class GlobalActions
{
    /**
     * The keystore of the trusted servers holds certificates only; its password guards nothing.
     */
    private static final char[] STORE_PASSWORD = "changeit".toCharArray(); //NOI18N

    /**
     * The component that fires this action is passed to the job as the parent of its dialogs.
     */
    public final Action clientCertificatesAction = action("Client_Certificates", this::chooseClientCertificate); //NOI18N

    public final Action trustedServersAction = action("Trusted_Servers_and_CAs", this::showTrustedServers); //NOI18N

    private static Action action(String key, Consumer<Component> job)
    {
        // The action's name is the key looked up through StringUtil.tran.
        return new AbstractAction(StringUtil.tran(key))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The event source is cast to Component, so the action must be fired by a
                // component such as a button or menu item.
                job.accept((Component) e.getSource());
            }
        };
    }

    /**
     * A TLS context that offers the chosen client certificate and trusts the servers that Java
     * trusts, those of the trusted servers' keystore, and those the user trusts when asked.
     */
    public SSLContext sslContext(String protocol) throws IOException
    {
        FormatSettings settings = FormatSettings.getInstance();

        try
        {
            // Initialising with a null KeyStore gives the platform's default trust anchors; only
            // the first trust manager is used, and it is cast to X509TrustManager.
            TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            system.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance(protocol);
            // With no client certificate set, null key managers means none is offered. Otherwise
            // the stored password is decrypted with the settings' cipher key and the file is read
            // again on each call, so a new choice takes effect on the next connection. The null
            // SecureRandom leaves the default source.
            context.init(settings.clientCertificate.isEmpty() ? null : keyManagers(settings.clientCertificate,
                Cipher.forKey(settings.cipherKey).decrypt(settings.clientCertificatePassword)),
                new TrustManager[] { new ServerTrust((X509TrustManager) system.getTrustManagers()[0]) }, null);
            return context;
        }
        catch (GeneralSecurityException | SiteBase.EncryptionException e)
        {
            // Security and decryption failures come out as IOException, the one type the
            // connection constructors declare.
            throw new IOException(e);
        }
    }

    private static KeyManager[] keyManagers(String file, String password) throws GeneralSecurityException, IOException
    {
        KeyStore store = KeyStore.getInstance("PKCS12"); //NOI18N

        try (InputStream in = new FileInputStream(file))
        {
            store.load(in, password.toCharArray());
        }

        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password opens the file and its private keys. A wrong password, or a file that
        // is not PKCS12, throws here, and chooseClientCertificate relies on that to test a choice
        // before keeping it.
        factory.init(store, password.toCharArray());
        return factory.getKeyManagers();
    }

    private static File trustedFile()
    {
        return new File(FormatSettings.getInstance().settingsDir, "trusted.p12"); //NOI18N
    }

    private static KeyStore trusted() throws GeneralSecurityException, IOException
    {
        KeyStore store = KeyStore.getInstance("PKCS12"); //NOI18N
        // Loading with null first gives an empty keystore, so a missing trusted.p12 yields no
        // entries rather than an error.
        store.load(null, null);

        if (trustedFile().isFile())
        {
            try (InputStream in = new FileInputStream(trustedFile()))
            {
                store.load(in, STORE_PASSWORD);
            }
        }

        return store;
    }

    private static void save(KeyStore store) throws GeneralSecurityException, IOException
    {
        // The settings folder may not exist yet on the first save; the file is then rewritten
        // whole, with every entry of the store.
        trustedFile().getParentFile().mkdirs();

        try (OutputStream out = new FileOutputStream(trustedFile()))
        {
            store.store(out, STORE_PASSWORD);
        }
    }

    private static String fingerprint(X509Certificate certificate) throws GeneralSecurityException
    {
        // This is the SHA-256 of the certificate's DER encoding, written as upper-case hex bytes
        // joined by colons: 32 bytes give 64 digits and 31 colons, 95 characters. It is shown to
        // the user and is also the alias a certificate is stored under.
        return HexFormat.ofDelimiter(":").withUpperCase().formatHex(MessageDigest.getInstance("SHA-256") //NOI18N
            .digest(certificate.getEncoded()));
    }

    /**
     * A certificate that neither Java nor the keystore trusts is asked about, one question at a
     * time: Yes keeps it in the keystore, No refuses the connection.
     */
    private static synchronized void trust(X509Certificate[] chain) throws CertificateException
    {
        try
        {
            KeyStore store = trusted();

            for (X509Certificate certificate : chain)
            {
                // A match on any certificate of the chain, the server's own or an issuer's,
                // accepts the whole chain without asking.
                if (store.getCertificateAlias(certificate) != null)
                    return;
            }

            // Only the first certificate, the server's own, is shown and kept.
            String subject = chain[0].getSubjectX500Principal().getName();
            String fingerprint = fingerprint(chain[0]);
            // A one-element array lets the lambda hand the chosen option back to this thread.
            int[] answer = new int[1];
            Runnable question = () -> answer[0] = JOptionPane.showConfirmDialog(MainController.getInstance().mainFrame,
                StringUtil.tran("The server's certificate is not trusted") + ".\n" + subject + "\nSHA-256: " + fingerprint //NOI18N
                + "\n" + StringUtil.tran("Trust this server?"), StringUtil.tran("Trusted_Servers_and_CAs"), //NOI18N
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            // Off the event thread, the calling thread waits in invokeAndWait until the user
            // answers. On the event thread the dialog runs directly, since invokeAndWait may not
            // be called there.
            if (SwingUtilities.isEventDispatchThread())
                question.run();
            else
                SwingUtilities.invokeAndWait(question);

            // No and closing the dialog both refuse the certificate, which fails the handshake.
            if (answer[0] != JOptionPane.YES_OPTION)
                throw new CertificateException(StringUtil.tran("The server's certificate is not trusted") + ": " + subject); //NOI18N

            // The certificate is stored under its fingerprint, so a later chain with this
            // certificate passes the loop above without a question.
            store.setCertificateEntry(fingerprint, chain[0]);
            save(store);
        }
        catch (CertificateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Keystore, file, interrupt and dialog failures also become CertificateException, so
            // any failure here rejects the server.
            throw new CertificateException(e);
        }
    }

    /**
     * Accepts what the platform accepts, and sends what it rejects to trust, which either returns
     * or throws.
     */
    private static final class ServerTrust implements X509TrustManager
    {
        private final X509TrustManager system;

        ServerTrust(X509TrustManager system)
        {
            this.system = system;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            try
            {
                system.checkServerTrusted(chain, authType);
            }
            catch (CertificateException e)
            {
                // A normal return from trust means the keystore or the user accepted the chain.
                trust(chain);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            system.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return system.getAcceptedIssuers();
        }
    }

    /**
     * The trusted servers' certificates, with Remove for the selected ones.
     */
    private void showTrustedServers(Component parent)
    {
        try
        {
            KeyStore store = trusted();
            // aliases holds the keystore aliases in the same order as the table rows, so a row
            // index picks its alias.
            Vector aliases = new Vector(Collections.list(store.aliases()));
            DefaultTableModel rows = new DefaultTableModel(new Object[] { StringUtil.tran("Subject"), "SHA-256" }, 0); //NOI18N

            for (int i = 0; i < aliases.size(); i++)
            {
                X509Certificate certificate = (X509Certificate) store.getCertificate((String) aliases.get(i));
                rows.addRow(new Object[] { certificate.getSubjectX500Principal().getName(), fingerprint(certificate) });
            }

            JTable table = new JTable(rows);
            JButton remove = new JButton(StringUtil.tran("Remove"));
            JButton close = new JButton(StringUtil.tran("Close"));
            // createDialog makes a modal dialog with Remove and Close as its buttons, so
            // setVisible below blocks until Close disposes it.
            JDialog dialog = new JOptionPane(new JScrollPane(table), JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
                new Object[] { remove, close }).createDialog(parent, StringUtil.tran("Trusted_Servers_and_CAs")); //NOI18N

            remove.addActionListener(e -> {
                try
                {
                    // Rows are checked from the last one upward, so removing a row does not shift
                    // the indexes of rows still to be checked. The alias list is cut at the same
                    // index so it stays aligned with the table.
                    for (int row = table.getRowCount() - 1; row >= 0; row--)
                    {
                        if (table.isRowSelected(row))
                        {
                            store.deleteEntry((String) aliases.remove(row));
                            rows.removeRow(row);
                        }
                    }
                    // The keystore is written once, after all removals. An error shows its message
                    // over the dialog, which stays open.
                    save(store);
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE); //NOI18N
                }
            });
            close.addActionListener(e -> dialog.dispose());
            dialog.setResizable(true);
            dialog.setVisible(true);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parent, e.getMessage(), StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE); //NOI18N
        }
    }

    /**
     * Shows the client certificate in use: Choose... takes a PKCS12 file and its password, Remove
     * goes back to none.
     */
    private void chooseClientCertificate(Component parent)
    {
        FormatSettings settings = FormatSettings.getInstance();
        Object[] options = { StringUtil.tran("Choose..."), StringUtil.tran("Remove"), StringUtil.tran("Close") }; //NOI18N
        // The answer is 0 for Choose, 1 for Remove, 2 for Close and -1 when the window is closed.
        int answer = JOptionPane.showOptionDialog(parent, StringUtil.tran("Client_Certificates") + ": "
            + (settings.clientCertificate.isEmpty() ? StringUtil.tran("None") : settings.clientCertificate), //NOI18N
            StringUtil.tran("Client_Certificates"), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[2]); //NOI18N

        if (answer == 1)
        {
            // Only the path is cleared; an empty path makes sslContext offer no certificate.
            settings.save("clientCertificate", ""); //NOI18N
            return;
        }

        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("PKCS12", "p12", "pfx")); //NOI18N
        JPasswordField password = new JPasswordField();

        // Any answer but Choose stops here before another dialog opens. A cancelled file chooser
        // or password dialog also stops it, leaving the settings unchanged.
        if (answer != 0 || chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION
            || JOptionPane.showConfirmDialog(parent, password, StringUtil.tran("Password"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) //NOI18N
            return;

        try
        {
            // A file that the password does not open is not kept.
            keyManagers(chooser.getSelectedFile().getPath(), new String(password.getPassword()));
            // The password is saved encrypted with the settings' cipher key, the same key
            // sslContext decrypts it with.
            settings.save("clientCertificatePassword", Cipher.forKey(settings.cipherKey).encrypt(new String(password.getPassword()))); //NOI18N
            settings.save("clientCertificate", chooser.getSelectedFile().getPath()); //NOI18N
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parent, e.getMessage(), StringUtil.tran("Client_Certificates"), JOptionPane.ERROR_MESSAGE); //NOI18N
        }
    }
}
