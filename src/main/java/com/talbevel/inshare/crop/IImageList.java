/*
 * Declares a parcelable, indexed collection of IImage entries that can be looked up by position or
 * Uri, counted, removed, opened against a ContentResolver and closed.
 */
package com.talbevel.inshare.crop;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
	public boolean isEmpty();
    public boolean removeImageAt(int i);
    public IImage getImageForUri(Uri uri);
    public IImage getImageAt(int i);
    public HashMap<String, String> getBucketIds();
    public int getCount();
    public int getImageIndex(IImage image);
    public boolean removeImage(IImage image);
    public void deactivate();
    public void open(ContentResolver cr);
    public void close();
    /**
     * Declared to throw IOException, so callers must handle a failed thumbnail check for that
     * index.
     */
    public void checkThumbnail(int index) throws IOException;
}
