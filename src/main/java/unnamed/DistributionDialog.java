/*
 * Shows a modal Swing form that either creates a CloudFront distribution for a bucket or edits an
 * existing one, depending on mode. The constructor stores its inputs, then initComponents builds
 * every component before populateFields fills them from the distribution or with defaults. In edit
 * mode of a download distribution, a background thread fetches the current logging setting and
 * only then shows the logging panel and enables OK. OK calls submit, which starts a worker thread
 * that shows a ProgressDialog, calls CloudFrontClient to create or update, then changes the parent
 * window's distributions and disposes the form. Anonymous listeners and threads reach private
 * state through the static handlers and getters at the end.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import resources.bundle.StringUtil;

public final class DistributionDialog extends JDialog 
{
    // 1 = new distribution, 2 = edit distribution
    private int          mode       = 1;
    /**
     * Backs aliasList and is the only store of CNAME aliases: it is filled from
     * distribution.aliases when editing, changed by the + and - buttons, and copied to an array by
     * getAliases for the create or update call.
     */
    private DefaultListModel aliasModel = new DefaultListModel();
    
    /**
     * Read only on mode 2 paths (the edit branch of populateFields, the logging lookup and the
     * update branch of submit); the mode 1 paths never touch it.
     */
    private Distribution distribution = null;
    /**
     * Each worker thread passes bucket and session to CloudFrontClient.create; when creating, the
     * bucket's name also becomes the origin sent to the service.
     */
    private BucketInfo   bucket       = null;
    private Session      session      = null;
    /**
     * Its distributions collection receives the new or replacing entry after a successful create
     * or update.
     */
    private MainWindow   parent       = null;
    private LoggingPanel logPanel     = null;
    /**
     * Fills the origin box and is handed to LoggingPanel; populateFields reads its length, so it
     * must be non-null.
     */
    private String[]     buckets      = null;
    /**
     * Only displayed: the origin box is disabled after selecting it, and the create call takes its
     * origin from bucket instead.
     */
    private String       defaultOrigin = null;   
    
    public DistributionDialog(MainWindow parentWindow,
                       		  int mode,
                       		  Distribution distribution,
                       		  BucketInfo bucket,
                              Session session,
                       		  String[] buckets, 
                       		  String defaultOrigin) {
    	// The third argument makes the dialog modal, so setVisible(true) blocks the caller until
    	// the dialog is disposed.
    	super(parentWindow,StringUtil.tran("Distribution"),true);
        parent          = parentWindow;
        this.mode       = mode;
        this.distribution = distribution;
        this.bucket     = bucket;
        this.session    = session;
        this.buckets    = buckets;
        this.defaultOrigin = defaultOrigin;
        
        // populateFields uses components and the origin box that initComponents creates, so these
        // two calls must stay in this order.
        initComponents();
        populateFields();

        // Runs after the pack inside initComponents, so this fixed 550 by 500 size replaces the
        // packed size.
        setSize(550,500);
    }
   
    private void populateFields() {
    	// logPanel is built here rather than in initComponents; toggleLogging and submit read it,
    	// which is safe because the constructor finishes before the dialog can be shown.
    	logPanel = new LoggingPanel(StringUtil.tran("Enable CloudFront Access Logging"),buckets,defaultOrigin);
    	
    	for(int i = 0; i < buckets.length; i++) {
    		originBox.addItem(buckets[i]);
    	}
    	
    	// Because the box is editable, defaultOrigin is shown even when it is not one of the
    	// buckets; an uneditable box would ignore such a value.
    	originBox.setSelectedItem(defaultOrigin);
    	
    	originBox.setEnabled(false);
    	
    	if(mode == 2) {
    		// Starts with no logging; a streaming distribution keeps this, and a download one gets
    		// the fetched value later.
    		logPanel.setLogging(null);
    		
    		if(distribution.isStreaming()) {
    			streamingRadio.setSelected(true);
    		}
    		else {
    			streamingRadio.setSelected(false);
    			// The logging panel and OK wait for the logging status, so neither an edit made
    			// before it comes nor OK can drop the logging the distribution has.
    			logPanel.setVisible(false);
    			// Re-enabled only by the invokeLater below after a non-null lookup result, so if
    			// the client cannot be created, the lookup throws or it returns null, the user can
    			// only cancel.
    			okButton.setEnabled(false);
    			// get the logging status
    			new Thread() {
    				public final void run() {
                    		// A fresh client per thread; when create returns null the lookup is
                    		// skipped silently and the panel stays hidden.
                    		CloudFrontClient client = 
    						CloudFrontClient.create(getBucket(DistributionDialog.this),getSession(DistributionDialog.this));
    				
    						if((client != null) && (getDistribution(DistributionDialog.this) != null)) {
    							try {
    								// If the lookup fails with an IOException or
    								// CloudFrontException, the message log tells it, and the panel
    								// and OK stay as set above.
    								DistributionSummary dist = client.getDistributionInfo(getDistribution(DistributionDialog.this).id);
    						
    								// A null summary changes nothing, which leaves OK disabled.
    								if(dist != null) {
    									// Swing components must be changed on the event dispatch
    									// thread, while this code runs on the worker thread, so
    									// the update is queued there.
    									SwingUtilities.invokeLater(() -> {
    										getLogPanel(DistributionDialog.this).setLogging(dist.logging);
    										getLogPanel(DistributionDialog.this).setVisible(true);
    										okButton.setEnabled(true);
    									});
    								}
    							}
    							catch(IOException e) {
    								// The dialog's title heads the error entry in the shared
    								// message log.
    								Session.messages().error(getTitle(), e);
    							}
    							catch(CloudFrontException e) {
    								Session.messages().error(getTitle(), e);
    							}
    							finally {
    								// Runs after success or either caught exception; client is
    								// known non-null inside this branch.
    								client.close();
    							}
    						}
    					}
    			}
    			.start();
    		}
    		
    		// the delivery method can't be changed when editing
    		streamingRadio.setEnabled(false);
    		downloadRadio.setEnabled(false);
    		
    		// Assumed non-null; an empty array simply leaves the alias list empty.
    		String[] aliases = distribution.aliases;
    		
    		for(int i = 0; i < aliases.length; i++) {
    			aliasModel.addElement(aliases[i]);
    		}
    		
    		// Overrides the selected default that initComponents gives enabledBox.
    		enabledBox.setSelected(distribution.enabled);
    		
    		// A null comment leaves the field empty rather than showing text.
    		if(distribution.comment != null) {
    			commentField.setText(distribution.comment);
    		}
    		
    		// Both fields are read-only and show the values the distribution carries.
    		domainField.setText(distribution.domainName);
    		statusField.setText(distribution.status);
    	}
    	else if(mode == 1) {
    		// set default comment
    		domainLabel.setVisible(false);
    		// A distribution being created has no domain name or status yet, so both rows and
    		// their labels are hidden.
    		domainField.setVisible(false);
    		statusLabel.setVisible(false);
    		statusField.setVisible(false);
  
    		// A new distribution starts with no logging set in the panel.
    		logPanel.setLogging(null);
    		
    		// The default comment is the current time formatted with the application's shared date
    		// format.
    		String dateStr = FormatSettings.getInstance().getDateFormat()
    		           .format(new Date(System.currentTimeMillis()));
    		
    		commentField.setText(dateStr);
    	}

    	// add the logging panel to the form
    	logsPanel.add(logPanel,BorderLayout.CENTER);
    	
    	// hide logging if streaming delivery method was selected
    	if(streamingRadio.isSelected()) {
    		// Logging applies only to download delivery. The radio listeners keep this visibility
    		// in step when the user switches method.
    		logPanel.setVisible(false);
    	}
    }

    /** Builds the form's components and layout. */
    private void initComponents() {
        // Every component is created first; each is then configured and added with its own
        // GridBagConstraints, and the row it lands in comes from gridy, not from the order of
        // adding.
        deliveryGroup = new ButtonGroup();
        generalPanel = new JPanel();
        domainLabel = new JLabel();
        domainField = new JTextField();
        statusLabel = new JLabel();
        statusField = new JTextField();
        commentsLabel = new JLabel();
        commentField = new JTextField();
        enabledBox = new JCheckBox();
        cnameLabel = new JLabel();
        aliasField = new JTextField();
        addButton = new JButton();
        removeButton = new JButton();
        aliasScroll = new JScrollPane();
        aliasList = new JList();
        streamingRadio = new JRadioButton();
        downloadRadio = new JRadioButton();
        deliveryLabel = new JLabel();
        originLabel = new JLabel();
        originBox = new JComboBox();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        logsPanel = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Labels come straight from this bundle, and getString throws MissingResourceException for
        // an absent key, so each key used below must exist in it.
        ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
        generalPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("General")));
        generalPanel.setLayout(new GridBagLayout());

        domainLabel.setText(bundle.getString("Domain_Name"));
        // Rows in generalPanel: delivery method is row 1, origin row 2, domain and status row 3,
        // comments row 4, the CNAME field with its + and - buttons row 5, and the alias list row
        // 6.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(domainLabel, gridBagConstraints1);

        // Read-only because it shows the domain name the service assigned.
        domainField.setEditable(false);
        domainField.setPreferredSize(new java.awt.Dimension(150, 22));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 3;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(domainField, gridBagConstraints2);

        statusLabel.setText(bundle.getString("Status"));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(statusLabel, gridBagConstraints3);

        statusField.setEditable(false);
        statusField.setPreferredSize(new java.awt.Dimension(150, 22));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 3;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(statusField, gridBagConstraints4);

        commentsLabel.setText(bundle.getString("Comments"));
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 4;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints5.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(commentsLabel, gridBagConstraints5);

        // HORIZONTAL fill stretches the field over the four columns it spans, so this narrow width
        // hint does not decide its shown width.
        commentField.setPreferredSize(new java.awt.Dimension(11, 22));
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 4;
        gridBagConstraints6.gridwidth = 4;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(commentField, gridBagConstraints6);

        // New distributions default to enabled; edit mode replaces this with distribution.enabled.
        enabledBox.setSelected(true);
        enabledBox.setText(bundle.getString("Enable_Amazon_CloudFront_Distribution"));
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridwidth = 5;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.insets = new Insets(9, 3, 9, 3);
        generalPanel.add(enabledBox, gridBagConstraints7);

        cnameLabel.setText("CNAME");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 5;
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints8.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(cnameLabel, gridBagConstraints8);

        aliasField.setPreferredSize(new java.awt.Dimension(150, 22));
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 5;
        gridBagConstraints9.gridwidth = 2;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(aliasField, gridBagConstraints9);

        addButton.setText("+");
        // Each click appends the trimmed text of aliasField; see addAlias for what is skipped.
        addButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
               DistributionDialog.handleAdd(DistributionDialog.this,evt);
            }
        });

        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 3;
        gridBagConstraints10.gridy = 5;
        gridBagConstraints10.insets = new Insets(3, 0, 3, 0);
        generalPanel.add(addButton, gridBagConstraints10);

        removeButton.setText("-");
        removeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                DistributionDialog.handleRemove(DistributionDialog.this,evt);
            }
        });

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 4;
        gridBagConstraints11.gridy = 5;
        gridBagConstraints11.insets = new Insets(3, 0, 3, 0);
        generalPanel.add(removeButton, gridBagConstraints11);

        aliasList.setModel(aliasModel);
        // With single selection, removeAlias deals with one selected index at a time.
        aliasList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        aliasList.setVisibleRowCount(4);
        aliasScroll.setViewportView(aliasList);

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 6;
        gridBagConstraints12.gridwidth = 4;
        gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(aliasScroll, gridBagConstraints12);

        // The group makes the two radios exclusive, so exactly one delivery method is selected
        // once downloadRadio is preselected below.
        deliveryGroup.add(streamingRadio);
        streamingRadio.setText(bundle.getString("Streaming"));
        // Both radios send their clicks to the same handler, which reads the selection state
        // rather than the event.
        streamingRadio.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            	DistributionDialog.handleDeliveryMethod(DistributionDialog.this,evt);
            }
        });

        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 1;
        gridBagConstraints13.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(streamingRadio, gridBagConstraints13);

        deliveryGroup.add(downloadRadio);
        // Download is the default, so a new form starts with the logging panel visible.
        downloadRadio.setSelected(true);
        downloadRadio.setText(bundle.getString("Download"));
        downloadRadio.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            	DistributionDialog.handleDeliveryMethod(DistributionDialog.this,evt);
            }
        });
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 2;
        gridBagConstraints14.gridy = 1;
        gridBagConstraints14.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(downloadRadio, gridBagConstraints14);

        deliveryLabel.setText(bundle.getString("Delivery_Method"));
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 1;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints15.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(deliveryLabel, gridBagConstraints15);

        originLabel.setText(bundle.getString("Origin"));
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 2;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints16.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(originLabel, gridBagConstraints16);

        // Editable so that setSelectedItem can show an origin that is not in the list;
        // populateFields disables the box afterwards.
        originBox.setEditable(true);
        originBox.setMaximumSize(new java.awt.Dimension(300, 28));
        originBox.setPreferredSize(new java.awt.Dimension(300, 22));
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 2;
        gridBagConstraints17.gridwidth = 4;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.insets = new Insets(3, 3, 3, 3);
        generalPanel.add(originBox, gridBagConstraints17);

        // generalPanel sits at the top and the buttons at the bottom, so the logs panel in the
        // center takes the remaining height of the fixed size.
        getContentPane().add(generalPanel, java.awt.BorderLayout.NORTH);

        okButton.setText(bundle.getString("ok"));
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                DistributionDialog.handleOk(DistributionDialog.this,evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText(bundle.getString("cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                DistributionDialog.handleCancel(DistributionDialog.this,evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        logsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Logs")));
        logsPanel.setLayout(new java.awt.BorderLayout());

        getContentPane().add(logsPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * The cast holds because only Strings enter aliasModel, from addAlias or distribution.aliases;
     * an empty model gives a zero-length array.
     */
    private String[] getAliases() {
    	String[] result = new String[aliasModel.size()];
    	
    	for(int i = 0; i < aliasModel.size(); i++) {
    		result[i] = (String)aliasModel.get(i);
    	}
    	
    	return result;
    }
    /**
     * Returns at once; the network call runs on a new thread so the event thread stays free to
     * paint the progress dialog.
     */
    private void submit() {
    	if(mode == 2) {
    		new Thread() {
    			public final void run() {
    				ProgressDialog pd = new ProgressDialog(DistributionDialog.this,StringUtil.tran("Update Distribution"),StringUtil.tran("Update"));
    				pd.setButtonsEnabled(false,true);
    				DialogLocator.center(pd);
    				pd.setVisible(true);
    			
    				CloudFrontClient client = 
    				CloudFrontClient.create(getBucket(DistributionDialog.this),getSession(DistributionDialog.this));
    		
    				if(client != null) {
    					// The client reports progress to pd through this listener until the
    					// finally block clears it.
    					client.setListener(pd);
    					// Builds the entry that will replace the old one in the parent window: id,
    					// domain name and origin come from the edited distribution, status is
    					// "inProgress" with the current time, and aliases, trimmed comment and
    					// enabled flag come from the form.
    					Distribution dist = new Distribution((getDistribution(DistributionDialog.this).id),
    					                                     "inProgress",
    					   				    	             new Date(System.currentTimeMillis()),
    					   				    	             getDistribution(DistributionDialog.this).domainName,
    					   				    	             getDistribution(DistributionDialog.this).origin,
    					   				    	             getAliases(DistributionDialog.this),
    					   				    	             getCommentField(DistributionDialog.this).getText().trim(),
    					   				    	             getEnabledBox(DistributionDialog.this).isSelected());
        			
   					
   				 		try {
   				 			Credentials logging = null;
   				 			
   				 			// Logging is sent only for download delivery; with streaming selected
   				 			// the update receives null.
   				 			if(getStreamingRadio(DistributionDialog.this).isSelected() == false) {
   				 				logging = getLogPanel(DistributionDialog.this).getLogging();
   				 			}
   				 			
   							// The original distribution is passed alongside the new values, so the
   							// call can identify what to update.
   							client.updateDistribution(getStreamingRadio(DistributionDialog.this).isSelected(),                  // delivery mode
   								    dist.enabled,           // enabled 
   								    getDistribution(DistributionDialog.this),
   								    dist.aliases,           // aliases
   								    dist.comment,
   								    logging);
        			
   							// Reached only when the update returns without throwing, so the
   							// parent's list is unchanged after a failure.
   							getParentWindow(DistributionDialog.this).distributions.replace(getDistribution(DistributionDialog.this),dist);
        			
   							pd.stopProgress();
   							pd.closeDialog();
        			
   							// The form closes only on success; after an error it stays open and OK
   							// can be pressed again.
   							dispose();
   				 		}
   				 		catch(IOException e) {
   				 			// On failure the error text appears in pd, its progress stops and its
   				 			// buttons are enabled again.
   				 			pd.setMessage(StringUtil.tran("Error") + ": " + e.getMessage());
   				 			pd.stopProgress();
   				 			pd.setButtonsEnabled(true,true);
   				 		}
   				 		catch(CloudFrontException e) {
   				 			pd.setMessage(StringUtil.tran("Error") + ": " + e.getMessage());
    	    			pd.stopProgress();
    	    			
    	    			pd.setButtonsEnabled(true,true);
    	    		}
    	    		catch(RuntimeException e) {
    	    			// In this branch an unchecked exception is reported in the same way as the
    	    			// checked failures.
    	    			pd.setMessage(StringUtil.tran("Error") + ": " + e.getMessage());
    	    			pd.stopProgress();
    	    			
    	    			pd.setButtonsEnabled(true,true);
    	    		}
    	    		finally {
    	    			// Runs on every path after the client exists, clearing the listener and
    	    			// releasing the client.
    	    			client.setListener(null);
    	    			client.close();
    	    		}
    			}
    		}
    	}
    	.start();
    		
    	}
    	else if(mode == 1) {
    		new Thread() {
    			public final void run() {
    				ProgressDialog pd = new ProgressDialog(DistributionDialog.this,StringUtil.tran("New Distribution"),StringUtil.tran("New"));
    				pd.setButtonsEnabled(false,true);
    				DialogLocator.center(pd);
    				pd.setVisible(true);
    			
    				CloudFrontClient client = 
    				CloudFrontClient.create(getBucket(DistributionDialog.this),getSession(DistributionDialog.this));
    		
    				if(client != null) {
    					client.setListener(pd);
    					try {
        					Distribution dist = null;
        			
        					// The origin for a new distribution is derived from the bucket's name
        					// through HostNames; the origin box is never read.
        					String bucketName = HostNames.getBucketName(getBucket(DistributionDialog.this).getName());
        			
        					// Here logging is read from the panel whatever delivery method is
        					// selected; a hidden panel still returns its value.
        					Credentials logging = getLogPanel(DistributionDialog.this).getLogging();
        			
        					dist = client.createDistribution(getStreamingRadio(DistributionDialog.this).isSelected(),      // delivery mode
        	      		                    getEnabledBox(DistributionDialog.this).isSelected(),          // enabled 
        	      		                    bucketName,                            // bucket
        	      		                    getAliases(DistributionDialog.this),
        	      		                    getCommentField(DistributionDialog.this).getText().trim(),
        	      		                    logging);
        			
        					// The entry added to the parent's list is the one the service call
        					// returned, not a locally built copy.
        					getParentWindow(DistributionDialog.this).distributions.add(dist);
        			
        					pd.stopProgress();
        					pd.closeDialog();
        			
        					dispose();
    				}
    				catch(IOException e) {
    					pd.setMessage(StringUtil.tran("Error") + ": " + e.getMessage());
    	    			pd.stopProgress();
    	    			
    	    			pd.setButtonsEnabled(true,true);
    				}
    				catch(CloudFrontException e) {
    					pd.setMessage(StringUtil.tran("Error") + ": " + e.getMessage());
    	    			pd.stopProgress();
    	    			
    	    			pd.setButtonsEnabled(true,true);
    				}
    				finally {
    					client.setListener(null);
    	    			client.close();
    				}
    			}
    		}
    	}
    	.start();
    	}
    }
    
    /**
     * Blank or whitespace-only text is ignored; duplicates are not checked, and the field keeps
     * its text after adding.
     */
    private void addAlias() {
    	String alias = aliasField.getText().trim();
    	
    	if(alias.equals("") == false) {
    		aliasModel.addElement(alias);
    	}
    }
    
    private void removeAlias() {
    	// getSelectedIndex returns -1 when nothing is selected, which the check below turns into a
    	// no-op.
    	int index = aliasList.getSelectedIndex();
    	
    	if(index >= 0) {
    		aliasModel.remove(index);
    	}
    }
    
    private void close() {
    	// Disposes without submitting; a lookup or submit thread that has already started runs on.
    	dispose();
    }
    
    private void toggleLogging() {
    	// This is called on every click of the streaming or the download radio.
    	if(streamingRadio.isSelected() == true) {
    		// Only visibility changes; the panel keeps its logging value, so switching back to
    		// download shows the same setting.
    		logPanel.setVisible(false);
    	}
    	else {
    		logPanel.setVisible(true);
    	}
    }
    
    /**
     * Every component field is assigned in initComponents and used after it has run.
     */
    private javax.swing.JButton    addButton;
    private javax.swing.JTextField aliasField;
    private javax.swing.JList      aliasList;
    private javax.swing.JScrollPane aliasScroll;
    private javax.swing.JButton    cancelButton;
    private javax.swing.JLabel     cnameLabel;
    private javax.swing.JTextField commentField;
    private javax.swing.JLabel     commentsLabel;
    private javax.swing.JPanel     buttonPanel;
    private javax.swing.JLabel     deliveryLabel;
    private javax.swing.ButtonGroup deliveryGroup;
    private javax.swing.JLabel     domainLabel;
    private javax.swing.JTextField domainField;
    private javax.swing.JRadioButton downloadRadio;
    private javax.swing.JCheckBox  enabledBox;
    private javax.swing.JPanel     generalPanel;
    private javax.swing.JLabel     originLabel;
    private javax.swing.JButton    okButton;
    private javax.swing.JComboBox  originBox;
    private javax.swing.JPanel     logsPanel;
    private javax.swing.JButton    removeButton;
    private javax.swing.JRadioButton streamingRadio;
    private javax.swing.JLabel     statusLabel;
    private javax.swing.JTextField statusField;

   /**
    * The static handlers and getters below give the anonymous listeners and threads access to
    * private members through the dialog instance passed in.
    */
   public static void handleAdd(DistributionDialog dialog,ActionEvent evt) {
	  // evt is unused by this and every handler below; each only forwards to the private method.
	  dialog.addAlias();
   }
  
   public static void handleRemove(DistributionDialog dialog,ActionEvent evt) {
	  dialog.removeAlias();
   }
   
   public static void handleDeliveryMethod(DistributionDialog dialog,ActionEvent evt) {
	  // Wired to both delivery radios, so it runs on each click of either one.
	  dialog.toggleLogging();
   }

   public static void handleOk(DistributionDialog dialog,ActionEvent evt) {
	  // Starts the create or update thread for the current mode and returns.
	  dialog.submit();
   }

   public static void handleCancel(DistributionDialog dialog,ActionEvent evt) {
	  // Closes the form without contacting the service.
	  dialog.close();
   }
   
   public static BucketInfo getBucket(DistributionDialog dialog) {
	   // The getters return the live references held by the dialog, which the worker threads read
	   // while they run.
	   return dialog.bucket;
   }
   
   public static Session getSession(DistributionDialog dialog) {
	   return dialog.session;
   }
  
   public static Distribution getDistribution(DistributionDialog dialog) {
	   return dialog.distribution;
   }
   
   public static LoggingPanel getLogPanel(DistributionDialog dialog) {
	   return dialog.logPanel;
   }
   
   public static String[] getAliases(DistributionDialog dialog) { 
	   // Builds a new array from aliasModel on each call.
	   return dialog.getAliases();
   }
   
   public static JTextField getCommentField(DistributionDialog dialog) {
	   return dialog.commentField;
   }
   
   public static JCheckBox getEnabledBox(DistributionDialog dialog) {
	   return dialog.enabledBox;
   }
   
   public static JRadioButton getStreamingRadio(DistributionDialog dialog) {
	   return dialog.streamingRadio;
   }
   
   public static MainWindow getParentWindow(DistributionDialog dialog) {
	   // The worker threads change this window's distributions collection through the reference
	   // returned here.
	   return dialog.parent;
   }
}
