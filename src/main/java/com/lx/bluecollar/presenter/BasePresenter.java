/*
 * Base class for screen presenters. It tracks RxJava subscriptions so that a subclass can cancel
 * all of its pending requests at once. It also provides helpers that turn a failed call into a
 * message for the user. Subclasses store their activity in attach, start requests on the io
 * scheduler with results delivered on the main thread, pass each Subscription to addSubscription,
 * and call unsubscribe in detach. sendHeartbeat sends a report and ignores both its result and its
 * errors.
 */
package com.lx.bluecollar.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.channey.utils.SpUtil;
import com.channey.utils.TextUtil;
import com.google.gson.Gson;
import com.lx.bluecollar.SampleApplicationLike;
import com.lx.bluecollar.activity.BaseActivity;
import com.lx.bluecollar.api.ApiManager;
import com.lx.bluecollar.bean.common.HttpThrowableInfo;
import com.lx.bluecollar.bean.user.BaseResponseInfo;
import com.lx.bluecollar.bean.user.ErrorInfo;
import com.lx.bluecollar.bean.user.ErrorsInfo;
import com.lx.bluecollar.util.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.Subscription;

public abstract class BasePresenter {

    /**
     * Created lazily by the first addSubscription and null until then, so unsubscribe has to allow
     * for null.
     */
    protected CompositeSubscription subscriptions;

    public void attach(Context context) {

    }


    public void detach() {

    }

    /**
     * 添加 RxJava 订阅
     */
    protected void addSubscription(Subscription subscription) {
        // Null subscriptions are ignored. In RxJava 1, once a CompositeSubscription has been
        // unsubscribed, anything added to it is unsubscribed at once, so a request started after
        // unsubscribe is cancelled immediately.
        if (subscription != null) {
            if (subscriptions == null) {
                subscriptions = new CompositeSubscription();
            }
            subscriptions.add(subscription);
        }
    }

    public void unsubscribe() {
        // An empty composite is left alone and stays usable. A composite that holds at least one
        // subscription is cancelled permanently.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * 检查接口状态码
     */
    public boolean checkResponseCode(BaseActivity view, String code) {
        // Any code that starts with "4" counts as a client error. For example, "401" calls
        // handleClientError and returns false, so the caller shows nothing more. "500" returns
        // true, and the caller then shows the parsed message.
        boolean response = true;
        if (code.startsWith("4")) {
            view.handleClientError();
            response = false;
        }
        return response;
    }

    /**
     * 检查网络状态
     */
    public boolean checkNetwork(BaseActivity view) {
        boolean response = false;
        // A negative APN type means there is no connection. The view's own no-network notice is
        // shown, and false tells the caller to show nothing else.
        int apnType = DeviceUtil.getApnType(view);
        if (apnType < 0) {
            view.showNoNetwork();
        } else {
            response = true;
        }
        return response;
    }

    public void loadData() {
    }


    public void onPause() {
    }


    public void onDestroy() {
    }


    public String getErrorMessage(BaseResponseInfo responseInfo) {
        // When there are nested errors, their messages are joined with commas, so "a" and "b" give
        // "a,b". With no nested errors, the top-level message is used. With no error object, the
        // result is an empty string.
        StringBuilder builder = new StringBuilder();

        ErrorInfo error = responseInfo.getError();
        if (error != null) {
            ArrayList<ErrorsInfo> errors = error.getErrors();
            if (errors == null || errors.size() == 0) {
                builder.append(error.getMessage());
            } else {
                for (int i = 0; i < errors.size(); i++) {
                    ErrorsInfo info = errors.get(i);
                    builder.append(info.getMessage());
                    if (i != errors.size() - 1) {
                        builder.append(",");
                    }
                }
            }
        }
        return builder.toString();
    }

    public String getErrorMessage(Throwable e) {
        String message;
        // For an HTTP error, the body is read as UTF-8 JSON and the nested error message is used;
        // an empty body gives an empty string. Any failure while reading or parsing, including a
        // missing error field, falls back to the exception's own message, as do all non-HTTP
        // throwables.
        if (e instanceof HttpException) {
            message = "";
            try {
                ResponseBody errorBody = ((HttpException) e).response().errorBody();
                String bodyString = errorBody.source().readUtf8();

                if (!TextUtils.isEmpty(bodyString)) {
                    Gson gson = new Gson();
                    HttpThrowableInfo info = gson.fromJson(bodyString, HttpThrowableInfo.class);
                    message = info.getError().getMessage();
                }
            } catch (IOException io) {
                io.printStackTrace();
                message = e.getMessage();
            } catch (Exception ex) {
                message = e.getMessage();
            }
        } else {
            message = e.getMessage();
        }

        return message;
    }

    /**
     * 发送心跳包
     */
    public void sendHeartbeat(BaseActivity activity, HashMap<String, String> params) {

        // Writes into the caller's map, so the map passed in is changed.
        final SampleApplicationLike appLike = activity.appLike;
        params.put("source", appLike.source);
        params.put("channel", appLike.channel);
        // A null or empty device id makes the d parameter fall back to the MAC address.
        if (TextUtil.INSTANCE.isEmptyOrNull(appLike.deviceInfo.getId())) {
            params.put("d", appLike.deviceInfo.getMacAddress());
        } else {
            params.put("d", appLike.deviceInfo.getId());
        }
        if (activity.isLoggedIn()) {
            String user_id = SpUtil.INSTANCE.getString(activity, "user_id", 0);
            params.put("u", user_id);
        }

        String url = ApiManager.BASE_URL + "tick";
        Observable<BaseResponseInfo> observable = ApiManager.getInstance(activity.getApplication())
                .getApiService().fetchUrl(url, params);
        // A failed heartbeat is silent, but the subscription is still tracked so that unsubscribe
        // cancels it.
        Subscription subscription = observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponseInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(BaseResponseInfo responseInfo) {
                        onTickResult(responseInfo);
                    }

                    public void onTickResult(BaseResponseInfo responseInfo) {
                    }
                });
        addSubscription(subscription);
    }
}
