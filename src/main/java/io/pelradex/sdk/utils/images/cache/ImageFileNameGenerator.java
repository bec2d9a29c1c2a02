package io.pelradex.sdk.utils.images.cache;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Names a cached image file after the MD5 hash of its url.
 */
public class ImageFileNameGenerator extends Md5FileNameGenerator {
}
