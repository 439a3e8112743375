package com.lx.bluecollar.activity.card;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.channey.utils.TextUtil;
import com.idcard.OcrEngine;
import com.idcard.OcrEngineType;
import com.idcard.OcrField;
import com.idcard.OcrStatus;
import com.lx.bluecollar.R;
import com.lx.bluecollar.activity.BaseActivity;
import com.lx.bluecollar.adapter.PopBindCardAdapter;
import com.lx.bluecollar.api.ApiManager;
import com.lx.bluecollar.bean.bankcard.BankCardPostInfo;
import com.lx.bluecollar.bean.common.BankInfo;
import com.lx.bluecollar.bean.user.UserInfo;
import com.lx.bluecollar.listener.ItemClickListener;
import com.lx.bluecollar.presenter.bankcard.BindCardStep1Presenter;
import com.lx.bluecollar.util.BannerImageLoader;
import com.lx.bluecollar.util.EventTracker;
import com.lx.bluecollar.util.ScreenUtils;
import com.lx.bluecollar.util.StringUtil;
import com.lx.bluecollar.widget.PhoneEditText;
import com.turui.bank.ocr.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of binding a card. It collects the bank, the card number (typed or scanned) and the
 * reserved phone number, posts them, and then opens step 2 with request code 1.
 */
public class BindCardStep1Activity extends BaseActivity implements View.OnClickListener, ItemClickListener {

    TextView ownerNameView;
    EditText cardNumberInput;
    TextView bankNameView;
    ImageView bankIconView;
    PhoneEditText phoneInput;
    TextView cardNumberIconView;
    TextView nextButton;
    TextView phoneIconView;
    BindCardStep1Presenter presenter;

    private String cardNumber;
    private UserInfo userInfo;
    private List<BankInfo> banks = new ArrayList<>();
    private BankInfo selectedBank;
    private PopupWindow bankPopup;
    private PopBindCardAdapter bankAdapter;
    private String bankShortName;
    private BankCardPostInfo postInfo;
    private OcrEngine ocrEngine;
    RelativeLayout bankGroupView;

    /**
     * Started for a result so the caller learns of a bound card through result code 10086.
     */
    public static void start(BaseActivity context, int requestCode) {
        Intent starter = new Intent(context, BindCardStep1Activity.class);
        context.startActivityForResult(starter, requestCode);
    }

    @Override
    public void initView() {
        setTitle("添加银行卡");
        ownerNameView = (TextView) findViewById(R.id.bind_card_ownername);
        cardNumberInput = (EditText) findViewById(R.id.bind_card_number);
        bankNameView = (TextView) findViewById(R.id.bind_card_bank);
        phoneInput = (PhoneEditText) findViewById(R.id.bind_card_phone);
        cardNumberIconView = (TextView) findViewById(R.id.bind_card_number_icon);
        nextButton = (TextView) findViewById(R.id.bind_card_btn);
        phoneIconView = (TextView) findViewById(R.id.bind_card_phone_icon);
        bankGroupView = (RelativeLayout) findViewById(R.id.bind_card_bank_group);
        bankIconView = (ImageView) findViewById(R.id.bind_card_bankIcon_img);

    }

    @Override
    public void initListener() {

        cardNumberIconView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        phoneIconView.setOnClickListener(this);
        bankGroupView.setOnClickListener(this);

    }

    @Override
    public void initData() {
        presenter = new BindCardStep1Presenter();
        presenter.attach(this);
        checkCameraPermission();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bindcard_step1;
    }

    @Override
    public void loadData() {
        presenter.loadData();
        initOcr();
    }

    /**
     * The engine must be ready before the scan icon is tapped. onClick hands this instance to the
     * capture screen, and the scanned number is read back from it afterwards.
     */
    public void initOcr() {
        // 初始化银行卡识别引擎
        ocrEngine = new OcrEngine();
        ocrEngine.prepare();

        OcrStatus status = ocrEngine.initEngine(this, ocrEngine.getConfig());
        if (status == OcrStatus.TR_TIME_OUT) {

        } else if (status != OcrStatus.TR_FAIL) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine created in initOcr, which runs from loadData.
        ocrEngine.release();
        presenter.detach();

    }

