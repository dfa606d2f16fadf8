/*
 * Builds the shared send-red-packet screen: subclasses supply the inner form layout, session type
 * and packet count, while this class validates the typed amount, shows the total and drives
 * payment. Each edit of the amount runs the input filter, then the single-amount and total checks
 * that set the error line and enable the send button. Pressing send loads the balance and then the
 * server-calculated pay amount, and opens the pay dialog with both. Creating the order either
 * sends at once for the LINGXI pay type or launches WeChat pay. The payment result is then polled
 * at most twice before an EnvelopeBean is returned to the caller as the activity result.
 */
package com.netease.nim.demo.redpacket.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.data.repo.BalanceRepo;
import com.ixtavan.ei.common.data.vo.RedPacketCover;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.ParseUtil;
import com.ixtavan.ei.common.utils.PromptDialog;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.NetworkUtil;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.repo.RedPacketApiRepository;
import com.ixtavan.ei.message.data.vo.EnvelopeBean;
import com.ixtavan.ei.message.data.vo.RedPacketCalculationRequest;
import com.ixtavan.ei.message.data.vo.RedPacketCreateBean;
import com.ixtavan.ei.message.data.vo.RedPacketCreateRequest;
import com.ixtavan.ei.message.data.vo.RedPacketInfoRequest;
import com.ixtavan.ei.message.data.vo.RedPacketMaxInfo;
import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.third.GetPayInfoListener;
import com.baijiahulian.pay.sdk.third.ThirdPay;
import com.netease.nim.demo.redpacket.RedPacketPayTypeEnum;
import com.netease.nim.demo.redpacket.RedPacketTypeEnum;
import com.netease.nim.demo.redpacket.RedPacketTypeP2PEnum;
import com.netease.nim.demo.redpacket.manager.RedPacketCoverManager;
import com.netease.nim.demo.redpacket.manager.RedPacketCreateCache;
import com.netease.nim.demo.redpacket.manager.RedPacketManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 发送红包
 */
