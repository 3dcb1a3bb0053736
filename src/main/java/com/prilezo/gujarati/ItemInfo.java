/*
 * Plain record for one item's artist, album, title, url and tracks, tied to its ItemGroup owner.
 */
package com.prilezo.gujarati;

import java.util.ArrayList;
import java.util.List;

final class ItemInfo
{
    final ItemGroup owner;

    String artist;
    String album;
    String title;
    String url;
    List tracks;

    private ItemInfo(final ItemGroup owner)
    {
        // Every string starts empty and tracks starts as an empty list, so none of them is null
        // after construction.
        this.owner = owner;

        this.title = "";
        this.url = "";
        this.artist = "";
        this.album = "";
        this.tracks = new ArrayList();
    }

    ItemInfo(final ItemGroup owner, final byte b)
    {
        this(owner);
    }
}
