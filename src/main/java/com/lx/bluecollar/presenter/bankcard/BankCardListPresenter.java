/*
 * Loads the user's bank cards for the card-list screen. attach must run first to set the view.
 * loadBankCards then fetches the cards off the main thread and shows loading while the request
 * runs. On the main thread, it either passes the content to setCards or routes the failure through
 * the base helpers to showMessage. detach clears the view and cancels the request.
 */
package com.lx.bluecollar.presenter.bankcard;

import android.content.Context;

import com.lx.bluecollar.activity.card.BankCardListActivity;
import com.lx.bluecollar.api.ApiManager;
import com.lx.bluecollar.api.ApiService;
import com.lx.bluecollar.bean.account.BankCardInfo;
import com.lx.bluecollar.bean.user.BaseResponseInfo;
import com.lx.bluecollar.presenter.BasePresenter;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;

/**
 * 银行卡列表: P
 */
public class BankCardListPresenter extends BasePresenter {

    /**
     * Set by attach and cleared by detach. Every callback reads it.
     */
    private BankCardListActivity view;

    @Override
    public void detach() {
        view = null;
        unsubscribe();
    }

    @Override
    public void attach(Context context) {
        // The context must be a BankCardListActivity, or the cast throws.
        view = (BankCardListActivity) context;
    }

    public void loadBankCards() {
        ApiService apiService = ApiManager.getInstance(view.getApplication()).getApiService();
        rx.Observable<BaseResponseInfo<ArrayList<BankCardInfo>>> observable = apiService.getBankCards();
        Subscription subscribe = observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponseInfo<ArrayList<BankCardInfo>>>() {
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
                        // With no network, checkNetwork shows its own notice and nothing else is
                        // shown. A timeout gets a fixed retry text, and any other error gets the
                        // message parsed from the error body.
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
                    public void onNext(BaseResponseInfo<ArrayList<BankCardInfo>> info) {
                        onBankCardsResult(info);
                    }

                    public void onBankCardsResult(BaseResponseInfo<ArrayList<BankCardInfo>> info) {
                        // hideLoading runs here and again in onCompleted, so it must tolerate
                        // repeated calls.
                        view.hideLoading();
                        // A reply can arrive normally and still report failure. Codes that start
                        // with "4" go to handleClientError, and any other code shows the joined
                        // error messages.
                        if (info.isSuccess()) {
                            view.setCards(info.getContent());
                        } else {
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
