package com.lx.bluecollar.util;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.channey.utils.TextUtil;
import com.lx.bluecollar.R;
import com.lx.bluecollar.api.ApiManager;
import com.squareup.a.ac;
import com.squareup.a.t;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads images for the banner and for other views. Every URL passes through encodeUrl first.
 */
public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object o, View view) {
        // Throws ClassCastException if the banner passes a view that is not an ImageView.
        loadImage(context, o, (ImageView) view);
    }

    public void loadImage(Context context, Object path, ImageView imageView) {
        e_2.b(context)
                .a(path)
                .b(R.mipmap.ic_default_company_img)
                .a(imageView);
    }

    public static void loadUrlWithPlaceholder(Context context, String url, ImageView imageView, int resId) {
        e_2.b(context)
                .a(encodeUrl(url))
                .b(resId)
                .a(imageView);
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        t.a(context)
                .a(encodeUrl(url))
                .a(imageView);
    }

    public static void loadIcon(Context context, ImageView imageView, String url) {
        // url is a file name under the icons/ folder of the static assets host.
        url = ApiManager.staticAssetsUrl + "icons/" + url;
        loadUrlWithPlaceholder(context, url, imageView, R.mipmap.ic_default_logo);
    }

    public static void loadRoundedUrl(Context context, String url, ImageView imageView, int resId, int corners) {
        // A null or empty url loads nothing, so the view keeps whatever it showed before and no
        // placeholder is set.
        if (!TextUtil.isEmptyOrNull(url)) {
            ac transformation = new com.makeramen.roundedimageview.b_2()
                    .b(corners)
                    .a(false)
                    .a();

            t.a(context)
                    .a(encodeUrl(url))
                    .a(resId)
                    .a()
                    .a(transformation)
                    .a(imageView);
        }
    }

    public static void loadBlurredUrl(Context context, String url, ImageView imageView, int resId) {
        e_2.b(context)
                .a(encodeUrl(url))
                .b(resId)
                .a(new com.bumptech.glide.load.g[]{new jp.wasabeef.glide.transformations.a_2(context)})
                .a(1000)
                .a(imageView);
    }

    /**
     * Returns 3 for density 3 or above. Anything lower, including 1.0 and 1.5, returns 2.
     */
    public static int getScreenDensityMultiplier(AppCompatActivity  activity) {
        String densityStr = String.valueOf(ScreenUtils.getDensity(activity));
        int density = 2;
        if (Double.parseDouble(densityStr) >= 3) {
            density = 3;
        } else {
            density = 2;
        }
        return density;
    }

    private static String encodeUrl(String url) {
        // The listed characters stay as they are, so separators and existing %-escapes in a full
        // URL survive. Other characters, such as spaces, are percent-encoded, so "a b" becomes
        // "a%20b".
        return Uri.encode(url,"-![.:/,%?&=]");
    }
}
