/*
 * Drives the first bank-card binding screen with three independent requests. loadData fetches the
 * user's info, loadBankList fetches the list of banks from a separate bank API service, and
 * postBankCard submits the card. Each request runs on the io scheduler, shows loading when it
 * starts, delivers results on the main thread, and is tracked so that detach cancels it.
 * Successful results go to setUserInfo, setBanks and goToStep2. Failures reach the user through a
 * different view method for each request: showNotice, showTip and showHint.
 */
package com.lx.bluecollar.presenter.bankcard;

import android.content.Context;

import com.lx.bluecollar.activity.card.BindCardStep1Activity;
import com.lx.bluecollar.api.ApiManager;
import com.lx.bluecollar.api.ApiService;
import com.lx.bluecollar.bean.bankcard.BankCardPostInfo;
import com.lx.bluecollar.bean.common.BankInfo;
import com.lx.bluecollar.bean.user.BaseResponseInfo;
import com.lx.bluecollar.bean.user.UserInfo;
import com.lx.bluecollar.presenter.BasePresenter;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;

/**
 * 绑定银行卡第一步
 */
public class BindCardStep1Presenter extends BasePresenter {

    /**
     * Assigned by attach. All three requests read it, so attach must be called before any of them.
     */
    private BindCardStep1Activity view;

    @Override
    public void detach() {
        view = null;
        unsubscribe();
    }

    @Override
    public void attach(Context context) {
        // The context must be a BindCardStep1Activity, or the cast throws.
        view = (BindCardStep1Activity) context;
    }

    @Override
    public void loadData() {
        // 载入用户信息
        ApiService apiService = ApiManager.getInstance(view.getApplication()).getApiService();
        rx.Observable<BaseResponseInfo<UserInfo>> observable = apiService.getUserInfo();
        Subscription subscribe = observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponseInfo<UserInfo>>() {
                    @Override
                    public void onStart() {
                        view.showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        // checkNetwork shows its own no-network notice. Only when a connection
                        // exists does the user see the timeout text or the message parsed from the
                        // error body.
                        boolean network = checkNetwork(view);
                        if (network) {
                            if (e instanceof SocketTimeoutException) {
                                view.showNotice("网络出现波动，请重试-_-!");
                            } else {
                                String errorMessage = getErrorMessage(e);
                                view.showNotice(errorMessage);
                            }
                        }
                    }

                    @Override
                    public void onNext(BaseResponseInfo<UserInfo> info) {
                        onUserInfoResult(info);
                    }

                    public void onUserInfoResult(BaseResponseInfo<UserInfo> info) {
                        // hideLoading is also called in onCompleted, so it runs twice on success.
                        view.hideLoading();
                        // A failed reply whose code starts with "4" goes to handleClientError. Any
                        // other code shows the comma-joined error messages through showNotice.
                        if (info.isSuccess()) {
                            view.setUserInfo(info.getContent());
                        } else {
                            boolean codeSucc = checkResponseCode(view, info.getCode());
                            if (codeSucc) {
                                String errorMessage = getErrorMessage(info);
                                view.showNotice(errorMessage);
                            }
                        }
                    }
                });
        addSubscription(subscribe);
    }

    public void loadBankList() {
        // 银行列表
        ApiService apiService = ApiManager.getInstance(view.getApplication()).getBankApiService();
        rx.Observable<ArrayList<BankInfo>> observable = apiService.getBanks();
        Subscription subscribe = observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<BankInfo>>() {
                    @Override
                    public void onStart() {
                        view.showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        boolean network = checkNetwork(view);
                        if (network) {
                            if (e instanceof SocketTimeoutException) {
                                view.showTip("网络出现波动，请重试-_-!");
                            } else {
                                String errorMessage = getErrorMessage(e);
                                view.showTip(errorMessage);
                            }
                        }
                    }

                    @Override
                    public void onNext(ArrayList<BankInfo> infos) {
                        onBankListResult(infos);
                    }

                    // The bare list has no success flag or code, so whatever arrives, including an
                    // empty list, is passed straight to setBanks.
                    public void onBankListResult(ArrayList<BankInfo> info) {
                        view.hideLoading();
                        view.setBanks(info);
                    }
                });
        addSubscription(subscribe);
    }

    /**
     * Submits the card through addBankCard. Only a successful reply calls goToStep2, and every
     * error is shown through showHint.
     */
    public void postBankCard(BankCardPostInfo info) {
        ApiService apiService = ApiManager.getInstance(view.getApplication()).getApiService();
        rx.Observable<BaseResponseInfo> observable = apiService.addBankCard(info);
        Subscription subscribe = observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponseInfo>() {
                    @Override
                    public void onStart() {
                        view.showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        boolean network = checkNetwork(view);
                        if (network) {
                            if (e instanceof SocketTimeoutException) {
                                view.showHint("网络出现波动，请重试-_-!");
                            } else {
                                String errorMessage = getErrorMessage(e);
                                view.showHint(errorMessage);
                            }
                        }
                    }

                    @Override
                    public void onNext(BaseResponseInfo info) {
                        onPostResult(info);
                    }

                    public void onPostResult(BaseResponseInfo info) {
                        view.hideLoading();
                        if (info.isSuccess()) {
                            view.goToStep2();
                        } else {
                            // A code that starts with "4" goes to handleClientError and nothing is
                            // shown here. Any other failure shows the joined messages, so errors
                            // "a" and "b" appear as "a,b".
                            boolean codeSucc = checkResponseCode(view, info.getCode());
                            if (codeSucc) {
                                String errorMessage = getErrorMessage(info);
                                view.showHint(errorMessage);
                            }
                        }
                    }
                });
        addSubscription(subscribe);
    }
}
