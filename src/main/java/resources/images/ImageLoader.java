package resources.images;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Images and links of the program. No art is shipped: every icon is a blank placeholder.
 */
public final class ImageLoader
{
    /**
     * Base address of the help pages; "kb/entry/NN/" is appended to it.
     */
    public static final String HOME_PAGE = "https://example.com/"; //NOI18N

    private ImageLoader()
    {
    }

    /**
     * A blank (transparent) 16x16 placeholder icon.
     */
    public static Icon blankIcon()
    {
        // An ARGB image with no pixels set is fully transparent, so the icon takes up 16x16 of
        // space but shows nothing.
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
