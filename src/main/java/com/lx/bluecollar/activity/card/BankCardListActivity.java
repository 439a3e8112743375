package com.lx.bluecollar.activity.card;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lx.bluecollar.R;
import com.lx.bluecollar.activity.BaseActivity;
import com.lx.bluecollar.activity.user.RealNameIdentityActivity;
import com.lx.bluecollar.adapter.CardsListAdapter;
import com.lx.bluecollar.adapter.CardsListDecoration;
import com.lx.bluecollar.bean.account.BankCardInfo;
import com.lx.bluecollar.bean.user.UserInfo;
import com.lx.bluecollar.listener.ItemClickListener;
import com.lx.bluecollar.presenter.bankcard.BankCardListPresenter;
import com.lx.bluecollar.util.EventTracker;
import com.lx.bluecollar.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's bank cards. The add button leads to card binding, or first to real-name
 * verification.
 */
public class BankCardListActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {

    RecyclerView cardsRecyclerView;
    RelativeLayout btnWrapper;
    BankCardListPresenter presenter;
    CardsListAdapter cardsAdapter;
    private UserInfo userInfo;

    private List<BankCardInfo> cards = new ArrayList<>();

    /**
     * userInfo travels as a Parcelable extra and is read back in initData. Without it, the add
     * button does nothing.
     */
    public static void start(Context context, UserInfo userInfo) {
        Intent starter = new Intent(context, BankCardListActivity.class);
        starter.putExtra("user_info", userInfo);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        cardsRecyclerView = (RecyclerView) findViewById(R.id.cards_list_recyclerview);
        btnWrapper = (RelativeLayout) findViewById(R.id.cards_list_btn_wrapper);
        setTitle("我的银行卡");
        setupRecyclerView();

    }

    public void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        cardsRecyclerView.setLayoutManager(layoutManager);
        // The adapter shares the cards list, so setCards has to change it in place rather than
        // replace it.
        cardsAdapter = new CardsListAdapter(this, cards);
        cardsAdapter.setItemClickListener(this);
        cardsRecyclerView.setAdapter(cardsAdapter);
        cardsRecyclerView.addItemDecoration(new CardsListDecoration(ScreenUtils.dipToPx(this, 10)));

    }

    @Override
    public void initData() {
        presenter = new BankCardListPresenter();
        presenter.attach(this);
        userInfo = getIntent().getParcelableExtra("user_info");
        requestStoragePermission();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_bankcard_list;
    }

    @Override
    public void initListener() {
        btnWrapper.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        presenter.loadBankCards();
        presenter.sendHeartbeat(this, EventTracker.INSTANCE.buildPageView("bank-list"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter can still be null if the activity is destroyed before initData has run.
        if (presenter != null) presenter.detach();
    }

    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cards_list_btn_wrapper:
                // A click with no user info from the intent is ignored silently.
                if (userInfo != null) {

                    presenter.sendHeartbeat(this, EventTracker.INSTANCE.buildButtonEvent("bank-list:add"));
                    if (userInfo.realNameIdentityDone()) {
                        // Request code 1. A result of 10086 reloads the list in onActivityResult.
                        BindCardStep1Activity.start(this, 1);
                    } else {
                        showDialog("请先进行实名认证", "", "去认证", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                                RealNameIdentityActivity.start(BankCardListActivity.this, 38);
                            }
                        });
                    }
                }
                break;
            default:
        }

    }

    /**
     * Clears and refills the shared list instead of reassigning it, because the adapter holds the
     * same reference. An empty input empties the view.
     */
    public void setCards(ArrayList<BankCardInfo> cardInfos) {
        this.cards.clear();
        this.cards.addAll(cardInfos);
        refreshAdapter();
    }

    public void refreshAdapter() {
        cardsAdapter.notifyDataSetChanged();
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Request code 65. The position indexes the same list the adapter displays.
        CardManageActivity.Companion.start(this, cards.get(position), 65);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10086 from binding (1) or card management (65) means the card list changed and
        // triggers a reload. Any other result leaves the list as it is.
        switch (requestCode) {
            case 1:
                if (resultCode == 10086) {
                    presenter.loadBankCards();
                }
                break;
            case 38:
                if (resultCode == 10086) {
                    userInfo.setRealNameStatus(1);
                    showToast("实名认证成功");
                }
                break;
            case 65:
                if (resultCode == 10086) {
                    presenter.loadBankCards();
                }
                break;
            default:
        }
    }
}