public abstract class BaseRedPacketActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the WeChat pay launch; any result that does not carry COVER_REQUEST_CODE is
     * treated as a payment result in onActivityResult.
     */
    private static final int REQUEST_CODE = 10010;
    /**
     * Request code for the cover picker; a RESULT_OK reply only refreshes the cover name label.
     */
    private static final int COVER_REQUEST_CODE = 10247;
    private static final String TAG = "BaseRedPacketActivity";
    protected EditText moneyTv;
    protected EditText redpacketContentTV;
    protected TextView totalAmountTV;
    protected RedPacketTypeEnum redPacketTypeEnum = RedPacketTypeEnum.NORMAL;
    protected RedPacketTypeP2PEnum redPacketTypeP2PEnum = RedPacketTypeP2PEnum.P2P;
    protected View moneyErrorLayout;
    protected TextView moneyErrorTipsLayout;
    /**
     * Starts as an empty instance and is replaced when getMaxInfo succeeds in initData; the limit
     * checks read whatever instance is present at the moment of the check.
     */
    protected RedPacketMaxInfo redPacketMaxInfo = new RedPacketMaxInfo();
    protected View sendButton;
    /**
     * Fixed to Locale.US so the decimal separator is always '.', which keeps formatted amounts
     * parseable by Double.valueOf and consistent in request bodies whatever the device locale.
     */
    public final DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * 灵犀红包 id
     */
    private long lingXiRedPacketNumber = 0;
    /**
     * 红包支付方式
     */
    private RedPacketPayTypeEnum redPacketPayTypeEnum;

    /**
     * Set when createRedPacket succeeds; sendRedPacketMessage builds the result intent only when
     * it is non-null, and openWXToPay stores it in the create cache.
     */
    private RedPacketCreateBean redPacketCreateBean;

    /**
     * Holds the "creating" dialog from createRedPacketOrder so the payment-result path can show it
     * again and the failure, success and destroy paths can dismiss it.
     */
    private PromptDialog promptDialog;

    /**
     * Keeps the latest two-second retry timer so its own callback can dispose it after firing.
     */
    private Disposable disposableTimer;

    private View redPacketCover;

    /**
     * Layout resource of the subclass form, inflated into redpacket_container below the shared
     * fields.
     */
    abstract int getContentLayout();
    public abstract SessionTypeEnum getSessionTypeEnum();

    public String sessionId;

    private TextView coverNameText;
    @Override
    protected int getLayout() {
        // Outer layout shared by every subclass; it must contain the views that initView looks up
        // by id.
        return R.layout.message_redpacket_layout;
    }

    /**
     * Must run after the layouts exist: it inflates the subclass form first, so views from that
     * form are also reachable through findViewById.
     */
    protected void initView() {
        ViewGroup redpacketContainer = (ViewGroup) findViewById(R.id.redpacket_container);

        LayoutInflater.from(this).inflate(getContentLayout(), redpacketContainer);
        sendButton = findViewById(R.id.redpacket_send_button);
        sendButton.setOnClickListener(this);
        totalAmountTV = (TextView) findViewById(R.id.redpacket_amount);
        moneyTv = (EditText) findViewById(R.id.redpacket_total_money);
        final TextView moneyHiddenTv = (TextView) findViewById(R.id.redpacket_total_money_hidden);
        redpacketContentTV = (EditText) findViewById(R.id.redpacket_content);
        moneyErrorLayout = findViewById(R.id.money_error_layout);
        moneyErrorLayout.setVisibility(View.GONE);
        moneyErrorTipsLayout = (TextView) findViewById(R.id.money_error_tip_layout);

        moneyTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Amounts are always laid out left to right and pinned to the end, so digits and the dot
        // keep their order in right-to-left locales.
        moneyTv.setTextDirection(View.TEXT_DIRECTION_LTR);
        moneyTv.setFilters(moneyFilter());
        moneyTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The single-amount check runs before inputChanged, and the total check runs only
                // after it, because checkTotalAmountValid reads the total that inputChanged has
                // just written into totalAmountTV.
                boolean valid = checkMoneyValid();
                inputChanged();
                if (valid) {
                    checkTotalAmountValid();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hidden placeholder view stands in for a hint and is shown only while the
                // field is empty.
                if (TextUtils.isEmpty(s)) {
                    moneyHiddenTv.setVisibility(View.VISIBLE);
                } else {
                    moneyHiddenTv.setVisibility(View.GONE);
                }
            }
        });

        final View moneyDividerLayout = findViewById(R.id.money_divider_layout);
        // The divider under the amount field is dark while the field has focus and light
        // otherwise; the content field below uses the same pair of colors.
        moneyTv.setOnFocusChangeListener((view, b) -> {
            if (b) {
                moneyDividerLayout.setBackgroundColor(getResources().getColor(R.color.color_202237));
            } else {
                moneyDividerLayout.setBackgroundColor(getResources().getColor(R.color.color_E9E9EB));
            }
        });

        final View contentDivider = findViewById(R.id.content_divider);
        redpacketContentTV.setOnFocusChangeListener((view, b) -> {
            if (b) {
                contentDivider.setBackgroundColor(getResources().getColor(R.color.color_202237));
            } else {
                contentDivider.setBackgroundColor(getResources().getColor(R.color.color_E9E9EB));
            }
        });

        redPacketCover = findViewById(R.id.redpacket_cover);
        // Opens the cover picker for a result; onActivityResult matches COVER_REQUEST_CODE and
        // refreshes the label.
        redPacketCover.setOnClickListener(v -> {
            Intent intent = new Intent(this, RedPacketCoverActivity.class);
            startActivityForResult(intent, COVER_REQUEST_CODE);
        });

        coverNameText = (TextView) findViewById(R.id.coverNameText);
        // Fills the cover label once at start-up from the cover manager, before any picker result
        // arrives.
        setRedPacketCoverName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a non-empty "account" extra there is no target session, so an error toast is
        // shown and finish() is called.
        if (!parserIntent()) {
            ToastUtils.showToast(R.string.common_params_error);
            finish();
        }

        initView();
        initData();
    }

    /**
     * Returns one filter that limits the amount text to at most two decimals and keeps the field
     * from growing past nine characters.
     */
    private InputFilter[] moneyFilter() {
        return new InputFilter[]{
                new InputFilter() {
                    int decimalNumber = 2;

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String sourceText = source.toString();
                        String destText = dest.toString();
                        //验证删除等按键
                        if (destText.length() >= 9) {
                            return "";
                        }
                        // An empty source means a deletion; returning "" accepts it as is.
                        if (TextUtils.isEmpty(sourceText)) {
                            return "";
                        } else if (sourceText.equals(".") && destText.length() == 0) {
                            return "0.";
                        }

                        //验证输入金额的小数位数
                        if (destText.contains(".") && dend - destText.indexOf(".") >= (decimalNumber + 1)) {
                            return "";
                        } else {
                            return null;
                        }
                    }
                }};
    }

    /**
     * 输入框有变动
     */
    protected void inputChanged() {
        // Recomputes the displayed total from the current amount and count, then refreshes the
        // send button state.
        final double money = getMoney();
        final long count = getCount();
        try {
            // For RANDOM packets the typed amount is already the total; otherwise it is a
            // per-packet amount, so 2.5 with a count of 3 shows "7.50".
            if (redPacketTypeEnum == RedPacketTypeEnum.RANDOM && count > 0) {
                totalAmountTV.setText(String.valueOf(decimalFormat.format(money)));
            } else {
                totalAmountTV.setText(String.valueOf(decimalFormat.format(money * count)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // checkValid repeats the single-amount check, which also updates the error line and text
        // color as a side effect.
        sendButton.setEnabled(checkValid());
    }

    /**
     * The count defaults to one packet; every amount and request calculation in this class uses
     * whatever this returns.
     */
    protected long getCount() {
        return 1;
    }

    @Override
    public View getMiddleView(Context mContext) {
        return TitleBarHelper.INSTANCE.createMiddleView("发红包", this);
    }

    @Override
    public View getLeftView(Context mContext) {
        // A newly built ImageView has no layout params yet, so the null branch creates
        // RelativeLayout params before the 24dp size is set.
        ImageView view = new ImageView(this);
        ViewGroup.LayoutParams paramsTemp = view.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paramsTemp;
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = ScreenUtil.dip2px(24);
        params.height = ScreenUtil.dip2px(24);
        view.setLayoutParams(params);
        view.setImageResource(R.drawable.common_icon_del);
        // The close icon goes through onBackPressed, so the keyboard is hidden before the screen
        // closes.
        view.setOnClickListener(v -> {
            onBackPressed();
        });
        return view;
    }

    @Override
    public View getRightView(Context mContext) {
        TextView view = new TextView(this);
        view.setText(getResources().getString(R.string.message_red_packet_records));
        view.setTextColor(Color.parseColor("#202237"));
        view.setTextSize(14);
        view.setOnClickListener(v -> {
            // Opens the red packet records page by its route path.
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/message/redpacket/record")
                    .navigation(BaseRedPacketActivity.this);
        });
        return view;
    }

    /**
     * Loads the server limits off the main thread and stores them on the main thread; on error the
     * empty default instance stays in place.
     */
    private void initData() {
        final Disposable disposable = RedPacketApiRepository.Companion.getInstance().getMaxInfo()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((redPacketMaxInfo) ->{ this.redPacketMaxInfo = redPacketMaxInfo;},
                        throwable -> {
                            throwable.printStackTrace();
                        });

        mDisposable.add(disposable);
    }

    protected boolean parserIntent() {
        // The session id comes from the "account" extra and is later sent with the create request
        // and the cache.
        sessionId = getIntent().getStringExtra("account");
        return !TextUtils.isEmpty(sessionId);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.redpacket_send_button) {
            // Rapid repeat taps are ignored so that only one balance and calculation chain starts
            // per press.
            if (CommonUtilKt.isFastClick()) return;
            if (!NetworkUtil.isNetworkConnected(this)) {
                ToastUtils.showToast(getString(R.string.common_connect_fail));
                return;
            } else {
                // The loading dialog stays up across both requests and is dismissed on success or
                // on failure of either one.
                final PromptDialog dialog = DialogUtils.INSTANCE.createPromptDialog(this, null, true, com.ixtavan.ei.library.R.drawable.library_toast_loading);
                dialog.show();

                // 先获取钱包余额   -》  然后请求服务器 支付金额
                final Disposable disposable =
                        BalanceRepo.Companion.getInstance().getBalance()
                                .subscribe((balanceResponse) ->
                                                {
                                                    Blog.i(TAG, balanceResponse.getBalance() + "");

                                                    // Runs inside the balance callback so that the pay
                                                    // dialog can receive both the balance and the
                                                    // server-calculated pay amount; the amount is
                                                    // formatted with two decimals.
                                                    final RedPacketCalculationRequest request = new RedPacketCalculationRequest(redPacketTypeEnum.getID(),
                                                            decimalFormat.format(getMoney()),
                                                            getCount()
                                                    );

                                                    final Disposable disposableTemp = RedPacketApiRepository.Companion.getInstance().calculation(request)
                                                            .subscribe((management) ->
                                                                    {
                                                                        Blog.i(TAG, management.getPayMoney() + "");
                                                                        dialog.dismiss();
                                                                        // The bind status from the balance reply goes along
                                                                        // to the pay dialog, together with the balance and
                                                                        // the pay amount.
                                                                        sendRedPacketDialog(balanceResponse.getBalance(), management.getPayMoney(), balanceResponse.getBindStatus());
                                                                    },
                                                                    throwable -> {
                                                                        dialog.dismiss();
                                                                        throwable.printStackTrace();
                                                                    });

                                                    mDisposable.add(disposableTemp);
                                                }
                                                , throwable -> {
                                                    dialog.dismiss();
                                                    throwable.printStackTrace();
                                                }
                                );

                mDisposable.add(disposable);

            }
        }
    }

    /**
     * Converts the string figures into floats for the pay dialog; any value that fails to parse
     * falls back to 0.
     */
    private void sendRedPacketDialog(String balance, String payMoney, boolean bindStatus) {
        Float balanceFloat = 0f;
        Float payMoneyFloat = 0f;
        Float totalAmountFloat = 0f;
        try {
            balanceFloat = Float.valueOf(balance);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            payMoneyFloat = Float.valueOf(payMoney);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // The total is read from the text shown in totalAmountTV, which is the amount
            // inputChanged last formatted.
            totalAmountFloat = Float.valueOf(String.valueOf(getTotalAmount()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        RedPacketPayDialogFragment.newInstance(totalAmountFloat, balanceFloat, payMoneyFloat, bindStatus).show(getSupportFragmentManager(), "RedPacketPayDialogFragment");
    }


    /**
     * Validity for the send button; here it is only the single-amount check.
     */
    public boolean checkValid() {
        return checkMoneyValid();
    }

    /**
     * Rejects a total that is zero or below without touching the error line; a total above
     * maxMoney_ shows the formatted limit in red, and any other total clears the error.
     */
    protected boolean checkTotalAmountValid() {
        final double totalAmount = getTotalAmount();
        if (totalAmount <= 0) return false;
        if (totalAmount > redPacketMaxInfo.getMaxMoney_()) {
            moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_max_limit_string, decimalFormat.format(redPacketMaxInfo.getMaxMoney_())));
            moneyErrorLayout.setVisibility(View.VISIBLE);
            moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
            return false;
        } else {
            moneyErrorLayout.setVisibility(View.GONE);
            moneyTv.setTextColor(getResources().getColor(R.color.color_202237));
        }
        return true;
    }


    /**
     * 当前输入金额
     *
     * @return
     */
    protected double getMoney() {
        // Empty or unparseable text returns 0, which the validity checks treat as invalid.
        final String totalStr = moneyTv.getText().toString();
        if (!TextUtils.isEmpty(totalStr)) {
            try {
                return Double.valueOf(totalStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 当前输入总金额
     *
     * @return
     */
    private double getTotalAmount() {
        // Parses the formatted total, so it only reflects the last inputChanged run; empty or bad
        // text gives 0.
        final String totalStr = totalAmountTV.getText().toString();
        if (!TextUtils.isEmpty(totalStr)) {
            try {
                return Double.valueOf(totalStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    protected boolean checkMoneyValid() {
        final double money = getMoney();
        // Zero or less is always invalid, but the red error text appears only when something was
        // typed; an empty field just resets to the normal state.
        if (money <= 0) {
            if (!TextUtils.isEmpty(moneyTv.getText().toString())) {
                moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_min_limit_string));
                moneyErrorLayout.setVisibility(View.VISIBLE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
            } else {
                moneyErrorLayout.setVisibility(View.GONE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_202237));
            }
            return false;
        } else if (money > redPacketMaxInfo.getSingleMaxMoney_()) {
            moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_single_max_limit_string, decimalFormat.format(redPacketMaxInfo.getSingleMaxMoney_())));
            moneyErrorLayout.setVisibility(View.VISIBLE);
            moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
            return false;
        } else {
            moneyErrorLayout.setVisibility(View.GONE);
            moneyTv.setTextColor(getResources().getColor(R.color.color_202237));
        }
        return true;
    }

    /**
     * Builds the result returned to the caller under the "data" extra: packet number, message, the
     * sender's own account and the cover that is current at send time.
     */
    private Intent makeMessageIntent(RedPacketCreateBean bean) {
        final Intent intent = new Intent();
        final EnvelopeBean envelopeBean = new EnvelopeBean();
        envelopeBean.setEnvelopesID(bean.getNumber());
        envelopeBean.setEnvelopeMessage(getredpacketContent());
        envelopeBean.setEnvelopeName(NimUIKit.getAccount());
        envelopeBean.setRedPacketCover(RedPacketCoverManager.getInstance().getCurrentCover());
        intent.putExtra("data", envelopeBean);
        return intent;
    }

    /**
     * A blank message falls back to the field hint; the value is trimmed in both cases.
     */
    private String getredpacketContent() {
        String redpacketContent = redpacketContentTV.getText().toString();
        if (TextUtils.isEmpty(redpacketContent.trim()))
            redpacketContent = redpacketContentTV.getHint().toString();
        return redpacketContent.trim();
    }

    /**
     * 请求创建红包服务器
     */
    public void createRedPacketOrder(RedPacketPayTypeEnum redPacketPayTypeEnum, Float payMoneyFloat) {
        this.redPacketPayTypeEnum = redPacketPayTypeEnum;

        final RedPacketCreateRequest request = new RedPacketCreateRequest(
                getredpacketContent(),
                redPacketTypeP2PEnum.getID(),
                redPacketTypeEnum.getID(),
                decimalFormat.format(payMoneyFloat),
                redPacketPayTypeEnum.getID(),
                decimalFormat.format(getMoney()),
                getCount(),
                sessionId
        );

        // The "creating" dialog is kept in promptDialog so the later payment-result polling can
        // show it again and the failure or success paths can dismiss it.
        promptDialog = DialogUtils.INSTANCE.createPromptDialog(this, getString(R.string.message_redpacket_creating_string), false, com.ixtavan.ei.library.R.drawable.library_toast_loading);
        promptDialog.show();

        final Disposable disposable = RedPacketApiRepository.Companion.getInstance().createRedPacket(request)
                .subscribe(redPacketCreateBean -> {
                            this.redPacketCreateBean = redPacketCreateBean;
                            // With the LINGXI pay type the order needs no external payment, so the
                            // message is sent at once; any other type hides the dialog and goes to
                            // WeChat.
                            if (redPacketPayTypeEnum == RedPacketPayTypeEnum.LINGXI) {
                                sendRedPacketMessage();
                            } else {
                                dismissSendRedPacketDialog();
                                startWXPay(redPacketCreateBean);
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            sendRedPacketFailed();
                        });

        mDisposable.add(disposable);
    }

    /**
     * 微信支付
     */
    public void startWXPay(RedPacketCreateBean redPacketCreateBean) {
        // If WeChat is not installed only an alert is shown; no order state is cleared and no
        // payment starts.
        if (AppConfig.INSTANCE.getWxApi().isWXAppInstalled()) {
            checkPayParams(redPacketCreateBean);
        } else {
            DialogUtils.INSTANCE.showAlertDialog(this, null, getResources().getString(R.string.common_install_we_chat_tips), true);
        }
    }

    /**
     * 检查支付参数是否合法
     */
    private void checkPayParams(RedPacketCreateBean redPacketCreateBean) {
        // Every field needed to start payment comes from the create reply; an empty string or a
        // zero number in any of them ends in the create-failed dialog.
        String userKey = redPacketCreateBean.getUserKey();
        String userToken = redPacketCreateBean.getUserToken();
        long payOrderNumber = redPacketCreateBean.getPayOrderNumber();
        String payMoney = redPacketCreateBean.getPayMoney();
        long lingXiRedPacketNumber = redPacketCreateBean.getNumber();

        // The token is logged only as "***" or an empty string, never in clear text.
        Blog.d(TAG, "userKey:" + userKey
                + " userToken:" + (TextUtils.isEmpty(userToken) ? "" : "***")
                + " payOrderNumber:" + payOrderNumber
                + " payMoney:" + payMoney
                + " lingXiRedPacketNumber:" + lingXiRedPacketNumber
        );

        if (TextUtils.isEmpty(userKey)
                || TextUtils.isEmpty(userToken)
                || payOrderNumber == 0
                || TextUtils.isEmpty(payMoney)
                || lingXiRedPacketNumber == 0) {
            sendRedPacketFailed();
        } else {
            openWXToPay(userKey, userToken, payOrderNumber, payMoney, lingXiRedPacketNumber);
        }
    }

    private void openWXToPay(String userKey, String userToken, long payOrderNumber, String payMoney, long lingXiRedPacketNumber) {
        Blog.d(TAG, "openWXToPay");

        // The user id must be registered with the pay SDK before ThirdPay.pay is called.
        BJPay.registerUserId(userKey, userToken);
        float payMoneyFloat = ParseUtil.strParseToFloat(payMoney);
        // A pay amount that parses to exactly 0 is treated as an error and stops before any state
        // is saved.
        if (0.0f == payMoneyFloat) {
            Blog.e(TAG, "payMoneyFloat is error!");
            sendRedPacketFailed();
        } else {
            // Stored so that onActivityResult can query this packet's status once the pay screen
            // returns.
            this.lingXiRedPacketNumber = lingXiRedPacketNumber;
            // Caches the created order together with message, session and a creation timestamp in
            // RedPacketManager; the cache is cleared when the status poll reports success or
            // failure.
            final RedPacketCreateCache redPacketCreateCache = new RedPacketCreateCache(redPacketCreateBean,
                    getredpacketContent(),
                    sessionId,
                    getSessionTypeEnum(),
                    System.currentTimeMillis());

            RedPacketManager.getInstance().setRedPacketCreateCache(redPacketCreateCache);
            // 调用支付
            ThirdPay.pay(this, payOrderNumber, payMoneyFloat, ThirdPay.PayType.PAY_WEIXIN, REQUEST_CODE, new GetPayInfoListener() {
                @Override
                public void showLoading() {
                }

                @Override
                public void hideLoading() {

                }
            });
        }
    }

    /**
     * Shows the creating dialog again for the status check, but only while the activity is not
     * finishing and the dialog exists and is hidden.
     */
    private void showRedPacketPromptDialog() {
        if (!isFinishing()) {
            if (promptDialog != null && !promptDialog.isShowing()) {
                promptDialog.show();
            }
        }
    }

    private void dismissSendRedPacketDialog() {
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
    }

    //  =========================  微信回调   =========================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is logged with the stored packet number, to link pay returns to the order.
        super.onActivityResult(requestCode, resultCode, data);

        Blog.d(TAG, "onActivityResult: requestCode：" + requestCode + " resultCode:" + resultCode +
                " data:" + data + " lingXiRedPacketNumber：" + lingXiRedPacketNumber);

        if (requestCode == COVER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setRedPacketCoverName();
            }
        } else {
            // Any request code other than the cover one, whatever its result code, starts the
            // status check against the stored packet number as the first try.
            showRedPacketPromptDialog();
            checkRedPacketStatus(lingXiRedPacketNumber, true);
        }
    }

    /**
     * 微信回调，检查红包状态
     *
     * @param lingXiRedPacketNumber 灵犀红包的 id
     */
    private void checkRedPacketStatus(long lingXiRedPacketNumber, boolean isFirstCheckRedPacketStatus) {
        // Queries the packet status: status 1 means paid, so the cache is cleared and the message
        // is sent; otherwise the first check retries once, and a second miss or any error ends in
        // the WeChat-failed dialog.
        Blog.d(TAG, "checkRedPacketStatus lingXiRedPacketNumber:" + lingXiRedPacketNumber + " isFirstCheckRedPacketStatus:" + isFirstCheckRedPacketStatus);

        final Disposable disposable =
                RedPacketApiRepository.Companion.getInstance().getGiftInfoAndStatus(new RedPacketInfoRequest(lingXiRedPacketNumber))
                        .subscribe(redPacketInfo -> {
                                    Blog.d(TAG, "getGiftInfoAndStatus success pay status:" + redPacketInfo.getGiftStatus());
                                    if (redPacketInfo.getGiftStatus() == 1) {
                                        RedPacketManager.getInstance().clear();
                                        sendRedPacketMessage();
                                    } else {
                                        if (isFirstCheckRedPacketStatus) {
                                            checkRedPacketStatusAfter2Seconds(lingXiRedPacketNumber);
                                        } else {
                                            sendRedPacketFailedByWXPay();
                                        }
                                    }
                                },
                                throwable -> {
                                    sendRedPacketFailedByWXPay();
                                    throwable.printStackTrace();
                                    Blog.e(TAG, "getGiftInfoAndStatus failed:" + throwable.getMessage());
                                });

        mDisposable.add(disposable);
    }


    /**
     * 2 秒后，再去问监数，检查是否发送成功
     */
    private void checkRedPacketStatusAfter2Seconds(long lingXiRedPacketNumber) {
        // Waits two seconds, then runs the second and last status check on the main thread.
        Blog.d(TAG, "checkRedPacketStatusAfter2Seconds start lingXiRedPacketNumber:" + lingXiRedPacketNumber);

        final Disposable disposable = disposableTimer =
                Observable.timer(2, TimeUnit.SECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((aLong) -> {
                            Blog.d(TAG, "checkRedPacketStatusAfter2Seconds end");
                            checkRedPacketStatus(lingXiRedPacketNumber, false);
                            // Disposes the timer after it fires; the stored disposable is also in
                            // mDisposable.
                            if (disposableTimer != null && !disposableTimer.isDisposed()) {
                                disposableTimer.dispose();
                            }
                        });

        mDisposable.add(disposable);

    }

    /**
     * Clears the cached order, hides the dialog and shows the WeChat pay failure alert with an
     * empty secondary text.
     */
    private void sendRedPacketFailedByWXPay() {
        Blog.d(TAG, "sendRedPacketFailedByWXPay");
        RedPacketManager.getInstance().clear();
        dismissSendRedPacketDialog();
        DialogUtils.INSTANCE.showIconAlertDialog(this, v -> {

        }, getResources().getString(R.string.red_packet_send_failed_by_wx_pay), "", true, getString(R.string.yes));
    }

    /**
     * Hides the dialog, then returns RESULT_OK with the envelope and closes; without a created
     * bean only the dialog is dismissed and the screen stays open.
     */
    private void sendRedPacketMessage() {
        Blog.d(TAG, "sendRedPacketMessage");
        dismissSendRedPacketDialog();
        if (redPacketCreateBean != null) {
            Blog.d(TAG, "sendRedPacketMessage makeMessageIntent");
            setResult(RESULT_OK, makeMessageIntent(redPacketCreateBean));
            finish();
        }
    }


    /**
     * The secondary explanation line is shown only when the chosen pay type is LINGXI; otherwise
     * null is passed.
     */
    private void sendRedPacketFailed() {
        Blog.d(TAG, "sendRedPacketFailed");
        dismissSendRedPacketDialog();
        DialogUtils.INSTANCE.showIconAlertDialog(this, v -> {
        }, getResources().getString(R.string.red_packet_create_order_fail_string),
                redPacketPayTypeEnum == RedPacketPayTypeEnum.LINGXI ? getResources().getString(R.string.red_packet_create_order_fail_string_) : null,
                true,
                getString(R.string.yes));
    }

    @Override
    public void finish() {
        super.finish();
        // Every close uses the same no-anim / finish-from-top transition, including finish calls
        // made from the send and error paths.
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_finish_from_top);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before leaving so it does not stay over the previous screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getWindow().getDecorView() != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The creating dialog is dismissed here so it does not outlive the activity window.
        dismissSendRedPacketDialog();
    }

    /**
     * Shows the current cover name, or "默认" when the cover manager has no current cover.
     */
    private void setRedPacketCoverName() {
        final RedPacketCover currentCover = RedPacketCoverManager.getInstance().getCurrentCover();
        Blog.d(TAG, "setRedPacketCoverName: " + currentCover);
        if (currentCover != null) {
            coverNameText.setText(currentCover.getCoverName());
        } else {
            coverNameText.setText("默认");
        }
    }
}
