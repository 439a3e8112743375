/*
 * Loads remote or local images into ImageViews for a banner widget and for general screens. Banner
 * items go through displayImage with Glide and a default company placeholder. The static helpers
 * pick Glide or Picasso per style and pass each URL through encodeUrl first; loadIcon prefixes the
 * static asset icon folder.
 */
package com.lx.bluecollar.util;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.channey.utils.TextUtil;
import com.lx.bluecollar.R;
import com.lx.bluecollar.api.ApiManager;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, View view) {
        // The banner must hand over an ImageView; any other view type makes this cast throw.
        loadImage(context, path, (ImageView) view);
    }

    public void loadImage(Context context, Object path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .placeholder(R.mipmap.ic_default_company_img)
                .into(imageView);
    }

    public static void loadUrlWithPlaceholder(Context context, String url, ImageView imageView, int resId) {
        Glide.with(context)
                .load(encodeUrl(url))
                .placeholder(resId)
                .into(imageView);
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        Picasso.with(context)
                .load(encodeUrl(url))
                .into(imageView);
    }

    public static void loadIcon(Context context, ImageView imageView, String url) {
        url = ApiManager.staticAssetsUrl + "icons/" + url;
        loadUrlWithPlaceholder(context, url, imageView, R.mipmap.ic_default_logo);
    }

    public static void loadRoundedUrl(Context context, String url, ImageView imageView, int resId, int corners) {
        // A null or empty URL loads nothing, so the view keeps whatever it showed, without the
        // placeholder.
        if (!TextUtil.isEmptyOrNull(url)) {
            Transformation transformation = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
                    .cornerRadiusDp(corners)
                    .oval(false)
                    .build();

            Picasso.with(context)
                    .load(encodeUrl(url))
                    .placeholder(resId)
                    .fit()
                    .transform(transformation)
                    .into(imageView);
        }
    }

    public static void loadBlurredUrl(Context context, String url, ImageView imageView, int resId) {
        Glide.with(context)
                .load(encodeUrl(url))
                .placeholder(resId)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(context)})
                .crossFade(1000)
                .into(imageView);
    }

    public static int getScreenDensityMultiplier(AppCompatActivity  activity) {
        String densityStr = String.valueOf(ScreenUtils.getDensity(activity));
        int density = 2;
        // Densities of 3 or more map to 3 and all others to 2: 2.75 gives 2, and 3.5 gives 3.
        if (Double.parseDouble(densityStr) >= 3) {
            density = 3;
        } else {
            density = 2;
        }
        return density;
    }

    private static String encodeUrl(String url) {
        // Characters in the allowed set stay as they are, and all others, such as spaces or
        // non-ASCII text, are percent-encoded. Keeping '%' stops existing escapes from being
        // encoded twice.
        return Uri.encode(url,"-![.:/,%?&=]");
    }
}
