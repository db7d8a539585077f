/*
 * Swing panel that edits one site's connection settings on five tabs and moves values between its
 * widgets and a Site object. The constructor builds the proxy names, then the widgets, then the
 * listeners, because each step reads what the one before created. loadSite copies a Site into the
 * widgets, isChanged compares them field by field, and saveSite writes them back; combo positions
 * map to stored numbers through the static option arrays, so all three must keep the same
 * mappings. Widget events reach private handlers through the static dispatch methods. isChanged
 * sets the flags encodingChanged and bookmarksChanged, and saveSite reads them.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

public class SiteSettingsPanel extends JPanel {
	/**
	 * Shared logger for the class: the browse handlers log IOExceptions, loadSite and saveSite log
	 * any exception they catch, and loadSite logs warnings for out-of-range stored options.
	 */
	private static Log log = LogFactory.getLog(SiteSettingsPanel.class);
	
	/**
	 * Text of entry 0 in several combos, where index 0 means the site defers to the global
	 * setting; loadSite also writes CONNECTION_LIMIT_OPTIONS[0] into the max-logins editor for an
	 * unlimited or unset count.
	 */
	public static final String USE_GLOBAL_SETTING = StringUtil.tran("Use_Global_Setting");	
	/**
	 * Position in this array is the number kept in Site.uploadCase, 0 to 4; loadSite resets any
	 * other value to 0. Entry 0 is looked up with the key "Use Global Setting", a different key
	 * from the one USE_GLOBAL_SETTING uses.
	 */
	public static final String[] UPLOAD_CASE_OPTIONS = new String[] {StringUtil.tran("Use Global Setting"), StringUtil.tran("Dont_convert"), StringUtil.tran("Lowercase"), StringUtil.tran("Uppercase"), StringUtil.tran("First Letter Uppercase")}; 
	/**
	 * Same layout as UPLOAD_CASE_OPTIONS, indexed by Site.downloadCase with the same 0 to 4 range
	 * check in loadSite.
	 */
	public static final String[] DOWNLOAD_CASE_OPTIONS = new String[] {StringUtil.tran("Use Global Setting"), StringUtil.tran("Dont_convert"), StringUtil.tran("Lowercase"), StringUtil.tran("Uppercase"), StringUtil.tran("First Letter Uppercase")}; 
	/**
	 * List for the editable max-logins combo. Only the editor text is stored: saveSite parses "2"
	 * to 2, and loadSite shows entry 0 for a count of zero or less or Integer.MAX_VALUE.
	 */
	public static final String[] CONNECTION_LIMIT_OPTIONS = new String[] {USE_GLOBAL_SETTING, "1", "2", "3", "4"};
	/**
	 * Nine entries, one per protocol number: a site's protocol is the selected index plus 1, so
	 * FTP is 1, the FTPS entries 2 to 4, SFTP 5, the WebDav entries 6 and 7, and the S3 entries 8
	 * and 9. protocolChanged, updateHelpLinks, loadSite and createIDiskSite all use these numbers,
	 * so inserting or reordering entries shifts every one of them.
	 */
	public static final String[] PROTOCOL_NAMES = new String[] { StringUtil.tran("FTP"), "[PRO] " + StringUtil.tran("FTPS_Implicit"), "[PRO] " + StringUtil.tran("FTPS_SSL"), "[PRO] " + StringUtil.tran("FTPS_TLS"), "[PRO] " + StringUtil.tran("SFTP_SSH"), "[PRO] " + StringUtil.tran("WebDav"), "[PRO] " + StringUtil.tran("WebDav_HTTPS"), StringUtil.tran("S3"), "[PRO] " + StringUtil.tran("S3_HTTPS")};
	/**
	 * Selected index is kept in Site.eol; loadSite selects the stored value with no range check.
	 */
	public static final String[] EOL_OPTIONS = new String[] {StringUtil.tran("Same_as_Server_Type"), "Unix (LF)", "Window (CR+LF)"};
	/**
	 * Index 0 to 2 is kept in Site.connectionMode; loadSite resets other values to 0 with a
	 * warning.
	 */
	public static final String[] CONNECTION_MODE_OPTIONS = new String[] {USE_GLOBAL_SETTING, "PASV", "PORT"};
	/**
	 * Index 0 to 3 is kept in Site.transferType; loadSite resets other values to 0 with a warning.
	 */
	public static final String[] TRANSFER_MODE_OPTIONS = new String[] {USE_GLOBAL_SETTING, StringUtil.tran("Auto_Detect"), StringUtil.tran("Binary"), StringUtil.tran("ASCII")}; 
	/**
	 * Index is kept in Site.permissionInheritance as a short, with no range check on load.
	 */
	public static final String[] PERMISSION_INHERITANCE_OPTIONS = new String[] {StringUtil.tran("Use Global Setting"), StringUtil.tran("No Inheritance"), StringUtil.tran("from Parent"), StringUtil.tran("from Source")+" (FXP)" };
	/**
	 * Index 0 is stored as the string "AUTO"; any other entry is stored as its own text in
	 * Site.serverType and found again by that text in loadSite, so changing an entry's spelling
	 * orphans sites saved with the old one.
	 */
	public static final String[] SERVER_TYPE_OPTIONS = new String[] {StringUtil.tran("Auto_Detect"), "UNIX", "WINDOWS", "VMS", "OS/2", "OS/400", "AS/400", "MVS", "NETWARE"};	
	
	/**
	 * Owner frame for the overwrite-rules and credentials dialogs, and the frame the
	 * overwrite-rules dialog is centred on.
	 */
	public JFrame parentFrame = null;
	/**
	 * Site last passed to loadSite; showOverwriteRules hands it to the dialog. saveSite and
	 * isChanged work on the Site passed to them, not on this field.
	 */
	public Site site=null;
	/**
	 * Replaced by a new dialog on each showOverwriteRules; while non-null, its changed flag makes
	 * isChanged report a change until saveSite clears it.
	 */
	public OverwriteRulesDialog overwriteRulesDialog = null;
	/**
	 * Result of the last bookmark comparison in isChanged or checkBookmarksChanged; saveSite and
	 * saveBookmarks rewrite the stored bookmark list only while it is true.
	 */
	public boolean bookmarksChanged = false;
	/**
	 * Display strings for proxyCombo, filled by initProxy before initComponents hands the array to
	 * the combo model.
	 */
	public String[] proxyNames = null;	
	private boolean encodingChanged = false;

	/**
	 * Mouse listeners on the user and password labels; updateHelpLinks swaps their url when the
	 * protocol changes, so the same listener objects stay attached for the panel's life.
	 */
	private HelpLinkListener userHelpLink = null;
	private HelpLinkListener passwordHelpLink = null;

	/**
	 * Host text as of the previous key release or load. hostKeyReleased compares the new text with
	 * it to tell a fresh entry, worth parsing as a URL, from a one-step extension or shortening of
	 * the last text.
	 */
	public String lastHostText = "";

    /**
     * initComponents reads the proxyNames that initProxy fills, and bindListeners attaches to
     * widgets that initComponents creates, so changing this order ends in a NullPointerException.
     */
    public SiteSettingsPanel(JFrame parentFrame) {
    	this.parentFrame = parentFrame;
        initProxy();
        initComponents();               
        bindListeners();
        
    }
    
    /**
     * Slots 0 and 1 hold the fixed "use global" and "no proxy" texts; proxy list entry i, for i
     * from 1 up, becomes slot i + 1 as "name (host:port)". The array has one slot more than the
     * proxy list.
     */
    public final void initProxy(){
        Vector proxies = FormatSettings.getInstance().proxies;
        proxyNames = new String[proxies.size()+1];
        proxyNames[0] = ResourceBundle.getBundle("resources/bundle/strings").getString("Use_Global_Setting");
        proxyNames[1] = ResourceBundle.getBundle("resources/bundle/strings").getString("None_No_Proxy_Needed");
        for(int i=1;i<proxies.size();i++){
        	ProxyConfig proxy = (ProxyConfig)proxies.get(i);
        	proxyNames[i+1] = proxy.name + " (" + proxy.host + ":" + proxy.port + ")";
		}
    }
    
    /**
     * Adds the context-menu listener to the text fields and areas, marks the data compression box
     * as a PRO feature, and turns the user and password labels into help links. It prefixes text
     * that initComponents set, so it must run after that and only once, or the prefix repeats.
     */
    public final void bindListeners(){
    	// right click menus
		siteNameField.addMouseListener(new TextComponentMouseListener(siteNameField));
		hostField.addMouseListener(new TextComponentMouseListener(hostField));
		localPathField.addMouseListener(new TextComponentMouseListener(localPathField));
		remotePathField.addMouseListener(new TextComponentMouseListener(remotePathField));
		userNameField.addMouseListener(new TextComponentMouseListener(userNameField));
		passwordField.addMouseListener(new TextComponentMouseListener(passwordField));
		portField.addMouseListener(new TextComponentMouseListener(portField));
		commentsArea.addMouseListener(new TextComponentMouseListener(commentsArea));
		accountField.addMouseListener(new TextComponentMouseListener(accountField));
		commandsAfterLoginArea.addMouseListener(new TextComponentMouseListener(commandsAfterLoginArea));
		
		dataCompressionCheckBox.setText("[PRO] " + dataCompressionCheckBox.getText());
		
		// help links
		String url = ImageLoader.HOME_PAGE + "kb/entry/48/";
		// Both labels start on the general help entry; updateHelpLinks later retargets them for
		// the chosen protocol.
		userHelpLink = new HelpLinkListener(userNameLabel, 1, url);
		passwordHelpLink = new HelpLinkListener(passwordLabel, 1, url);
		userNameLabel.addMouseListener(userHelpLink);
		passwordLabel.addMouseListener(passwordHelpLink);
		
		
    }
    
    /**
     * Picks a help page by protocol number (selected index plus 1): the groups 2 to 4, 5, 6 to 7
     * and 8 to 9 each have their own entry, and anything else keeps the general one. The null
     * checks let it run before bindListeners has created the listeners.
     */
    public final void updateHelpLinks(int protocol){
    	String url = ImageLoader.HOME_PAGE + "kb/entry/48/";
    	switch(protocol){
    	case 2: case 3: case 4:
    		url = ImageLoader.HOME_PAGE + "kb/entry/49/";
    		break;
    	case 5:
    		url = ImageLoader.HOME_PAGE + "kb/entry/50/";
    		break;
    	case 6: case 7:
    		url = ImageLoader.HOME_PAGE + "kb/entry/51/";
    		break;
    	// Cases 8 and 9 fall through into default, which only breaks, so the url set here is kept.
    	case 8: case 9:
    		url = ImageLoader.HOME_PAGE + "kb/entry/38/";
    	default:
    		break;
    	}
    	
    	if (userHelpLink != null){
    		userHelpLink.url = url;
    	}
    	if (passwordHelpLink != null){
    		passwordHelpLink.url = url;
    	}
    }

    /**
     * Creates every widget, then lays out each tab with GridBagLayout or BorderLayout. Tabs are
     * added as General, Actions, Security, Options, Bookmarks, so their indexes are 0 to 4;
     * showBookmarks, saveBookmarks and selectTab callers rely on those indexes.
     */
    private void initComponents() {
    	
        tabbedPane = new JTabbedPane();
        generalTabPanel = new JPanel();
        generalFormPanel = new JPanel();
        siteNameLabel = new JLabel();
        siteNameField = new JTextField();
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portField = new JTextField();
        anonymousCheckBox = new JCheckBox();
        userNameLabel = new JLabel();
        userNameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        remotePathLabel = new JLabel();
        remotePathField = new JTextField();
        localPathLabel = new JLabel();
        localPathField = new JTextField();
        browseLocalPathButton = new JButton();
        commentsLabel = new JLabel();
        protocolLabel = new JLabel();
        protocolCombo = new JComboBox();
        proxyCombo = new JComboBox();
        proxyLabel = new JLabel();
        commentsScrollPane = new JScrollPane();
        commentsArea = new JTextArea();
        iDiskButton = new JButton();
        webUrlLabel = new JLabel();
        webUrlField = new JTextField();
        actionsTabPanel = new JPanel();
        overwriteButtonPanel = new JPanel();
        overwriteRulesButton = new JButton();
        actionsContentPanel = new JPanel();
        transferOptionsPanel = new JPanel();
        caseConversionPanel = new JPanel();
        uploadLabel = new JLabel();
        uploadCaseCombo = new JComboBox();
        downloadLabel = new JLabel();
        downloadCaseCombo = new JComboBox();
        retryOptionsPanel = new JPanel();
        retryDelaysLabel = new JLabel();
        retryDelaysField = new JTextField();
        retryCountLabel = new JLabel();
        retryCountField = new JTextField();
        protocolOptionsPanel = new JPanel();
        accountLabel = new JLabel();
        accountField = new JTextField();
        commandsAfterLoginLabel = new JLabel();
        commandsScrollPane = new JScrollPane();
        commandsAfterLoginArea = new JTextArea();
        timeZonePanel = new JPanel();
        timeZoneLabel = new JLabel();
        timeZoneHoursSpinner = new JSpinner();
        hoursLabel = new JLabel();
        timeZoneMinutesSpinner = new JSpinner();
        minutesLabel = new JLabel();
        securityTabPanel = new JPanel();
        ftpsOptionsPanel = new JPanel();
        secureFileListCheckBox = new JCheckBox();
        secureFileTransfersCheckBox = new JCheckBox();
        sslFxpCheckBox = new JCheckBox();
        clearCommandChannelCheckBox = new JCheckBox();
        clientCertificatesButton = new JButton();
        trustedServersButton = new JButton();
        sftpOptionsPanel = new JPanel();
        privateKeyLabel = new JLabel();
        privateKeyFileField = new JTextField();
        browsePrivateKeyButton = new JButton();
        privateKeyPassphraseLabel = new JLabel();
        privateKeyPassphraseField = new JPasswordField();
        optionsTabPanel = new JPanel();
        optionsContentPanel = new JPanel();
        transferFlagsPanel = new JPanel();
        cacheDirectoriesCheckBox = new JCheckBox();
        substitutePasvIpCheckBox = new JCheckBox();
        sendAntiIdleCheckBox = new JCheckBox();
        resolveLinksCheckBox = new JCheckBox();
        useSkiplistCheckBox = new JCheckBox();
        dataCompressionCheckBox = new JCheckBox();
        sendListCheckBox = new JCheckBox();
        useRelativePathCheckBox = new JCheckBox();
        serverOptionsPanel = new JPanel();
        serverTypeLabel = new JLabel();
        serverTypeCombo = new JComboBox();
        connectionModeLabel = new JLabel();
        connectionModeCombo = new JComboBox();
        transferModeLabel = new JLabel();
        transferModeCombo = new JComboBox();
        serverEncodingLabel = new JLabel();
        
        // The charset names are gathered once and cached on MainController, so every panel built
        // afterwards reuses the same set.
        if (MainController.availableCharsets == null)
        	MainController.availableCharsets = Charset.availableCharsets().keySet();
        Iterator iter = MainController.availableCharsets.iterator();
        // One slot more than the charset count: slot 0 is the global-setting text, so combo index
        // 0 means no encoding of the site's own, and index n is the charset at position n - 1 in
        // the set's iteration order.
        String[] charsetNames = new String[MainController.availableCharsets.size()+1];
        charsetNames[0] = USE_GLOBAL_SETTING;
        int charsetCount = 1;
        while (iter.hasNext()){
        	String charsetName = (String)iter.next();
        	charsetNames[charsetCount++] = charsetName;
        }
                
        serverEncodingCombo = new JComboBox();
        maxLoginsCombo = new JComboBox();
        maxLoginsLabel = new JLabel();
        eolLabel = new JLabel();
        eolCombo = new JComboBox();
        permissionLabel = new JLabel();
        permissionInheritanceCombo = new JComboBox();
        bookmarksTabPanel = new JPanel();
        bookmarkScrollPane = new JScrollPane();
        bookmarkList = new JList();
        bookmarkButtonPanel = new JPanel();
        newBookmarkButton = new JButton();
        editBookmarkButton = new JButton();
        deleteBookmarkButton = new JButton();

        setLayout(new BorderLayout());

        tabbedPane.setPreferredSize(new Dimension(500, 420));
        generalTabPanel.setLayout(new BorderLayout());

        generalFormPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        generalFormPanel.setLayout(new GridBagLayout());

        // Every key read below must exist in the bundle, since ResourceBundle.getString throws
        // MissingResourceException for a missing key and would abort building the panel.
        ResourceBundle resources = ResourceBundle.getBundle("resources/bundle/strings");  // NOI18N
        siteNameLabel.setText(resources.getString("Label"));
        GridBagConstraints resGrid;
        resGrid = new GridBagConstraints();
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        // General tab grid: column 0 holds right-aligned labels, columns 1 to 3 the fields. Rows
        // are 0 name, 1 host, 2 port with the anonymous box, 3 user and password, 4 protocol, 5
        // proxy, 6 remote path, 7 local path with its browse button in column 4, 8 web URL, 9
        // comments. Widgets are added out of row order; gridy alone sets their place.
        generalFormPanel.add(siteNameLabel, resGrid);

        siteNameField.setFont(new Font("Dialog", Font.BOLD, 12));
        siteNameField.setPreferredSize(new Dimension(240, 24));
        resGrid = new GridBagConstraints();
        resGrid.gridwidth = 3;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(siteNameField, resGrid);

        hostLabel.setText(resources.getString("Host"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 1;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(hostLabel, resGrid);

        hostField.setPreferredSize(new Dimension(240, 24));
        // Each key release runs hostKeyReleased, which can rewrite the site name, user, password,
        // port and remote path from what was typed.
        hostField.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyReleased(KeyEvent evt) {
                dispatchHostKeyReleased(SiteSettingsPanel.this, evt);
            }
        });

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 1;
        resGrid.gridwidth = 3;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(hostField, resGrid);

        portLabel.setText(resources.getString("Port"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 2;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(portLabel, resGrid);

        portField.setPreferredSize(new Dimension(80, 24));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 2;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(portField, resGrid);

        anonymousCheckBox.setText(resources.getString("anonymous"));
        anonymousCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 2;
        resGrid.gridy = 2;
        resGrid.gridwidth = 2;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(anonymousCheckBox, resGrid);

        userNameLabel.setForeground(Color.blue);
        userNameLabel.setText(resources.getString("User_Name"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 3;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(userNameLabel, resGrid);

        userNameField.setPreferredSize(new Dimension(80, 24));
        // User and password key releases both re-evaluate the anonymous box through
        // updateAnonymous.
        userNameField.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyReleased(KeyEvent evt) {
                dispatchUserKeyReleased(SiteSettingsPanel.this, evt);
            }
        });

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 3;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(userNameField, resGrid);

        passwordLabel.setForeground(Color.blue);
        passwordLabel.setText(resources.getString("Password"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 2;
        resGrid.gridy = 3;
        resGrid.anchor = GridBagConstraints.EAST;
        // The password label has a left inset of 20 and no vertical inset, setting it apart from
        // the user field that shares row 3.
        resGrid.insets = new Insets(0, 20, 0, 0);
        generalFormPanel.add(passwordLabel, resGrid);

        passwordField.setPreferredSize(new Dimension(80, 24));
        passwordField.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyReleased(KeyEvent evt) {
                dispatchUserKeyReleased(SiteSettingsPanel.this, evt);
            }
        });

        resGrid = new GridBagConstraints();
        resGrid.gridx = 3;
        resGrid.gridy = 3;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(passwordField, resGrid);

        remotePathLabel.setText(resources.getString("Remote_Path"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 6;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(remotePathLabel, resGrid);

        remotePathField.setPreferredSize(new Dimension(240, 24));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 6;
        resGrid.gridwidth = 3;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(remotePathField, resGrid);

        localPathLabel.setText(resources.getString("Local_Path"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 7;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(localPathLabel, resGrid);

        localPathField.setPreferredSize(new Dimension(240, 24));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 7;
        resGrid.gridwidth = 3;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(localPathField, resGrid);

        browseLocalPathButton.setText("...");
        browseLocalPathButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                dispatchBrowseLocalPath(SiteSettingsPanel.this, evt);
            }
        });

        resGrid = new GridBagConstraints();
        resGrid.gridx = 4;
        resGrid.gridy = 7;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(browseLocalPathButton, resGrid);

        commentsLabel.setText(resources.getString("Comments"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 9;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(commentsLabel, resGrid);

        protocolLabel.setText(resources.getString("Protocol"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 4;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(protocolLabel, resGrid);

        // The model holds PROTOCOL_NAMES in order, so a combo index is always the protocol number
        // minus 1.
        protocolCombo.setModel(new DefaultComboBoxModel(PROTOCOL_NAMES));
        // Fires on each selection, including selections made in code such as loadSite's
        // setSelectedIndex, so protocolChanged also runs while a site is being loaded.
        protocolCombo.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent evt) {
                    dispatchProtocolChanged(SiteSettingsPanel.this, evt);
                }
        });

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 4;
        resGrid.gridwidth = 3;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(protocolCombo, resGrid);

		// No listener here: the proxy choice is read only when saving or comparing.
		proxyCombo.setModel(new DefaultComboBoxModel(proxyNames));

		resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 5;
        resGrid.gridwidth = 3;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(proxyCombo, resGrid);

        proxyLabel.setText(resources.getString("Proxy_Firewall"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 5;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(proxyLabel, resGrid);

        commentsArea.setColumns(20);
        commentsArea.setRows(5);
        commentsScrollPane.setViewportView(commentsArea);

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 9;
        resGrid.gridwidth = 3;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(commentsScrollPane, resGrid);

        iDiskButton.setText("iDisk");
        iDiskButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                dispatchIDiskAction(SiteSettingsPanel.this, evt);
            }
        });

        // Default constraints use relative placement, so the button lands right after the
        // component added just before it, the comments area in row 9.
        generalFormPanel.add(iDiskButton, new GridBagConstraints());

        webUrlLabel.setText(resources.getString("Web_URL"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 8;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(webUrlLabel, resGrid);

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 8;
        resGrid.gridwidth = 3;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        generalFormPanel.add(webUrlField, resGrid);

        generalTabPanel.add(generalFormPanel, BorderLayout.NORTH);

        tabbedPane.addTab(resources.getString("General"), generalTabPanel);

        actionsTabPanel.setLayout(new BorderLayout());

        overwriteRulesButton.setText(resources.getString("Site_Overwrite_Rules"));
        overwriteRulesButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                dispatchOverwriteRules(SiteSettingsPanel.this, evt);
            }
        });

        overwriteButtonPanel.add(overwriteRulesButton);

        actionsTabPanel.add(overwriteButtonPanel, BorderLayout.NORTH);

        actionsContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        actionsContentPanel.setLayout(new BorderLayout());

        transferOptionsPanel.setLayout(new BorderLayout());

        caseConversionPanel.setBorder(BorderFactory.createTitledBorder(resources.getString("Name_Case_Conversion")));
        caseConversionPanel.setLayout(new GridBagLayout());

        uploadLabel.setText(resources.getString("Upload"));
        resGrid = new GridBagConstraints();
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        caseConversionPanel.add(uploadLabel, resGrid);

        // The combo index is the case value itself, 0 to 4, in both case combos.
        uploadCaseCombo.setModel(new DefaultComboBoxModel(UPLOAD_CASE_OPTIONS));

        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 1;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        caseConversionPanel.add(uploadCaseCombo, resGrid);

        downloadLabel.setText(resources.getString("Download"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 2;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        caseConversionPanel.add(downloadLabel, resGrid);

        downloadCaseCombo.setModel(new DefaultComboBoxModel(DOWNLOAD_CASE_OPTIONS));

        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 3;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        caseConversionPanel.add(downloadCaseCombo, resGrid);

        transferOptionsPanel.add(caseConversionPanel, BorderLayout.WEST);

        retryOptionsPanel.setBorder(BorderFactory.createTitledBorder(resources.getString("Retry_Options")));
        retryOptionsPanel.setLayout(new GridBagLayout());

        retryDelaysLabel.setText(resources.getString("Retry_Delays"));
        resGrid = new GridBagConstraints();
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        retryOptionsPanel.add(retryDelaysLabel, resGrid);

        // Retry fields are plain text; saveSite parses them with -1 as the fallback, and isChanged
        // treats an empty field as -1.
        retryDelaysField.setPreferredSize(new Dimension(100, 20));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 1;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        retryOptionsPanel.add(retryDelaysField, resGrid);

        retryCountLabel.setText(resources.getString("Retry_Count"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 2;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        retryOptionsPanel.add(retryCountLabel, resGrid);

        retryCountField.setPreferredSize(new Dimension(100, 20));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 3;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        retryOptionsPanel.add(retryCountField, resGrid);

        transferOptionsPanel.add(retryOptionsPanel, BorderLayout.CENTER);

        actionsContentPanel.add(transferOptionsPanel, BorderLayout.SOUTH);

        protocolOptionsPanel.setBorder(BorderFactory.createTitledBorder(resources.getString("Protocol_Options")));
        protocolOptionsPanel.setLayout(new GridBagLayout());

        accountLabel.setText(resources.getString("Account"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 0;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(2, 2, 2, 2);
        protocolOptionsPanel.add(accountLabel, resGrid);

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 0;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(2, 2, 2, 2);
        protocolOptionsPanel.add(accountField, resGrid);

        commandsAfterLoginLabel.setText(resources.getString("Commands_after_login"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 1;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.anchor = GridBagConstraints.NORTHEAST;
        resGrid.insets = new Insets(2, 2, 2, 2);
        protocolOptionsPanel.add(commandsAfterLoginLabel, resGrid);

        commandsAfterLoginArea.setColumns(20);
        commandsAfterLoginArea.setRows(5);
        commandsScrollPane.setViewportView(commandsAfterLoginArea);

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 1;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(2, 2, 2, 2);
        protocolOptionsPanel.add(commandsScrollPane, resGrid);

        actionsContentPanel.add(protocolOptionsPanel, BorderLayout.CENTER);

        timeZonePanel.setLayout(new GridBagLayout());

        // The spinners keep the default number model, so their values are Integers, which loadSite
        // sets and saveSite and isChanged cast back.
        timeZoneLabel.setText(resources.getString("Server_Time_Zone_Offset"));
        resGrid = new GridBagConstraints();
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        timeZonePanel.add(timeZoneLabel, resGrid);

        timeZoneHoursSpinner.setPreferredSize(new Dimension(50, 20));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 0;
        resGrid.insets = new Insets(3, 3, 3, 3);
        timeZonePanel.add(timeZoneHoursSpinner, resGrid);

        hoursLabel.setText(resources.getString("Hours"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 2;
        resGrid.gridy = 0;
        resGrid.insets = new Insets(3, 3, 3, 3);
        timeZonePanel.add(hoursLabel, resGrid);

        timeZoneMinutesSpinner.setPreferredSize(new Dimension(50, 20));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 3;
        resGrid.gridy = 0;
        resGrid.insets = new Insets(3, 3, 3, 3);
        timeZonePanel.add(timeZoneMinutesSpinner, resGrid);

        minutesLabel.setText(resources.getString("Minutes"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 4;
        resGrid.gridy = 0;
        resGrid.insets = new Insets(3, 3, 3, 3);
        timeZonePanel.add(minutesLabel, resGrid);

        // Actions tab layout: time zone on top, protocol options in the centre, case and retry
        // options at the bottom, with the overwrite-rules button above everything.
        actionsContentPanel.add(timeZonePanel, BorderLayout.NORTH);

        actionsTabPanel.add(actionsContentPanel, BorderLayout.CENTER);

        tabbedPane.addTab(resources.getString("Actions"), actionsTabPanel);

        securityTabPanel.setLayout(new GridBagLayout());

        // The four FTPS boxes start disabled; protocolChanged and loadSite enable them for
        // protocols 2 to 4 only.
        ftpsOptionsPanel.setBorder(BorderFactory.createTitledBorder(resources.getString("Secure_Options_for_FTPS")));
        ftpsOptionsPanel.setLayout(new GridBagLayout());

        secureFileListCheckBox.setText(resources.getString("Secure_File_List"));
        secureFileListCheckBox.setEnabled(false);
        secureFileListCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 0;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        ftpsOptionsPanel.add(secureFileListCheckBox, resGrid);

        secureFileTransfersCheckBox.setText(resources.getString("Secure_File_Transfers"));
        secureFileTransfersCheckBox.setEnabled(false);
        secureFileTransfersCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 1;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        ftpsOptionsPanel.add(secureFileTransfersCheckBox, resGrid);

        sslFxpCheckBox.setText(resources.getString("SSL_FXP"));
        sslFxpCheckBox.setEnabled(false);
        sslFxpCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 2;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        ftpsOptionsPanel.add(sslFxpCheckBox, resGrid);

        clearCommandChannelCheckBox.setText(resources.getString("Use_Clear_Command_Channel_(CCC)_after_Login"));
        clearCommandChannelCheckBox.setEnabled(false);
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 3;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        ftpsOptionsPanel.add(clearCommandChannelCheckBox, resGrid);

        // setAction takes the button's text and enabled state from the shared action, so the text
        // is set again right after it.
        clientCertificatesButton.setAction(MainController.getInstance().actions.clientCertificatesAction);
        clientCertificatesButton.setText(resources.getString("Client_Certificates"));
        clientCertificatesButton.setPreferredSize(new Dimension(220, 29));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 5;
        resGrid.insets = new Insets(3, 3, 3, 3);
        ftpsOptionsPanel.add(clientCertificatesButton, resGrid);

        trustedServersButton.setAction(MainController.getInstance().actions.trustedServersAction);
        trustedServersButton.setText(resources.getString("Trusted_Servers_and_CAs"));
        trustedServersButton.setPreferredSize(new Dimension(220, 29));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        // Trusted servers sits in row 4 above client certificates in row 5, though it is added
        // second.
        resGrid.gridy = 4;
        resGrid.insets = new Insets(3, 3, 3, 3);
        ftpsOptionsPanel.add(trustedServersButton, resGrid);

        resGrid = new GridBagConstraints();
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        securityTabPanel.add(ftpsOptionsPanel, resGrid);

        // The key file and passphrase widgets start enabled; protocolChanged disables them unless
        // protocol 5 is selected.
        sftpOptionsPanel.setBorder(BorderFactory.createTitledBorder(resources.getString("Secure_Options_for_SFTP")));
        sftpOptionsPanel.setLayout(new GridBagLayout());

        privateKeyLabel.setText(resources.getString("Private_Key_File"));
        resGrid = new GridBagConstraints();
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        sftpOptionsPanel.add(privateKeyLabel, resGrid);

        privateKeyFileField.setPreferredSize(new Dimension(150, 28));
        resGrid = new GridBagConstraints();
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        sftpOptionsPanel.add(privateKeyFileField, resGrid);

        browsePrivateKeyButton.setText("...");
        browsePrivateKeyButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                dispatchBrowsePrivateKey(SiteSettingsPanel.this, evt);
            }
        });

        resGrid = new GridBagConstraints();
        resGrid.insets = new Insets(3, 3, 3, 3);
        sftpOptionsPanel.add(browsePrivateKeyButton, resGrid);

        privateKeyPassphraseLabel.setText(resources.getString("Private_Key_Passphrase"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 1;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        sftpOptionsPanel.add(privateKeyPassphraseLabel, resGrid);

        privateKeyPassphraseField.setPreferredSize(new Dimension(150, 28));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 1;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        sftpOptionsPanel.add(privateKeyPassphraseField, resGrid);

        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 1;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        securityTabPanel.add(sftpOptionsPanel, resGrid);

        tabbedPane.addTab(resources.getString("Security"), securityTabPanel);

        optionsTabPanel.setLayout(new BorderLayout());

        optionsContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        optionsContentPanel.setLayout(new BorderLayout());

        transferFlagsPanel.setBorder(BorderFactory.createTitledBorder("Triggles"));
        transferFlagsPanel.setLayout(new GridBagLayout());

        // Cache, anti-idle, skiplist and LIST -al start ticked; loadSite overwrites every box from
        // the site.
        cacheDirectoriesCheckBox.setSelected(true);
        cacheDirectoriesCheckBox.setText(resources.getString("Cache_Directories"));
        cacheDirectoriesCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 0;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        transferFlagsPanel.add(cacheDirectoriesCheckBox, resGrid);

        substitutePasvIpCheckBox.setText(resources.getString("Substitute_PASV_IP_with_Server_IP"));
        substitutePasvIpCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 0;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        transferFlagsPanel.add(substitutePasvIpCheckBox, resGrid);

        sendAntiIdleCheckBox.setSelected(true);
        sendAntiIdleCheckBox.setText(resources.getString("Send_Anti_Idle"));
        sendAntiIdleCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 1;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        transferFlagsPanel.add(sendAntiIdleCheckBox, resGrid);

        resolveLinksCheckBox.setText(resources.getString("Attemp_to_Resolve_Link_Files"));
        resolveLinksCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 1;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        transferFlagsPanel.add(resolveLinksCheckBox, resGrid);

        useSkiplistCheckBox.setSelected(true);
        useSkiplistCheckBox.setText(resources.getString("Use_Skiplist"));
        useSkiplistCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 2;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        transferFlagsPanel.add(useSkiplistCheckBox, resGrid);

        // Ticking the box runs dataCompressionChanged, which can untick it again at once.
        dataCompressionCheckBox.setText(resources.getString("Data_Compression"));
        dataCompressionCheckBox.setMargin(new Insets(0, 0, 0, 0));
        dataCompressionCheckBox.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                dispatchDataCompression(SiteSettingsPanel.this, evt);
            }
        });

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 2;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        transferFlagsPanel.add(dataCompressionCheckBox, resGrid);

        sendListCheckBox.setSelected(true);
        sendListCheckBox.setText(resources.getString("Send_LIST_al"));
        sendListCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 3;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        transferFlagsPanel.add(sendListCheckBox, resGrid);

        useRelativePathCheckBox.setText(resources.getString("Use_Relative_Path"));
        useRelativePathCheckBox.setMargin(new Insets(0, 0, 0, 0));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 3;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        transferFlagsPanel.add(useRelativePathCheckBox, resGrid);

        optionsContentPanel.add(transferFlagsPanel, BorderLayout.CENTER);

        serverOptionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Rows by gridy: 0 connection mode, 1 transfer mode, 2 permission inheritance, 3 encoding,
        // 4 max logins, 5 server type, 6 end of line; insertion order doesn't affect placement.
        serverOptionsPanel.setLayout(new GridBagLayout());

        serverTypeLabel.setText(resources.getString("Server_Type"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 5;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(serverTypeLabel, resGrid);

        serverTypeCombo.setModel(new DefaultComboBoxModel(SERVER_TYPE_OPTIONS));
        serverTypeCombo.setPreferredSize(new Dimension(130, 22));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 5;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(serverTypeCombo, resGrid);

        connectionModeLabel.setText(resources.getString("Connection_Mode"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 0;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(connectionModeLabel, resGrid);

        connectionModeCombo.setModel(new DefaultComboBoxModel(CONNECTION_MODE_OPTIONS));
        connectionModeCombo.setPreferredSize(new Dimension(130, 22));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 0;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(connectionModeCombo, resGrid);

        transferModeLabel.setText(resources.getString("Transfer_Mode"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 1;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(transferModeLabel, resGrid);

        transferModeCombo.setModel(new DefaultComboBoxModel(TRANSFER_MODE_OPTIONS));
        transferModeCombo.setPreferredSize(new Dimension(130, 22));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 1;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(transferModeCombo, resGrid);

        serverEncodingLabel.setText(resources.getString("Server_Encoding"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 3;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(serverEncodingLabel, resGrid);

        // Built from charsetNames, so index 0 is the global-setting entry that saveSite stores as
        // an empty encoding.
        serverEncodingCombo.setModel(new DefaultComboBoxModel(charsetNames));
        serverEncodingCombo.setPreferredSize(new Dimension(130, 22));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 3;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(serverEncodingCombo, resGrid);

        // Editable so a count beyond the listed 1 to 4 can be typed; the code reads only the
        // editor text, never the selected index.
        maxLoginsCombo.setEditable(true);
        maxLoginsCombo.setModel(new DefaultComboBoxModel(CONNECTION_LIMIT_OPTIONS));

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 4;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(maxLoginsCombo, resGrid);

        maxLoginsLabel.setText(resources.getString("Max_Logins"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 4;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(maxLoginsLabel, resGrid);

        eolLabel.setText(resources.getString("Server_End-of-Line"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 6;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(eolLabel, resGrid);

        eolCombo.setModel(new DefaultComboBoxModel(EOL_OPTIONS));

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 6;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(eolCombo, resGrid);

        permissionLabel.setText(resources.getString("Permission_Inheritance"));
        resGrid = new GridBagConstraints();
        resGrid.gridx = 0;
        resGrid.gridy = 2;
        resGrid.anchor = GridBagConstraints.EAST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(permissionLabel, resGrid);

        permissionInheritanceCombo.setModel(new DefaultComboBoxModel(PERMISSION_INHERITANCE_OPTIONS));

        resGrid = new GridBagConstraints();
        resGrid.gridx = 1;
        resGrid.gridy = 2;
        resGrid.fill = GridBagConstraints.HORIZONTAL;
        resGrid.anchor = GridBagConstraints.WEST;
        resGrid.insets = new Insets(3, 3, 3, 3);
        serverOptionsPanel.add(permissionInheritanceCombo, resGrid);

        optionsContentPanel.add(serverOptionsPanel, BorderLayout.NORTH);

        optionsTabPanel.add(optionsContentPanel, BorderLayout.NORTH);

        tabbedPane.addTab(resources.getString("Options"), optionsTabPanel);

        bookmarksTabPanel.setLayout(new BorderLayout());

        bookmarkScrollPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // The handlers and loaders cast getModel() to DefaultListModel, so replacing this model
        // with another type breaks them.
        bookmarkList.setModel(new DefaultListModel());
        bookmarkScrollPane.setViewportView(bookmarkList);

        bookmarksTabPanel.add(bookmarkScrollPane, BorderLayout.CENTER);

        newBookmarkButton.setText(resources.getString("New"));
        newBookmarkButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                dispatchNewBookmark(SiteSettingsPanel.this, evt);
            }
        });

        bookmarkButtonPanel.add(newBookmarkButton);

        editBookmarkButton.setText(resources.getString("Edit"));
        editBookmarkButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                dispatchEditBookmark(SiteSettingsPanel.this, evt);
            }
        });

        bookmarkButtonPanel.add(editBookmarkButton);

        deleteBookmarkButton.setText(resources.getString("Delete"));
        deleteBookmarkButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                dispatchDeleteBookmark(SiteSettingsPanel.this, evt);
            }
        });

        bookmarkButtonPanel.add(deleteBookmarkButton);

        bookmarksTabPanel.add(bookmarkButtonPanel, BorderLayout.NORTH);

        tabbedPane.addTab(resources.getString("Bookmarks"), bookmarksTabPanel);

        // Tabs take NORTH so CENTER stays free for the placeholder label that setSiteVisible adds.
        add(tabbedPane, BorderLayout.NORTH);

    }

    /**
     * Reacts to a protocol selection: may ask the controller to reconnect, adjusts the port,
     * resets the account label and security widgets, then enables the group the new protocol uses.
     */
    private void protocolChanged(){

		// Skipped while connected and for indexes 0 and 7, the two entries without the "[PRO]"
		// prefix.
		if (!MainController.getInstance().connected && this.protocolCombo.getSelectedIndex() > 0 && this.protocolCombo.getSelectedIndex() != 7){
			MainController.getInstance().reconnect();
		}

		// The port text, or 21 when it doesn't parse, goes to Site.defaultPort with the new
		// protocol; a positive result replaces the field, while 0 or less keeps the typed port.
		int port = IntParser.parse(portField.getText(), 21);
		int defaultPort = Site.defaultPort(this.protocolCombo.getSelectedIndex() + 1, port);
		if (defaultPort > 0){
		    portField.setText(String.valueOf(defaultPort));
		}

		// Every protocol starts from the same state: editable host and port, the plain Account
		// label and all FTPS and SFTP widgets disabled; the switch then enables only what the new
		// protocol uses, so nothing stays enabled from the previous one.
		hostField.setEditable(true);
		portField.setEditable(true);
		accountLabel.setText(StringUtil.tran("Account"));

        secureFileListCheckBox.setEnabled(false);
        secureFileTransfersCheckBox.setEnabled(false);
        sslFxpCheckBox.setEnabled(false);
        clearCommandChannelCheckBox.setEnabled(false);
        trustedServersButton.setEnabled(false);
        clientCertificatesButton.setEnabled(false);
        privateKeyLabel.setEnabled(false);
        privateKeyFileField.setEnabled(false);
        browsePrivateKeyButton.setEnabled(false);
        privateKeyPassphraseLabel.setEnabled(false);
        privateKeyPassphraseField.setEnabled(false);

		// Same mapping as saveSite; with nothing selected, -1 + 1 gives 0, which matches no case
		// and returns through default. Help links are retargeted next, before the switch, because
		// most cases return early.
		int protocol = this.protocolCombo.getSelectedIndex() + 1;
		updateHelpLinks(protocol);
		switch (protocol){
			case 2:
			case 3:
			case 4:
				secureFileListCheckBox.setEnabled(true);
				secureFileTransfersCheckBox.setEnabled(true);
				sslFxpCheckBox.setEnabled(true);
				clearCommandChannelCheckBox.setEnabled(true);
				trustedServersButton.setEnabled(true);
				clientCertificatesButton.setEnabled(true);
				return;
			case 5:
				privateKeyLabel.setEnabled(true);
				privateKeyFileField.setEnabled(true);
				browsePrivateKeyButton.setEnabled(true);
				privateKeyPassphraseLabel.setEnabled(true);
				privateKeyPassphraseField.setEnabled(true);
				return;
			case 6:
				break;
			case 7:
				trustedServersButton.setEnabled(true);
				clientCertificatesButton.setEnabled(true);
				break;
			// Protocol 9 enables the certificate buttons and falls through into case 8 for the
			// fixed host, the user hint and the final return; the check below gives port 80 to 8
			// and 443 to 9.
			case 9:
				trustedServersButton.setEnabled(true);
				clientCertificatesButton.setEnabled(true);
			case 8:
				if (protocol == 8) {
					portField.setText(String.valueOf(80));
				} else {
					portField.setText(String.valueOf(443));
				}
				// The host field is overwritten with the fixed S3 endpoint each time either S3
				// entry is selected, replacing whatever host was typed.
				hostField.setText("s3.amazonaws.com");

				// The hint appears only while the user field is empty and tells which key goes
				// into the user and password fields.
				if (userNameField.getText().equals("")){
					String hint = "";
					hint += StringUtil.tran("User Name") + ": " + "Access Key ID";
					hint += "\n";
					hint += StringUtil.tran("Password") + ": " + "Secret Access Key" ;
					JOptionPane.showMessageDialog(SiteSettingsPanel.this, hint, StringUtil.tran("Hint"), JOptionPane.INFORMATION_MESSAGE);
				}
			// Case 8 falls into default, which returns before the Domain label, so protocols 1, 8,
			// 9 and any number outside 2 to 7 end here.
			default:
				return;
		}
		// only the WebDAV protocols get here: they log in with a domain
		accountLabel.setText(StringUtil.tran("Domain"));
	}
	
	/**
	 * Ticks the anonymous box exactly when user and password are both blank after trimming: a user
	 * of spaces with an empty password ticks it, a user "u" unticks it. It runs on each key
	 * release in either field, so a manual tick is overwritten by the next keystroke there.
	 */
	private void updateAnonymous(){
		if (userNameField.getText().trim().equals("") && String.valueOf(passwordField.getPassword()).trim().equals("")){
			anonymousCheckBox.setSelected(true);
		}else{
			anonymousCheckBox.setSelected(false);
		}
	}
	
	/**
	 * Keeps the site name in step with the host while it is typed, and parses the host text as a
	 * URL when it is new rather than a one-step edit of lastHostText, copying user, password,
	 * host, port, remote path and possibly the site name out of it.
	 */
	private void hostKeyReleased(KeyEvent evt) {
		String newHostName = hostField.getText();
		
		// Only letter or digit keys sync the name, and only while the host text contains the
		// current name; an empty name is contained in any text, so a name of "" or "ftp.ex" with
		// host "ftp.exa" becomes "ftp.exa".
		if ((Character.isDigit(evt.getKeyChar()) || Character.isLetter(evt.getKeyChar()))
				&& newHostName.indexOf(siteNameField.getText()) >= 0
				){
			siteNameField.setText(newHostName);
		}

		// Parsing needs non-blank text where neither string contains the other, or an empty last
		// text. Typing "abc" after "ab", or deleting back to "ab" from "abc", skips it; pasting a
		// full URL over "ab" parses, as does the first character typed into an empty host.
		if (lastHostText != null && newHostName != null 
				&& !newHostName.trim().equals("")
				&& lastHostText.indexOf(newHostName) < 0
				&& (lastHostText.equals("") || newHostName.indexOf(lastHostText) < 0)
			)
		{
            // A separate Site only parses the text; its parts are copied into the fields, and the
            // panel's site field is left alone.
            Site site = new Site();
            try{
            	// Text that setUrl rejects is remembered as the last text and the form is left as
            	// it is.
            	site.setUrl(newHostName);
            }catch(MalformedURLException e){
            	this.lastHostText = newHostName;
            	return;
            }
            // User and password are copied only for a named user other than "anonymous"; otherwise
            // an empty user field gets the anonymous tick and a filled one is kept.
            if (site.getUserName() != null && !site.getUserName().equals("anonymous") && !site.getUserName().equals("")){
                userNameField.setText(site.getUserName());
                passwordField.setText(site.getPassword());
                anonymousCheckBox.setSelected(false);
            }else if (userNameField.getText().equals("")){
            	anonymousCheckBox.setSelected(true);
            }
            // The host field is replaced by the parsed host name, so a scheme, credentials or path
            // typed into it move out to the other fields.
            hostField.setText(site.getHostName());
            
            // A port of 0 or less in the URL leaves the port field as it is. A port of another
            // protocol becomes this protocol's default; any other port is written as it is.
            if (site.getPort() > 0){
            	int defaultPort = Site.defaultPort(site.protocol, site.getPort());
                if (defaultPort > 0){
                    portField.setText(String.valueOf(defaultPort));	
                }else {
                    portField.setText(String.valueOf(site.getPort()));	
                }
            }
            
            // A remote path that is just the separator, such as "/", leaves the remote path field
            // unchanged.
            if (site.remotePath != null && !site.remotePath.equals(site.getSeparator())){
            	remotePathField.setText(site.remotePath);
            }
            // Site names beginning with "Quick " are replaced by the parsed host name, so a
            // quick-connect entry takes the server's name. So is a name that still follows the
            // host, as above: contained in the typed text.
            if (siteNameField.getText().trim().startsWith("Quick ") || newHostName.indexOf(siteNameField.getText()) >= 0){
            	siteNameField.setText(site.getHostName());
            }
		
            // The parsed host, not the typed URL, becomes the last text, so the next keystroke
            // compares against what the field now shows.
            this.lastHostText = hostField.getText();
		}else{
			// Blank text never replaces the last text, so after clearing the field the next
			// comparison is still made against the previous host.
			if (!newHostName.trim().equals("")){
				this.lastHostText = newHostName;
			}
		}
	}

	/**
	 * Lets the user pick one directory and writes its canonical path; cancel changes nothing, and
	 * if the canonical path can't be resolved the error is logged and the field keeps its text.
	 */
	private void browseLocalPath(){
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int choice = fileChooser.showOpenDialog(this);
		if (choice == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			try {
				this.localPathField.setText(file.getCanonicalPath());
			} catch (IOException e) {
				log.error(e);
			}
		}
	}

	/**
	 * Each call builds a new dialog for the last loaded site and replaces overwriteRulesDialog, so
	 * isChanged and saveSite see only the latest dialog's changed flag.
	 */
	private void showOverwriteRules(){
		overwriteRulesDialog = new OverwriteRulesDialog(parentFrame, true, this.site );
		DialogLocator.center(this.parentFrame, overwriteRulesDialog);
		overwriteRulesDialog.setVisible(true);
	}

    /**
     * Removes the selected bookmark after a yes/no confirmation; without a selection nothing
     * happens. Only the list model changes; the stored list is rewritten later by saveSite or
     * saveBookmarks once a comparison flags the difference.
     */
    private void deleteBookmark(){
        if(bookmarkList.getSelectedIndex() >= 0){
        	int answer = JOptionPane.showConfirmDialog(this, "Are you sure to delete the bookmark?", "Bookmark manager", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        	if (answer == JOptionPane.YES_OPTION){
        		((DefaultListModel)bookmarkList.getModel()).remove(this.bookmarkList.getSelectedIndex());
        	}        	
        }
    }

    /**
     * Shows an input dialog prefilled with the selected entry and puts the result in its place;
     * cancel returns null and keeps the entry. This showInputDialog form takes no parent component
     * and shows "Edit Bookmark" as its message.
     */
    private void editBookmark() {
        if(bookmarkList.getSelectedIndex() >= 0){
            Object bookmark = JOptionPane.showInputDialog("Edit Bookmark", bookmarkList.getModel().getElementAt(bookmarkList.getSelectedIndex()));
            if(bookmark != null){
            	((DefaultListModel)bookmarkList.getModel()).setElementAt(bookmark, this.bookmarkList.getSelectedIndex());
            }
        }
    }

    /**
     * Appends whatever is entered, an empty string or a duplicate included; only cancel, which
     * returns null, adds nothing.
     */
    private void newBookmark() {
        String bookmark = JOptionPane.showInputDialog(this,"Please input the bookmark", "Bookmark manager", JOptionPane.QUESTION_MESSAGE);
        if(bookmark != null){
        	((DefaultListModel)bookmarkList.getModel()).addElement(bookmark);
        }
    }

    /**
     * Same flow as browseLocalPath, but limited to one file and writing into the private key
     * field.
     */
    private void browsePrivateKey(){
		// FileChooser to select private key
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int choice = fileChooser.showOpenDialog(this);
		if (choice == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			try {
				this.privateKeyFileField.setText(file.getCanonicalPath());
			} catch (IOException e) {
				log.error(e);
			}
		}
	}
    
    /**
     * Asks for a user name and HTTP or HTTPS, builds a new site from the current form, overrides
     * its host, user, name, port, protocol and remote path, and loads it back into the form. A
     * null user name, as after cancelling, changes nothing.
     */
    private void createIDiskSite(){
		CredentialsDialog credentialDialog = new CredentialsDialog(parentFrame, StringUtil.tran("User Name"), StringUtil.tran("Security"), new String[]{"HTTP", "HTTPS"});
		credentialDialog.setHint(StringUtil.tran("<HTML>Hint: User Name is your MobileMe member<BR>name without \"@me.com\".</HTML>"));
		credentialDialog.setVisible(true);
		if (credentialDialog.userName != null) {
			Site site = Site.newSite();
			// saveSite copies every current widget value into the new site first, so fields not
			// overridden below keep what the form showed.
			saveSite(site);
			site.anonymous = false;
			site.setHost("idisk.me.com");
			site.setUserName(credentialDialog.userName);
			site.name = credentialDialog.userName + " " + "iDisk";
			// "HTTPS" gives port 443 and protocol 7, the WebDav HTTPS entry; any other scheme,
			// null included, gives port 80 and protocol 6.
			if ("HTTPS".equals(credentialDialog.scheme)) {
				site.setPort(443);
				site.protocol = 7;
			}else{
				site.setPort(80);
				site.protocol = 6;
			}
			// The user name is wrapped in separators: user "u1" with separator "/" gives "/u1/".
			site.remotePath  = site.getSeparator() + credentialDialog.userName + site.getSeparator();
			// loadSite makes the new site the panel's current one and, by selecting its protocol,
			// also runs protocolChanged.
			loadSite(site);
		}
    }
    

    /**
     * Ticking compression while not connected asks the controller to reconnect and unticks the box
     * again, so the tick stays only when set while connected; unticking does nothing here.
     */
    private void dataCompressionChanged(){
		if (this.dataCompressionCheckBox.isSelected() && !MainController.getInstance().connected){
			MainController.getInstance().reconnect();
			dataCompressionCheckBox.setSelected(false);
		}
    }

    
	/**
	 * The property name passes through StringUtil.tran as the dialog title, such as "Server
	 * Encoding" when called from saveSite.
	 */
	public final void showReconnectMessage(String property){
        JOptionPane.showMessageDialog(this, StringUtil.tran("Please reconnect the site to take effect"), StringUtil.tran(property), JOptionPane.INFORMATION_MESSAGE);
	}
    
    /**
     * Fills the fields from a site object.
     */
    public final void loadSite(Site site){
    	// Everything runs in one try, so any exception is logged and ends the load, leaving later
    	// fields with their previous values.
    	try {
			
			// Set before any other step so the overwrite-rules dialog uses this site even if a
			// later step fails.
			this.site = site;
			
			// General tab
			siteNameField.setText(site.getName());
			hostField.setText(site.getHostName());
			// Recording the loaded host keeps the next key release from treating it as new text to
			// parse.
			this.lastHostText = site.getHostName();
			if (site.anonymous){
				this.anonymousCheckBox.setSelected(true);
			}else{
				this.anonymousCheckBox.setSelected(false);
			}
			userNameField.setText(site.getUserName());
			passwordField.setText(site.getPassword());
			// A port of 0 or less shows as an empty field.
			portField.setText(site.getPort() > 0 ? Integer.toString(site.getPort()) : "");
			// Protocols outside 1 to 9 show as index 0, FTP. Selecting fires the combo's action
			// listener, so protocolChanged runs here with the port just loaded and can rewrite
			// port, host and security widgets; the port must be filled before this call for it to
			// be seen.
			if(site.protocol >= 1 && site.protocol <= 9){
				protocolCombo.setSelectedIndex(site.protocol - 1);
			}else{
				protocolCombo.setSelectedIndex(0);
			}
			// Runs after protocolChanged and sets the four FTPS boxes again; the certificate
			// buttons and SFTP widgets keep what protocolChanged set.
			switch (site.protocol){
				case 2:
				case 3:
				case 4:
					secureFileListCheckBox.setEnabled(true);
					secureFileTransfersCheckBox.setEnabled(true);
					sslFxpCheckBox.setEnabled(true);
					clearCommandChannelCheckBox.setEnabled(true);
					break;
				default:
					secureFileListCheckBox.setEnabled(false);
					secureFileTransfersCheckBox.setEnabled(false);
					sslFxpCheckBox.setEnabled(false);
					clearCommandChannelCheckBox.setEnabled(false);
					break;
				}
			commentsArea.setText(site.comments);
			remotePathField.setText(site.remotePath);
			localPathField.setText(site.localDir);
			webUrlField.setText(site.website);
			// Retry values of 0 or less show as empty fields.
			retryDelaysField.setText(site.retryDelay > 0 ? Integer.toString(site.retryDelay) : "");
			retryCountField.setText(site.retryCount > 0 ? Integer.toString(site.retryCount) : "");
			// The spinners hold boxed Integers, matching the Integer casts used when reading them
			// back.
			timeZoneHoursSpinner.setValue(new Integer(site.timeZoneHours));
			timeZoneMinutesSpinner.setValue(new Integer(site.timeZoneMinutes));
			
			// Action Tab
			if(site.downloadCase >= 0 && site.downloadCase <= 4){
				downloadCaseCombo.setSelectedIndex(site.downloadCase);
			}else{
				// An out-of-range value is reset to 0 on the site object itself, not only in the
				// combo, and a warning is logged; uploadCase, connectionMode and transferType
				// below are handled the same way.
				site.downloadCase = 0;
				downloadCaseCombo.setSelectedIndex(site.downloadCase);
				log.warn("Dowmload Case conversion option wrong.");					
			}
			
			if(site.uploadCase >= 0 && site.uploadCase <= 4){
				uploadCaseCombo.setSelectedIndex(site.uploadCase);				
			}else{
				site.uploadCase = 0;
				uploadCaseCombo.setSelectedIndex(site.uploadCase);					
				log.warn("Upload Case conversion option wrong.");					
			}
	
			
			// Protocol
			accountField.setText(site.account);
			commandsAfterLoginArea.setText(site.loginCommands);
			
			// Security tab
			secureFileTransfersCheckBox.setSelected(site.secureFileTransfers);
			secureFileListCheckBox.setSelected(site.secureFileList);
			// Security flags are loaded whether or not their boxes are enabled for the current
			// protocol.
			sslFxpCheckBox.setSelected(site.isSslFxp());
			clearCommandChannelCheckBox.setSelected(site.clearCommandChannel);
			privateKeyFileField.setText(site.privateKeyFile);
			// The private key passphrase is kept through getPassphrase/setPassphrase,
			// separately from the login password above.
			privateKeyPassphraseField.setText(site.getPassphrase());
			
			// Options tab
			if (site.serverType != null && !site.serverType.equals("AUTO")){
			    serverTypeCombo.setSelectedItem(site.serverType);
			}else{
				serverTypeCombo.setSelectedIndex(0);
			}
			// An empty encoding selects the global-setting entry at index 0; any other name is
			// selected by its text.
			if (site.getEncoding().equals("")){
			    serverEncodingCombo.setSelectedIndex(0);
			}else{
				serverEncodingCombo.setSelectedItem(site.getEncoding());
			}
			// Stored indexes are used directly, with no range check, unlike the case, connection
			// and transfer values.
			permissionInheritanceCombo.setSelectedIndex(site.permissionInheritance);
			eolCombo.setSelectedIndex(site.eol);
			if(site.connectionMode <= 2 && site.connectionMode >=0){
				connectionModeCombo.setSelectedIndex(site.connectionMode);
			}else{
				connectionModeCombo.setSelectedIndex(0);
				site.connectionMode = 0;
				log.warn("Connection mode not know!");	
			}
			if(site.transferType <= 3 && site.transferType >=0){
				transferModeCombo.setSelectedIndex(site.transferType);
			}else{
				transferModeCombo.setSelectedIndex(0);
				site.transferType = 0;
				log.warn("Transfer mode not know!");
			}
			
			// Proxy
			proxyCombo.setSelectedIndex(0);
			// Index 0, the global setting, is selected first and stays when the site names no
			// proxy or the name isn't found.
			if(site.proxyName != null && !site.proxyName.equals("")){
			    Vector proxies = FormatSettings.getInstance().proxies;
			    int selected;
			    // Proxy list entry n is shown at combo slot n + 1, the mapping that saveSite and
			    // isChanged undo with - 1.
			    for(selected=0;selected < proxies.size();selected++){
			    	ProxyConfig proxy = (ProxyConfig)proxies.get(selected);
			    	if(site.proxyName.equals(proxy.name)){
			    		proxyCombo.setSelectedIndex(selected + 1);
			    		break;
			    	}
				}
			    // After the loop, selected equals the list size only when no name matched; the
			    // message shows then, but not for an empty proxy list, where selected stays 0.
			    if(selected > 0 && selected >= proxies.size()){
			        JOptionPane.showMessageDialog(MainController.getInstance().mainFrame, StringUtil.tran("Proxy not found"));
			    }
			}
			// The data compression checkbox keeps its flag in asciiMode. saveSite and isChanged use
			// the same pairs, so any remapping must be made in all three methods.
			sendAntiIdleCheckBox.setSelected(site.sendAntiIdle);
			cacheDirectoriesCheckBox.setSelected(site.cacheDirectories);
			useSkiplistCheckBox.setSelected(site.useSkiplist);
			substitutePasvIpCheckBox.setSelected(site.substitutePasvIp);
			resolveLinksCheckBox.setSelected(site.resolveLinks);
			dataCompressionCheckBox.setSelected(site.asciiMode);
			sendListCheckBox.setSelected(site.sendListAl);
			// LIST -al can be turned off in the global settings
			if (!FormatSettings.getInstance().listAlEnabled){
				sendListCheckBox.setEnabled(false);
			}
			useRelativePathCheckBox.setSelected(site.useRelativePath);
			// Zero, negative and Integer.MAX_VALUE all show the global-setting text; any other
			// count shows as its digits.
			if (site.maxConnections != Integer.MAX_VALUE && site.maxConnections > 0){
				maxLoginsCombo.getEditor().setItem(String.valueOf(site.maxConnections));
			}else{
				maxLoginsCombo.getEditor().setItem(CONNECTION_LIMIT_OPTIONS[0]);
			}
			maxLoginsCombo.setEnabled(true);
			
			// Bookmarks tab
			List bookmarks = BookmarkStore.getInstance().getBookmarks(site.getBookmarkKey());
			// The list comes from the store by the site's bookmark key, not from
			// site.getBookmarks(), which isChanged compares and saveSite writes. The model is
			// cleared first so entries of the previous site never mix in.
			DefaultListModel model = (DefaultListModel)this.bookmarkList.getModel();
			model.clear();
			// Bookmarks are shown in their stored order, the order saveSite writes back.
			for(int i=0;i<bookmarks.size();i++){
				model.addElement(bookmarks.get(i));
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

    
    public final void focusHost(){
    	hostField.requestFocus();
    }
    
    /**
     * Ends the bookmark-only view started by showBookmarks and saves the list when it differs from
     * the entry's. It runs its own comparison, so unlike saveSite it needs no earlier isChanged
     * call.
     */
    public final void saveBookmarks(SiteEntry siteEntry){
    	// Tabs 0 to 3, which showBookmarks disables, are enabled again.
    	tabbedPane.setEnabledAt(0, true);
        tabbedPane.setEnabledAt(1, true);
        tabbedPane.setEnabledAt(2, true);
        tabbedPane.setEnabledAt(3, true);
    	// The comparison runs after the tabs are re-enabled and before the entry's list is read.
    	checkBookmarksChanged(siteEntry);
    	List bookmarks = siteEntry.getBookmarks();
        if (this.bookmarksChanged){
        	// The entry's list is cleared and refilled in display order, the order loading shows.
        	bookmarks.clear();
        	for(int index = 0;index < this.bookmarkList.getModel().getSize(); index++){
        		bookmarks.add(bookmarkList.getModel().getElementAt(index));
        	}
        	// The store is written only when a change was found; an unchanged list triggers no
        	// write.
        	BookmarkStore.getInstance().save();
        }
    }

    /**
     * Switches to a bookmark-only view: selects tab 4, disables tabs 0 to 3 until saveBookmarks
     * re-enables them, and fills the list from the store by the entry's bookmark key.
     */
    public final void showBookmarks(SiteEntry siteEntry){
    	// select the bookmarks tab
    	tabbedPane.setSelectedIndex(4);
    	tabbedPane.setEnabledAt(0, false);
        tabbedPane.setEnabledAt(1, false);
        tabbedPane.setEnabledAt(2, false);
        tabbedPane.setEnabledAt(3, false);    	
        List bookmarks = BookmarkStore.getInstance().getBookmarks(siteEntry.getBookmarkKey());
        DefaultListModel model = (DefaultListModel)this.bookmarkList.getModel();
        model.clear();
        for(int i=0;i<bookmarks.size();i++){
        	model.addElement(bookmarks.get(i));
        }
    }

    
    /**
     * Writes each widget into the given site with the same index and fallback mappings loadSite
     * reads. Any exception is logged and ends the save, so the site may be left partly updated.
     */
    public final void saveSite(Site site){
    	try {
			site.name = siteNameField.getText();
			site.setHost(hostField.getText());
			if (anonymousCheckBox.isSelected()){
				site.anonymous = true;
			}else{
				site.anonymous = false;
			}
			site.setUserName(userNameField.getText());
			site.setPassword(new String(passwordField.getPassword()));
			// Port text that doesn't parse is stored with 21 as the fallback.
			site.setPort(IntParser.parse(portField.getText(), 21));
			// Index -1 means nothing is selected; such a site is stored as protocol 1.
			if(this.protocolCombo.getSelectedIndex() >= 0){
				site.protocol = this.protocolCombo.getSelectedIndex() + 1;
			}else{
				site.protocol = 1;
			}					
			site.comments = commentsArea.getText();
			site.remotePath = remotePathField.getText();
			site.localDir = localPathField.getText();
			site.website = webUrlField.getText();
			// Retry text is trimmed and parsed with -1 as the fallback, the value isChanged
			// expects for an empty field.
			site.retryCount = IntParser.parse(retryCountField.getText().trim(), -1);
			site.retryDelay = IntParser.parse(retryDelaysField.getText().trim(), -1);
			site.uploadCase = uploadCaseCombo.getSelectedIndex();
			site.downloadCase = downloadCaseCombo.getSelectedIndex();
			site.timeZoneHours = ((Integer)this.timeZoneHoursSpinner.getValue()).intValue();
			site.timeZoneMinutes = ((Integer)this.timeZoneMinutesSpinner.getValue()).intValue();
			site.account = accountField.getText();
			site.loginCommands = commandsAfterLoginArea.getText();
			site.secureFileTransfers = secureFileTransfersCheckBox.isSelected();
			site.secureFileList = secureFileListCheckBox.isSelected();
			// The FXP checkbox writes sslFxp, but loadSite and isChanged read it back
			// through isSslFxp().
			site.sslFxp = sslFxpCheckBox.isSelected();
			site.clearCommandChannel = clearCommandChannelCheckBox.isSelected();
			site.privateKeyFile = privateKeyFileField.getText();
			site.setPassphrase(new String(privateKeyPassphraseField.getPassword()));
			// Index 0 is stored as "AUTO", never as the auto-detect entry's translated text.
			if (serverTypeCombo.getSelectedItem() != null && serverTypeCombo.getSelectedIndex() != 0){
				site.serverType = (String)serverTypeCombo.getSelectedItem();
			}else {
				site.serverType = "AUTO";
			}
			// Index 0 stores an empty encoding, meaning the global setting; loadSite maps empty
			// back to index 0.
			if (this.serverEncodingCombo.getSelectedIndex() == 0){
				site.encoding = "";
			}else{
				site.encoding = this.serverEncodingCombo.getSelectedItem().toString();
			}
			// encodingChanged is set only by isChanged. Without an earlier isChanged call, an
			// encoding change saves with no host remembered and no reconnect notice. The flag is
			// cleared here, so later saves don't repeat the notice.
			if (this.encodingChanged){
				CharsetRegistry.getInstance().remember(site.getHostName());
				showReconnectMessage("Server Encoding");
				this.encodingChanged = false;
			}
			
			if (this.eolCombo.getSelectedIndex() >= 0){
				site.eol = eolCombo.getSelectedIndex();
			}else {
				site.eol = 0;
			}
			// Slot 0 clears the proxy name; slot n above 0 takes the name of proxy list entry n -
			// 1. A selection of -1 leaves the stored name as it was.
			if (proxyCombo.getSelectedIndex() == 0){
				site.proxyName = null;
			}else if (proxyCombo.getSelectedIndex() > 0){
				ProxyConfig proxy = (ProxyConfig)FormatSettings.getInstance().proxies.get(proxyCombo.getSelectedIndex() - 1);
				if (proxy != null ){
					site.proxyName = proxy.name;
				}
			}
			if (this.permissionInheritanceCombo.getSelectedIndex() >= 0){
				// Cast to short to fit Site.permissionInheritance.
				site.permissionInheritance = (short)permissionInheritanceCombo.getSelectedIndex();
			}else {
				site.permissionInheritance = 0;
			}			
			site.connectionMode = connectionModeCombo.getSelectedIndex();
			site.transferType = transferModeCombo.getSelectedIndex();
			site.sendAntiIdle = sendAntiIdleCheckBox.isSelected();
			site.cacheDirectories = cacheDirectoriesCheckBox.isSelected();
			site.useSkiplist = useSkiplistCheckBox.isSelected();
			site.substitutePasvIp = substitutePasvIpCheckBox.isSelected();
			site.resolveLinks = resolveLinksCheckBox.isSelected();
			site.asciiMode = dataCompressionCheckBox.isSelected();
			site.sendListAl = sendListCheckBox.isSelected();
			site.useRelativePath = useRelativePathCheckBox.isSelected();
			// The editor text, not the selected index, is parsed, with 0 as the fallback; loadSite
			// shows 0 as the global-setting entry.
			site.maxConnections = IntParser.parse(maxLoginsCombo.getEditor().getItem().toString(), 0);

			// Rewritten only when the last comparison flagged the bookmarks; bookmarksChanged
			// keeps its value after this, unlike encodingChanged.
			List bookmarks = site.getBookmarks();
	        if (this.bookmarksChanged){
	        	bookmarks.clear();
	        	for(int index = 0;index < this.bookmarkList.getModel().getSize(); index++){
	        		bookmarks.add(bookmarkList.getModel().getElementAt(index));
	        	}
	        	BookmarkStore.getInstance().save();
	        }	        

			// Clearing the dialog's flag marks its rules as saved, so isChanged stops reporting
			// them.
			if (this.overwriteRulesDialog != null){
				overwriteRulesDialog.changed = false;
			}
		} catch (Exception e) {
			log.error(e);
		}
	}    
    
    /**
     * Compares a widget text with a stored value, treating null and empty as equal: (null, null),
     * (null, "") and ("", null) all match, while ("a", "a") matches through equals. Every other
     * pair is decided by shown.equals(stored).
     */
    public static boolean sameText(String shown, String stored){
  	  if(shown == null && (stored == null || stored.equals(""))) return true;
  	  if(stored == null && shown.equals("")) return true;  	  
  	  return shown.equals(stored);
    }
    
    /**
     * Sets and returns bookmarksChanged by comparing the list model with the entry's list: a
     * different size is a change; with equal sizes, a change is a model element missing from the
     * list. The test is membership only, so the same entries in a new order count as unchanged.
     */
    public final boolean checkBookmarksChanged(SiteEntry siteEntry){
        this.bookmarksChanged = false;
        List bookmarks = siteEntry.getBookmarks();
        if(bookmarkList.getModel().getSize() == bookmarks.size()){
            for(int i=0;i<bookmarkList.getModel().getSize();i++){
                if(!bookmarks.contains(bookmarkList.getModel().getElementAt(i))){
                    this.bookmarksChanged = true;
                    break;
                }
            }
        }else{
            this.bookmarksChanged = true;
        }
        if (this.bookmarksChanged) return true; 
        return false;
    }
    
    /**
     * Check if any fields changed compared to the site object.
     */
    public final boolean isChanged(Site site){
    	// Checks run in order and return at the first difference, so encodingChanged and
    	// bookmarksChanged are updated only when every earlier check found no difference.
    	if(!sameText(this.siteNameField.getText(), site.getName())) return true;
    	if(!sameText(this.hostField.getText(), site.getHostName())) return true;
    	if(!sameText(this.userNameField.getText(), site.getUserName())) return true;
    	if(!sameText(new String(this.passwordField.getPassword()), site.getPassword())) return true;
        if (this.anonymousCheckBox.isSelected() != site.anonymous) return true;        
    	// The trimmed port text is compared as text with the stored number: "21" and " 21 " match
    	// port 21, while "021" does not.
    	if(!sameText(this.portField.getText().trim(),  String.valueOf(site.getPort()))) return true;
    	if(!sameText(commentsArea.getText(), site.comments)) return true;
    	if(!sameText(remotePathField.getText(), site.remotePath)) return true;
    	if(!sameText(localPathField.getText(), site.localDir)) return true;
    	if(!sameText(webUrlField.getText(), site.website)) return true;
    	// An empty retry field matches only -1, the value saveSite stores for empty text; other
    	// text is compared as digits, so "3" matches 3.
    	if(retryCountField.getText().trim().equals("")){
    		if (site.retryCount != -1) return true;
    	}else{
    		if(!sameText(retryCountField.getText().trim(), String.valueOf(site.retryCount))) return true;
    	}
    	if(retryDelaysField.getText().trim().equals("")){
    		if (site.retryDelay != -1) return true;
    	}else{
    		if(!sameText(retryDelaysField.getText().trim(), String.valueOf(site.retryDelay))) return true;
    	}
    	if(this.uploadCaseCombo.getSelectedIndex() != site.uploadCase) return true;    	
    	if(this.downloadCaseCombo.getSelectedIndex() != site.downloadCase) return true;    	
    	if(((Integer)this.timeZoneHoursSpinner.getValue()).intValue() != site.timeZoneHours) return true;
    	if(((Integer)this.timeZoneMinutesSpinner.getValue()).intValue() != site.timeZoneMinutes) return true;
    	// Index plus 1, the same protocol mapping saveSite uses.
    	if(this.protocolCombo.getSelectedIndex() + 1 != site.protocol) return true;    	
    	if(this.secureFileTransfersCheckBox.isSelected() != site.secureFileTransfers) return true;    	
    	if(this.secureFileListCheckBox.isSelected() != site.secureFileList) return true;    	
    	if(this.sslFxpCheckBox.isSelected() != site.isSslFxp()) return true;    	
    	if(this.clearCommandChannelCheckBox.isSelected() != site.clearCommandChannel) return true;    	
    	if(!sameText(this.privateKeyFileField.getText(), site.privateKeyFile)) return true;    	
    	if(!sameText(new String(this.privateKeyPassphraseField.getPassword()), site.getPassphrase())) return true;
    	
    	// These comparisons do not go through sameText, so a null account, loginCommands or
    	// serverType on the site throws a NullPointerException here and not a "changed" result.
    	if (!this.accountField.getText().equals(site.account)) return true;
    	if (!this.commandsAfterLoginArea.getText().equals(site.loginCommands)) return true;
    	// Index 0 must pair with "AUTO"; any other entry must equal the stored text.
    	if ((this.serverTypeCombo.getSelectedIndex() == 0 && !site.serverType.equals("AUTO")) ||
    			(this.serverTypeCombo.getSelectedIndex() != 0 && this.serverTypeCombo.getSelectedItem() != null && !this.serverTypeCombo.getSelectedItem().equals(site.serverType))){return true;}
    	if (this.connectionModeCombo.getSelectedIndex() != site.connectionMode) return true;
    	if (this.permissionInheritanceCombo.getSelectedIndex() != site.permissionInheritance) return true;
    	// Both branches set encodingChanged before returning true; index 0 pairs with an empty
    	// encoding, any other index with an equal charset name.
    	if (this.serverEncodingCombo.getSelectedIndex() == 0){
    		if (!site.getEncoding().equals("")){
    			this.encodingChanged = true;
    			return true;
    		}
    	}else{
    		if (!this.serverEncodingCombo.getSelectedItem().toString().equals(site.getEncoding())){
    			this.encodingChanged = true;
    			return true;
    		}
    	}
    	if (this.transferModeCombo.getSelectedIndex() != site.transferType) return true;
    	if (this.eolCombo.getSelectedIndex() != site.eol) return true;
    	// Slot 0 matches a null or empty proxy name; slot n above 0 matches proxy list entry n - 1
    	// by name. A slot beyond the list's end is skipped and counts as unchanged.
    	if (this.proxyCombo.getSelectedIndex() == 0){
    		if(site.proxyName != null && !site.proxyName.equals("")){
    			return true;
    		}
    	}else if(proxyCombo.getSelectedIndex() > 0) {
    	    Vector proxies = FormatSettings.getInstance().proxies;
    	    int selected = proxyCombo.getSelectedIndex() -1;
            if(proxies.size() > selected){
                ProxyConfig proxy = (ProxyConfig)proxies.get(selected);
                if(!proxy.name.equals(site.proxyName)){
                    return true;
                }
            }    	    
    	}
    	if (this.sendAntiIdleCheckBox.isSelected() != site.sendAntiIdle) return true;
    	if (this.cacheDirectoriesCheckBox.isSelected() != site.cacheDirectories) return true;
    	if (this.useSkiplistCheckBox.isSelected() != site.useSkiplist) return true;
    	if (this.substitutePasvIpCheckBox.isSelected() != site.substitutePasvIp) return true;
    	if (this.resolveLinksCheckBox.isSelected() != site.resolveLinks) return true;
    	// Parsed the same way saveSite parses it, with fallback 0, so the comparison sees the
    	// count a save would store.
    	if (IntParser.parse(this.maxLoginsCombo.getEditor().getItem().toString(), 0) != (site.maxConnections)) return true;
    	if (this.dataCompressionCheckBox.isSelected() != site.asciiMode) return true;
    	if (this.sendListCheckBox.isSelected() != site.sendListAl) return true;
    	if (this.useRelativePathCheckBox.isSelected() != site.useRelativePath) return true;

        // Same test as checkBookmarksChanged, against the site's own list; the result stays in
        // bookmarksChanged for the next saveSite.
        this.bookmarksChanged = false;
        List bookmarks = site.getBookmarks();
        if(bookmarkList.getModel().getSize() == bookmarks.size()){
            for(int i=0;i<bookmarkList.getModel().getSize();i++){
                if(!bookmarks.contains(bookmarkList.getModel().getElementAt(i))){
                    this.bookmarksChanged = true;
                    break;
                }
            }
        }else{
            this.bookmarksChanged = true;
        }
        if (this.bookmarksChanged) return true;
        
        // An overwrite-rules dialog that reported changes counts as a change until saveSite clears
        // its flag.
        if (this.overwriteRulesDialog != null && overwriteRulesDialog.changed) return true;
    	return false;
    }
    
    /**
     * Showing the site removes the placeholder prompt from CENTER and shows the tabs; hiding it
     * adds the prompt to CENTER and hides the tabs.
     */
    public final void setSiteVisible(boolean visible){
    	if(visible){
    	    remove(placeholderLabel);
    	}else{
    	    add(placeholderLabel, BorderLayout.CENTER);
    	}
    	tabbedPane.setVisible(visible);
    }
    
    /**
     * Index follows the tab order built in initComponents: 0 General through 4 Bookmarks.
     */
    public final void selectTab(int index){
    	tabbedPane.setSelectedIndex(index);
    }
    
    public final boolean isTabsVisible(){
    	return tabbedPane.isVisible();
    }
    
    public final int getSelectedTab(){
    	return tabbedPane.getSelectedIndex();
    }    
    
    /**
     * Widgets below are created in initComponents and read or written by loadSite, saveSite,
     * isChanged and the event handlers.
     */
    private JButton deleteBookmarkButton;
    private JButton editBookmarkButton;
    private JButton newBookmarkButton;
    private JButton browseLocalPathButton;
	private JButton browsePrivateKeyButton;
	private JButton iDiskButton;
    private JButton overwriteRulesButton;
    private JButton clientCertificatesButton;
    private JButton trustedServersButton;
    private JCheckBox anonymousCheckBox;
    private JCheckBox sendAntiIdleCheckBox;
    private JCheckBox cacheDirectoriesCheckBox;
    private JCheckBox sendListCheckBox;
    private JCheckBox resolveLinksCheckBox;
    private JCheckBox clearCommandChannelCheckBox;
    private JCheckBox sslFxpCheckBox;
    private JCheckBox secureFileListCheckBox;
    private JCheckBox secureFileTransfersCheckBox;
    private JCheckBox substitutePasvIpCheckBox;
    private JCheckBox useRelativePathCheckBox;
    private JCheckBox useSkiplistCheckBox;
    private JCheckBox dataCompressionCheckBox;
    private JComboBox connectionModeCombo;
    private JComboBox downloadCaseCombo;
    private JComboBox maxLoginsCombo;
    private JComboBox permissionInheritanceCombo;
    private JComboBox protocolCombo;
    private JComboBox proxyCombo;
    private JComboBox serverEncodingCombo;
	private JComboBox eolCombo;
    private JComboBox serverTypeCombo;
    private JComboBox transferModeCombo;
    private JComboBox uploadCaseCombo;
    private JLabel accountLabel;
    private JLabel timeZoneLabel;
    private JLabel commentsLabel;
    private JLabel connectionModeLabel;
    private JLabel commandsAfterLoginLabel;
    private JLabel downloadLabel;
    private JLabel hostLabel;
    private JLabel hoursLabel;
    private JLabel siteNameLabel;
    private JLabel localPathLabel;
    private JLabel maxLoginsLabel;
    private JLabel minutesLabel;
    private JLabel passwordLabel;
    private JLabel permissionLabel;
    private JLabel portLabel;
    private JLabel protocolLabel;
    private JLabel proxyLabel;
    private JLabel remotePathLabel;
    private JLabel retryCountLabel;
    private JLabel retryDelaysLabel;
    private JLabel privateKeyPassphraseLabel;
    private JLabel privateKeyLabel;
    private JLabel serverEncodingLabel;
    private JLabel eolLabel;	
    private JLabel serverTypeLabel;
    private JLabel transferModeLabel;
    private JLabel uploadLabel;
    private JLabel userNameLabel;
    private JLabel webUrlLabel;
    private JList bookmarkList;
    private JScrollPane bookmarkScrollPane;
    private JPanel actionsTabPanel;
    private JPanel actionsContentPanel;
    private JPanel bookmarksTabPanel;
    private JPanel bookmarkButtonPanel;
    private JPanel transferOptionsPanel;
    private JPanel caseConversionPanel;
    private JPanel generalTabPanel;
    private JPanel generalFormPanel;
    private JPanel optionsTabPanel;
    private JPanel optionsContentPanel;
    private JPanel serverOptionsPanel;
    private JPanel transferFlagsPanel;
    private JPanel overwriteButtonPanel;
    private JPanel protocolOptionsPanel;
    private JPanel retryOptionsPanel;
    private JPanel ftpsOptionsPanel;
    private JPanel sftpOptionsPanel;
    private JPanel securityTabPanel;
    private JPanel timeZonePanel;
    private JPasswordField privateKeyPassphraseField;
    private JScrollPane commentsScrollPane;
    private JScrollPane commandsScrollPane;
    private JSpinner timeZoneHoursSpinner;
    private JSpinner timeZoneMinutesSpinner;
    private JTabbedPane tabbedPane;
    private JTextArea commentsArea;
    private JTextArea commandsAfterLoginArea;
    private JTextField accountField;
    private JTextField hostField;
    private JTextField localPathField;
    private JPasswordField passwordField;
    private JTextField portField;
    private JTextField remotePathField;
    private JTextField retryCountField;
    private JTextField retryDelaysField;
    private JTextField privateKeyFileField;
    private JTextField siteNameField;
    private JTextField userNameField;
    private JTextField webUrlField;
    /**
     * Created with the field rather than in initComponents, and shown only through
     * setSiteVisible(false); the leading spaces indent the prompt.
     */
    public JLabel placeholderLabel = new JLabel("  " + StringUtil.tran("Please choose a site") + " \"" + StringUtil.tran("New Site") + "\" " + StringUtil.tran("button"));
    

    /**
     * Static forwarders called by the anonymous listeners in initComponents; each passes the panel
     * to its private handler, and only the host key handler uses the event, for its key char.
     */
    public static void dispatchHostKeyReleased(SiteSettingsPanel siteSettingsPanel, KeyEvent keyEvent) {
        siteSettingsPanel.hostKeyReleased(keyEvent);
    }

    /**
     * The event is unused; both the user and password fields route here.
     */
    public static void dispatchUserKeyReleased(SiteSettingsPanel siteSettingsPanel, KeyEvent keyEvent) {
        siteSettingsPanel.updateAnonymous();
    }

    public static void dispatchBrowseLocalPath(SiteSettingsPanel siteSettingsPanel, ActionEvent actionEvent) {
        siteSettingsPanel.browseLocalPath();
    }

    public static void dispatchProtocolChanged(SiteSettingsPanel siteSettingsPanel, ActionEvent actionEvent) {
        siteSettingsPanel.protocolChanged();
    }

    public static void dispatchIDiskAction(SiteSettingsPanel siteSettingsPanel, ActionEvent actionEvent) {
        siteSettingsPanel.createIDiskSite();
    }

    public static void dispatchOverwriteRules(SiteSettingsPanel siteSettingsPanel, ActionEvent actionEvent) {
        siteSettingsPanel.showOverwriteRules();
    }

    public static void dispatchBrowsePrivateKey(SiteSettingsPanel siteSettingsPanel, ActionEvent actionEvent) {
        siteSettingsPanel.browsePrivateKey();
    }

    public static void dispatchDataCompression(SiteSettingsPanel siteSettingsPanel, ActionEvent actionEvent) {
        siteSettingsPanel.dataCompressionChanged();
    }

    public static void dispatchNewBookmark(SiteSettingsPanel siteSettingsPanel, ActionEvent actionEvent) {
        siteSettingsPanel.newBookmark();
    }

    public static void dispatchEditBookmark(SiteSettingsPanel siteSettingsPanel, ActionEvent actionEvent) {
        siteSettingsPanel.editBookmark();
    }

    public static void dispatchDeleteBookmark(SiteSettingsPanel siteSettingsPanel, ActionEvent actionEvent) {
        siteSettingsPanel.deleteBookmark();
    }

}
