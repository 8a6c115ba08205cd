/*
 * Gives subclasses one image loader that shows the same placeholder while loading and on failure,
 * and decodes images as RGB_565. The host calls pause, resume and release to follow its own
 * lifecycle.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.talbevel.inshare.R;
import com.talbevel.inshare.lib.sdk.BitmapUtils;

public abstract class AbsImageBaseAdapter extends BaseAdapter {

   
    public BitmapUtils bitmapUtils;

    public AbsImageBaseAdapter(Context context) {
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_photo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_photo);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }
    
    
    /**
     * Stops pending loads, then empties and closes the caches. The loader stays assigned
     * afterwards, so call this only when the adapter is finished.
     */
    public void release(){
    	if(bitmapUtils!=null){
    		bitmapUtils.stopTasks();
    		bitmapUtils.clearCache();
    		bitmapUtils.clearDiskCache();
    		bitmapUtils.clearMemoryCache();
    		bitmapUtils.closeCache();
    	}
    }
    
    
    public void resume(){
    	if(bitmapUtils!=null){
    		bitmapUtils.resumeTasks();
    	}
    }
    
    public void pause(){
    	if(bitmapUtils!=null){
    		bitmapUtils.pauseTasks();
    	}
    }
    
    
}
