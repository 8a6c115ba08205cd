package com.talbevel.inshare.crop;

/**
 * One image of an {@link IImageList}. IImageList only passes images around by identity (look-up,
 * index, removal), so no member is declared here.
 */
public interface IImage {
}
