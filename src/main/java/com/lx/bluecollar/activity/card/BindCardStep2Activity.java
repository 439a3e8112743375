/*
 * Second step of binding a bank card: the caller passes a BankCardPostInfo through start, and
 * initData reads it back and attaches a presenter. initViews then forces the keyboard onto the
 * code field, starts the resend countdown and fills the note with the phone value passed through
 * TextUtil.INSTANCE.maskIdNumber. A resend click posts postInfo again through the presenter.
 * Confirm checks that the code is not empty, stores it in postInfo and calls updateBankCard.
 * finishBindSuccess returns that same postInfo to the caller. initViews dereferences postInfo, so
 * initData must run before it.
 */
package com.lx.bluecollar.activity.card;

import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.channey.timerbutton.TimerButton;
import com.channey.utils.TextUtil;
import java.util.HashMap;

import com.lx.bluecollar.R;
import com.lx.bluecollar.activity.BaseActivity;
import com.lx.bluecollar.bean.bankcard.BankCardPostInfo;
import com.lx.bluecollar.presenter.bankcard.BindCardStep2Presenter;
import com.lx.bluecollar.util.EventTracker;
import com.lx.bluecollar.util.ScreenUtils;

/**
 * 绑卡第二步：输入验证码
 */

public class BindCardStep2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity is started for a result so the caller can receive the postInfo that
     * finishBindSuccess returns. The extra key must match the one read in initData and written in
     * finishBindSuccess.
     */
    public static void start(BaseActivity c, BankCardPostInfo info, int reqCode) {
        Intent intent = new Intent(c, BindCardStep2Activity.class);
        intent.putExtra("bank_card_post_info", info);
        c.startActivityForResult(intent, reqCode);
    }

    private BankCardPostInfo postInfo;

    LinearLayout contentLayout;
    TextView noteText;
    EditText authCodeEdit;
    TimerButton timerButton;
    TextView confirmButton;

    BindCardStep2Presenter presenter;

    @Override
    public void initData() {
        // If the activity is launched without this extra, postInfo is null, and initViews and both
        // click handlers then fail when they dereference it.
        postInfo = getIntent().getParcelableExtra("bank_card_post_info");
        presenter = new BindCardStep2Presenter();
        presenter.attach(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bindcard_step2;
    }

    @Override
    public void setListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initExtra() {
    }

    @Override
    public void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.bindcard_step2_contentView);
        noteText = (TextView) findViewById(R.id.bindcard_step2_note1);
        authCodeEdit = (EditText) findViewById(R.id.bindcard_step2_authcode_ed);
        timerButton = (TimerButton) findViewById(R.id.bindcard_step2_timerbutton);
        confirmButton = (TextView) findViewById(R.id.bindcard_step2_btn_confirm);
        setTitle("添加银行卡");
        showSoftInputOnLayout();
        // The countdown starts as soon as the views are ready, before any resend click.
        timerButton.start();
        showNote();
        setTimerListeners();
        String noteTemplate = getString(R.string.bind_card_step2_note);
        // The string resource must contain exactly one format placeholder, which receives the
        // masked phone value.
        noteTemplate = String.format(noteTemplate, TextUtil.INSTANCE.maskIdNumber(postInfo.getPhone()));
        noteText.setText(noteTemplate);
    }

    public void setTimerListeners() {
        timerButton.setOnCountingListener(new TimerButton.OnCountingListener() {
            @Override
            public void onCounting(long millisUntilFinished) {
                // Integer division truncates the remaining time, so 59999 ms displays as "59秒后重发".
                SpannableString sp = toSpannable((millisUntilFinished / 1000) + "秒后重发");
                timerButton.setText(sp);
            }

            @Override
            public void onFinish() {
                timerButton.setText("获取验证码");
            }
        });
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend click restarts the countdown, logs an event, and then re-posts the
                // unchanged postInfo to request a new code.
                timerButton.start();
                HashMap<String, String> event = EventTracker.INSTANCE.buildButtonEvent("bank-captcha:captcha");
                presenter.sendHeartbeat(BindCardStep2Activity.this, event);
                presenter.postBankCard(postInfo);
            }
        });
    }

    public void showSoftInputOnLayout() {
        // The keyboard is requested after layout, once authCodeEdit is attached to the window.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(authCodeEdit, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                ViewTreeObserver obs = contentLayout.getViewTreeObserver();
                // The listener removes itself so the keyboard is forced open only on the first
                // layout pass. The isAlive check avoids the IllegalStateException that a dead
                // observer throws when a listener is removed.
                if (obs.isAlive())
                    obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This call pairs with presenter.attach in initData.
        presenter.detach();
    }

    public void showNote() {
        noteText.setVisibility(View.VISIBLE);
    }

    public boolean validateCode() {
        boolean isValid = true;
        String code = authCodeEdit.getText().toString();
        // Only emptiness is checked, so any non-empty text, even whitespace, passes.
        if (TextUtils.isEmpty(code)) {
            isValid = false;
            showToast("请输入验证码");
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bindcard_step2_btn_confirm) {
            ScreenUtils.playScaleAnimation(confirmButton);
            HashMap<String, String> event = EventTracker.INSTANCE.buildButtonEvent("bank-captcha:submit");
            // The heartbeat is sent before validation, so the submit event is logged even when the
            // code is empty.
            presenter.sendHeartbeat(this, event);
            if (validateCode()) {
                String code = authCodeEdit.getText().toString();
                // The code is written into the shared postInfo, so a later resend and the result
                // intent both carry it.
                postInfo.setCode(code);
                presenter.updateBankCard(postInfo);
            }
        }
    }

    public void finishBindSuccess() {
        showToast("绑卡成功");
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("bank_card_post_info", postInfo);
        // The caller receives postInfo under the same key used by start and must match this result
        // code.
        setResult(10086, intent);
        finish();
    }

    public void showError(String msg) {
        showToast(msg);
    }

    public void showWarning(String msg) {
        showToast(msg);
    }

    public void onCaptchaSent() {
        // nothing to do..
    }

}
