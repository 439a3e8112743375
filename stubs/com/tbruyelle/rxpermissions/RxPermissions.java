// Stand-in for RxPermissions for RxJava 1 (com.tbruyelle.rxpermissions.RxPermissions): requestEach
// emits one Permission per name. Names the platform already grants come back granted at once; the
// others are asked for through a headless fragment and come back with the user's answer.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    /** The activity must be a FragmentActivity (every AppCompatActivity is one). */
    public RxPermissions(Activity activity) {
        this.activity = (FragmentActivity) activity;
    }

    /** The request is made when the returned Observable is subscribed to. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Func0<Observable<Permission>>() {
            @Override
            public Observable<Permission> call() {
                return requestNow(permissions);
            }
        });
    }

    private Observable<Permission> requestNow(String[] permissions) {
        RxPermissionsFragment fragment = null;
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> toRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                results.add(Observable.just(new Permission(permission, true)));
                continue;
            }
            if (fragment == null) {
                fragment = fragment();
            }
            ReplaySubject<Permission> subject = fragment.getSubject(permission);
            if (subject == null) {
                subject = ReplaySubject.create();
                fragment.putSubject(permission, subject);
                toRequest.add(permission);
            }
            results.add(subject);
        }
        if (!toRequest.isEmpty()) {
            fragment.request(toRequest.toArray(new String[0]));
        }
        return Observable.concat(Observable.from(results));
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RxPermissionsFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }
}
