package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JLabel;

/**
 * Makes a label a link to a help page: a hand cursor over it, and the given number of clicks opens
 * the current url in the browser.
 */
public class HelpLinkListener extends MouseAdapter
{
    /**
     * The help page; it may change while the label shows.
     */
    public String url;

    private final int clicks;

    public HelpLinkListener(JLabel label, int clicks, String url)
    {
        this.clicks = clicks;
        this.url = url;
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Only that exact count opens the page: with 2, single and triple clicks do nothing.
        if (e.getClickCount() != clicks)
            return;

        try
        {
            // The url is read at click time, so later changes apply.
            Platform.browse(url);
        }
        catch (IOException | RuntimeException ex)
        {
            // Failures are logged, not thrown.
            MainController.getInstance().getMessageLog(null).error(url, ex);
        }
    }
}
