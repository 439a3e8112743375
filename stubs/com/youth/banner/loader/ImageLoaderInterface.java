// Stand-in for Banner 1.4's com.youth.banner.loader.ImageLoaderInterface: makes the view of one page
// and shows one image (a URL, a resource or whatever the app put in the list) in it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
