/*
 * Drives the second bank-card binding screen with two requests. postBankCard submits the card
 * through addBankCard and, on success, tells the activity that a captcha was sent. updateBankCard
 * submits the card to verifyBankCard and, on success, finishes the binding. Both show loading
 * while they run, deliver results on the main thread, and are tracked so that detach cancels them.
 * attach must be called before either request.
 */
package com.lx.bluecollar.presenter.bankcard;

import android.content.Context;

import com.lx.bluecollar.activity.card.BindCardStep2Activity;
import com.lx.bluecollar.api.ApiManager;
import com.lx.bluecollar.api.ApiService;
import com.lx.bluecollar.bean.bankcard.BankCardPostInfo;
import com.lx.bluecollar.bean.user.BaseResponseInfo;
import com.lx.bluecollar.presenter.BasePresenter;

import java.net.SocketTimeoutException;

import rx.Subscriber;
import rx.Subscription;

/**
 * 绑定银行卡第二步
 */
public class BindCardStep2Presenter extends BasePresenter {

    /**
     * Set by attach and cleared by detach. Every callback reads it.
     */
    private BindCardStep2Activity view;

    @Override
    public void detach() {
        // Clearing the activity and cancelling all tracked requests together stops responses from
        // being delivered to a screen that has gone away.
        view = null;
        unsubscribe();
    }

    @Override
    public void attach(Context context) {
        // The context must be a BindCardStep2Activity, or the cast throws.
        view = (BindCardStep2Activity) context;
    }

    @Override
    public void loadData() {

    }

    public void postBankCard(BankCardPostInfo info) {
        ApiService apiService = ApiManager.getInstance(view.getApplication()).getApiService();
        // This is the same addBankCard call as step one, but success calls onCaptchaSent instead of
        // moving to another screen.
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
                        // With no network, checkNetwork shows its own notice. A timeout gets a
                        // fixed retry text, and other errors get the error-body text via showWarning.
                        boolean network = checkNetwork(view);
                        if (network) {
                            if (e instanceof SocketTimeoutException) {
                                view.showWarning("网络出现波动，请重试-_-!");
                            } else {
                                String errorMessage = getErrorMessage(e);
                                view.showWarning(errorMessage);
                            }
                        }
                    }

                    @Override
                    public void onNext(BaseResponseInfo info) {
                        onPostResult(info);
                    }

                    public void onPostResult(BaseResponseInfo info) {
                        // hideLoading also runs in onCompleted, so it is called twice on success.
                        view.hideLoading();
                        if (info.isSuccess()) {
                            view.onCaptchaSent();
                        } else {
                            // A code that starts with "4" triggers handleClientError and nothing
                            // more. Any other code shows the joined error messages through
                            // showWarning.
                            boolean codeSucc = checkResponseCode(view, info.getCode());
                            if (codeSucc) {
                                String errorMessage = getErrorMessage(info);
                                view.showWarning(errorMessage);
                            }
                        }
                    }
                });
        addSubscription(subscribe);
    }

    public void updateBankCard(BankCardPostInfo info) {
        ApiService apiService = ApiManager.getInstance(view.getApplication()).getApiService();
        // updateBankCard sends the info to verifyBankCard, and its errors go to showMessage, not
        // showWarning.
        rx.Observable<BaseResponseInfo> observable = apiService.verifyBankCard(info);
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
                        // Same split as in postBankCard: with no network only checkNetwork's
                        // notice appears, a timeout gets the fixed retry text, and other errors
                        // get the parsed body message.
                        boolean network = checkNetwork(view);
                        if (network) {
                            if (e instanceof SocketTimeoutException) {
                                view.showMessage("网络出现波动，请重试-_-!");
                            } else {
                                String errorMessage = getErrorMessage(e);
                                view.showMessage(errorMessage);
                            }
                        }
                    }

                    @Override
                    public void onNext(BaseResponseInfo info) {
                        onPostResult(info);
                    }

                    public void onPostResult(BaseResponseInfo info) {
                        view.hideLoading();
                        // Only a successful verification ends the flow, through finishBindSuccess.
                        if (info.isSuccess()) {
                            view.finishBindSuccess();
                        } else {
                            // For example, code "403" goes to handleClientError with no message,
                            // while "500" shows the joined error messages through showMessage.
                            boolean codeSucc = checkResponseCode(view, info.getCode());
                            if (codeSucc) {
                                String errorMessage = getErrorMessage(info);
                                view.showMessage(errorMessage);
                            }
                        }
                    }
                });
        addSubscription(subscribe);
    }
}
