package unnamed;

import java.util.List;

/**
 * Something that owns a list of bookmarks in the bookmark store.
 */
public interface SiteEntry
{
    /**
     * The live list of bookmarks; changes to it are kept on the next BookmarkStore.save().
     */
    List getBookmarks();

    /**
     * The key the bookmarks are filed under; SiteBase uses the site id.
     */
    String getBookmarkKey();
}