    /**
     * The explanation dialog requests the camera only on API 23 and up. Below that, the grant is
     * fixed at install. Permission request code 1 is separate from activity request code 1.
     */
    public void checkCameraPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            showDialog("请允许程序打开摄像头权限，否则程序将不能正常工作，如果系统权限申请菜单未能弹出，请自行前往设置->应用权限管理中设置", "提示", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] perms = {Manifest.permission.CAMERA};
                        requestPermissions(perms, 1);
                    }
                    dismissDialog();
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_card_number_icon: {
                // The engine type is a static field on CaptureActivity and is set just before
                // launching it.
                CaptureActivity.engineType = OcrEngineType.TIDBANK;
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("engine", ocrEngine);
                // Request code 2. onActivityResult reads the number from ocrEngine, not from the
                // returned intent.
                startActivityForResult(intent, 2);
            }
            break;
            case R.id.bind_card_btn: {
                presenter.sendHeartbeat(this, EventTracker.INSTANCE.buildButtonEvent("bank-add:next"));

                // userInfo must already have been set through setUserInfo. validateInput checks
                // the bank and the card number only.
                if (validateInput()) {
                    // Spaces are stripped, so "1234 5678 9012 3456" is posted as 16 digits.
                    String cardNumber = StringUtil.stripSpaces(cardNumberInput.getText().toString());
                    String phone = StringUtil.stripSpaces(phoneInput.getText().toString());
                    postInfo = new BankCardPostInfo(selectedBank.getAbbr(), selectedBank.getShortName(), "", userInfo.getIdCard(), userInfo.getRealName(),
                            cardNumber, phone);
                    presenter.postBankCard(postInfo);
                }
            }
            break;
            case R.id.bind_card_bank_group:
                // The bank list loads lazily. setBanks opens the popup once the list arrives.
                if (banks.size() > 0) {
                    showBankPopup();
                } else {
                    presenter.loadBankList();
                }
                break;

            case R.id.bind_card_phone_icon: {
                showDialog("银行预留手机号是办理该银行卡时所填写的手机号码。没有预留、手机号忘记或者已停用，请联系相关银行。");
            }
            break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // A 10086 result from step 2 is forwarded with its post info, so this screen's
                // caller reloads too.
                if (resultCode == 10086 && data != null) {

                    BankCardPostInfo postInfo = data.getParcelableExtra("bank_card_post_info");
                    Intent intent = new Intent();
                    intent.putExtra("bank_card_post_info", postInfo);
                    setResult(10086, intent);
                    finish();
                }
                break;

            case 2: {
                if (data != null) {
                    data.getExtras();
                    // 获得卡号
                    String bankcardNumber = ocrEngine.getField(OcrField.TBANK_NUM);
                    // The field keeps the stripped number while the input shows the text as
                    // scanned. The cursor is moved to the end.
                    if (!TextUtil.INSTANCE.isEmptyOrNull(bankcardNumber)) {
                        cardNumber = StringUtil.stripSpaces(bankcardNumber);
                        cardNumberInput.setText(bankcardNumber);
                        cardNumberInput.setSelection(bankcardNumber.length());

                    }
                }
            }
            break;
            default:
        }
    }

    /**
     * Checks in order: a bank is selected, the number is non-empty, it has 14–20 digits after
     * removing spaces, and the bank name text is set. The first failure shows a toast and returns
     * false. For example, "1234 5678 9012 3" has 13 digits and is rejected.
     */
    public boolean validateInput() {
        if (selectedBank == null) {
            showToast("请选择所属银行");
            return false;
        }
        String typedNumber = cardNumberInput.getText().toString();
        if (TextUtils.isEmpty(typedNumber)) {
            showToast("请输入银行卡卡号");
            return false;
        }
        String digits = StringUtil.stripSpaces(typedNumber);

        int length = digits.length();

        if (length < 14 || length > 20) {
            showToast("您输入的卡号位数不正确，请确认");
            return false;
        }

        String cardName = bankNameView.getText().toString();
        if (TextUtils.isEmpty(cardName)) {
            showToast("请选择所属银行");
            return false;
        }
        return true;
    }

    public void showBankPopup() {
        // Built once and reused. Later calls only show it again and refresh the adapter, which
        // reads banks in place.
        if (bankPopup == null) {
            bankPopup = new PopupWindow(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_cards_list, null);
            bankPopup.setContentView(contentView);
            RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.cards_list_recyclerview);
            TextView cardsMoreBtn = (TextView) contentView.findViewById(R.id.cards_list_close);
            TextView popTitle = (TextView) contentView.findViewById(R.id.cards_list_title_tv);
            popTitle.setText("银行列表");
            bankAdapter = new PopBindCardAdapter(this, banks);
            bankAdapter.setItemClickListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(bankAdapter);

            cardsMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bankPopup.dismiss();
                }
            });
            bankPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            bankPopup.setHeight(ScreenUtils.dipToPx(this, 270));

            // A non-null background lets the back key dismiss the popup on older API levels.
            bankPopup.setBackgroundDrawable(new ColorDrawable());
            bankPopup.setOutsideTouchable(false);
            bankPopup.isTouchable();
            bankPopup.setFocusable(true);
            bankPopup.setAnimationStyle(R.style.popWindowAnim);
            bankPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1.0F);
                }
            });
        }
        // The window is dimmed to 0.5 while the popup shows. The dismiss listener restores 1.0.
        setBackgroundAlpha(0.5F);
        //显示在底部
        bankPopup.showAtLocation(phoneInput, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        bankAdapter.notifyDataSetChanged();
    }

    public String getBankShortName() {
        return bankShortName;
    }

    @Override
    public void onItemClick(View view, int position) {
        bankPopup.dismiss();
        // The bank name text set here is what validateInput checks alongside selectedBank.
        selectedBank = banks.get(position);
        bankShortName = banks.get(position).getShortName();
        bankNameView.setText(banks.get(position).getShortName());
        loadBankIcon(selectedBank.getAbbr());
    }

    public void loadBankIcon(String bankCode) {
        // For example, bankCode "XYZ" gives h5BaseUrl +
        // "static/img/app/bank/bank_icon_2x_XYZ.png". The default logo shows until the image
        // loads.
        String bankIconUrl = ApiManager.h5BaseUrl + "static/img/app/bank/bank_icon_2x_" + bankCode + ".png";
        BannerImageLoader.loadUrlWithPlaceholder(this, bankIconUrl, bankIconView, R.mipmap.ic_default_bank_logo);
    }

    /**
     * Copies into the list the adapter holds, then shows the popup.
     */
    public void setBanks(List<BankInfo> resBanks) {
        banks.clear();
        banks.addAll(resBanks);
        showBankPopup();
    }

    public void showTip(String tips) {
        showToast(tips);
    }

    public void showHint(String msg) {
        showToast(msg);
    }

    public void goToStep2() {
        // Passes the postInfo built on the last press of the next button. The request code 1
        // result returns to onActivityResult.
        BindCardStep2Activity.start(this, postInfo, 1);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        ownerNameView.setText(this.userInfo.getRealName());
    }

    public void showNotice(String msg) {
        showToast(msg);
    }
}
