// Stand-in for the channey upgrade dialog (com.upgrade.channey.common_upgrade.UpgradeHelper): an
// AlertDialog with the release notes. "Update" opens the apk URL in a browser, or the app's store page
// when gotoMarket is set. Unless the update is forced, an "ignore" button calls onIgnore and closes
// the dialog; a forced dialog cannot be cancelled and stays open.
package com.upgrade.channey.common_upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class UpgradeHelper {
    public interface OnIgnoreListener {
        void onIgnore();
    }

    private final Activity activity;
    private boolean forced;
    private boolean gotoMarket;
    private OnIgnoreListener ignoreListener;

    private UpgradeHelper(Activity activity) {
        this.activity = activity;
    }

    public static UpgradeHelper with(Activity activity) {
        return new UpgradeHelper(activity);
    }

    public UpgradeHelper setForced(boolean forced) {
        this.forced = forced;
        return this;
    }

    public UpgradeHelper setGotoMarket(boolean gotoMarket) {
        this.gotoMarket = gotoMarket;
        return this;
    }

    public UpgradeHelper setOnIgnoreListener(OnIgnoreListener listener) {
        this.ignoreListener = listener;
        return this;
    }

    /**
     * The authority names the app's FileProvider, which an in-app apk download would use; this
     * stand-in hands the download to the browser, so it is not needed.
     */
    public void show(String content, final String apkUrl, String authority) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(content)
                .setCancelable(!forced)
                .setPositiveButton("立即更新", null);
        if (!forced) {
            builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ignoreListener.onIgnore();
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!forced);
        dialog.show();
        // set after show() so that a forced dialog is not closed by the button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdate(apkUrl);
                if (!forced) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void openUpdate(String apkUrl) {
        if (gotoMarket) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                return;
            } catch (ActivityNotFoundException e) {
                // no store app: the apk URL below is used instead
            }
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
        } catch (ActivityNotFoundException e) {
            // nothing can open the URL; the dialog stays as it is
        }
    }
}
