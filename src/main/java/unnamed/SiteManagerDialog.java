/*
 * Builds a modal dialog whose list model starts with one Site for each SiteRecord in the
 * BookmarkStore, in the records' order, while a SiteSettingsPanel edits the selected site. Every
 * selection change goes through choose, which keeps the chosen site in current. New Site, Save and
 * Delete keep the store's records in step with the list by matching ids, and each of them writes
 * the store at once. Close, Connect and the window's close button all pass through close.
 * editBookmarks opens the dialog locked on a single site, and closing it then keeps that site's
 * bookmarks.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import resources.bundle.StringUtil;

/**
 * The Site Manager: the saved sites in a list beside the settings of the chosen one. Choosing
 * another site or closing asks to save a changed site first.
 */
public class SiteManagerDialog extends JDialog
{
    public final SiteSettingsPanel panel;

    public final JList siteList;

    private final DefaultListModel sites = new DefaultListModel();

    /**
     * The site whose settings the panel shows; null when none is chosen.
     */
    private Site current = null;

    /**
     * Opened by editBookmarks: closing keeps the bookmarks without asking.
     */
    private boolean bookmarksOnly = false;

    public SiteManagerDialog(JFrame owner)
    {
        super(owner, StringUtil.tran("Site Manager"), true); //NOI18N
        panel = new SiteSettingsPanel(owner);

        for (Object record : BookmarkStore.getInstance().records)
            sites.addElement(Site.fromRecord((SiteRecord) record));

        siteList = new JList(sites);
        siteList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        siteList.setCellRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus)
            {
                // a new site has no name until the host is typed
                String name = ((Site) value).getName();
                return super.getListCellRendererComponent(list, name == null || name.isEmpty() ? StringUtil.tran("New Site") : name,
                    index, selected, focus);
            }
        });
        // The adjusting filter means choose runs once for each finished selection change, not at
        // every step of a mouse drag.
        siteList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting())
                choose((Site) siteList.getSelectedValue());
        });
        JScrollPane listPane = new JScrollPane(siteList);
        // A preferred height of 0 leaves the height to BorderLayout, so only the width of 180
        // pixels matters.
        listPane.setPreferredSize(new Dimension(180, 0));

        JPanel buttons = new JPanel();
        addButton(buttons, "New Site", e -> newSite()); //NOI18N
        addButton(buttons, "Delete", e -> deleteSite()); //NOI18N
        addButton(buttons, "Save", e -> { //NOI18N
            if (current != null)
                save(current);
        });
        addButton(buttons, "Connect", e -> connect()); //NOI18N
        addButton(buttons, "Close", e -> close()); //NOI18N

        getContentPane().add(listPane, BorderLayout.WEST);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // The close button does not dispose the dialog directly; the listener below routes it
        // through close, so a changed site is offered for saving first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        });
        // sized with the tabs showing, which the placeholder then replaces
        pack();
        panel.setSiteVisible(false);
        DialogLocator.center(owner, this);
    }

    private static void addButton(JPanel buttons, String key, ActionListener listener)
    {
        JButton button = new JButton(StringUtil.tran(key));
        button.addActionListener(listener);
        buttons.add(button);
    }

    private void choose(Site site)
    {
        // askToSave reads current, so it must run before current is reassigned; selecting the same
        // site again asks nothing.
        if (site != current)
            askToSave();

        current = site;
        if (site != null)
            panel.loadSite(site);
        // With no site chosen, the panel shows its placeholder in place of the settings.
        panel.setSiteVisible(site != null);
        // The visibility swap changes the layout, so the panel must be laid out and painted again.
        panel.revalidate();
        panel.repaint();
    }

    private void askToSave()
    {
        // The prompt appears only when the form differs from the site; answering No leaves the
        // site as it was last saved.
        if (current != null && panel.isChanged(current)
            && JOptionPane.showConfirmDialog(this, StringUtil.tran("Save the changes of the site?"), StringUtil.tran("Site Manager"), //NOI18N
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            save(current);
    }

    /**
     * Writes the form into the site and the site into the store, which is saved.
     */
    public final void save(Site site)
    {
        BookmarkStore store = BookmarkStore.getInstance();
        SiteRecord record = recordOf(site);

        // No record with this id exists yet, as on the first save of a new site, so one is added
        // to the store.
        if (record == null)
        {
            record = new SiteRecord();
            store.records.add(record);
        }

        // saveSite writes the bookmarks only when this check found them changed
        panel.checkBookmarksChanged(site);
        // Data moves from form to site, then from site to record, and only then is the store
        // written to disk.
        panel.saveSite(site);
        site.saveTo(record, true);
        store.save();
        // Repainting lets the renderer show a name that may have just changed.
        siteList.repaint();
    }

    static SiteRecord recordOf(SiteBase site)
    {
        for (Object record : BookmarkStore.getInstance().records)
        {
            if (((SiteRecord) record).getId().equals(site.getId()))
                return (SiteRecord) record;
        }
        return null;
    }

    private void newSite()
    {
        // The new site is selected before it is saved, so choose first offers to save the previous
        // site and then loads the new one into the panel.
        Site site = Site.newSite();
        sites.addElement(site);
        siteList.setSelectedValue(site, true);
        // Saving at once gives the site a record, so later saves and deletes find it through
        // recordOf.
        save(site);
        panel.focusHost();
    }

    private void deleteSite()
    {
        // Nothing happens when no site is chosen or the user does not answer Yes.
        if (current == null || JOptionPane.showConfirmDialog(this, StringUtil.tran("Delete the site?"), StringUtil.tran("Site Manager"), //NOI18N
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        // The record leaves the store, and the store is written, before the site leaves the list.
        BookmarkStore.getInstance().records.remove(recordOf(current));
        BookmarkStore.getInstance().save();
        Site site = current;
        // current is cleared before the removal, so any selection event the removal fires finds no
        // current site and askToSave has nothing to prompt for.
        current = null;
        sites.removeElement(site);
    }

    private void close()
    {
        // In bookmarks mode only the bookmarks are kept, with no prompt; otherwise a changed site
        // is offered for saving.
        if (bookmarksOnly)
            panel.saveBookmarks(current);
        else
            askToSave();
        dispose();
    }

    /**
     * Connects the selected remote tab to the chosen site, as its entry in the Sites menu does.
     */
    private void connect()
    {
        Site site = current;

        // close runs first, so a changed site is offered for saving before the connection uses it.
        close();
        if (site != null)
            new SiteEntryAction(MainController.getInstance().windowManager.localSession, site).actionPerformed(null);
    }

    /**
     * Shows the site's bookmarks alone; they are kept when the dialog closes.
     */
    public void editBookmarks(SiteBase site)
    {
        // Selecting the site fires choose, which sets current and loads the site; if several ids
        // match, the last one wins, and with no match current stays as it was.
        for (int i = 0; i < sites.size(); i++)
        {
            if (((Site) sites.get(i)).getId().equals(site.getId()))
                siteList.setSelectedIndex(i);
        }

        // The list is locked so the user cannot switch to another site while editing bookmarks.
        siteList.setEnabled(false);
        bookmarksOnly = true;
        // This relies on current having been set by the selection above.
        panel.showBookmarks(current);
        // Because the dialog is modal, this call blocks until close disposes it.
        setVisible(true);
    }
}
