/*
 * Adds nothing to VenueAlbumGridAdapter, so its cells, image loading and default image are exactly
 * that class's.
 */
package com.midelix.tutu.adapter;

import android.content.Context;

/**
 * The venue summary's photo grid: the same cells as the album grid.
 */
public class AlbumImageAdapter extends VenueAlbumGridAdapter {

    public AlbumImageAdapter(Context context) {
        super(context);
    }
}
