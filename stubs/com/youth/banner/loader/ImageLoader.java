// Stand-in for Banner 1.4's com.youth.banner.loader.ImageLoader: an image loader whose pages are plain
// ImageViews filling the banner; subclasses load the image in displayImage.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<View> {
    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
