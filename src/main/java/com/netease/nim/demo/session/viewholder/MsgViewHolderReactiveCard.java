/*
 * Renders an interactive card message and sends its button presses. inflateContentView caches the
 * views once. bindContentView refills all of them on every bind and clears the table and button
 * containers first, because holders are reused. Each bind reads the answered state as JSON from
 * ReactiveCardManager and parses it with the holder's Gson. A press only posts the request, and
 * the redraw waits for the status the manager later stores.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtavan.ei.common.http.ApiTransformer;
import com.ixtavan.ei.library.http.BackendService;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.netease.nim.demo.session.extension.ReactiveCardAttachment;
import com.netease.nim.demo.session.extension.reactive.Button;
import com.netease.nim.demo.session.extension.reactive.CardStatus;
import com.netease.nim.demo.session.extension.reactive.ClickRequest;
import com.netease.nim.demo.session.extension.reactive.ContentTable;
import com.netease.nim.demo.session.extension.reactive.ReactiveCard;
import com.netease.nim.demo.session.extension.reactive.ReactiveCardApi;
import com.netease.nim.demo.session.extension.reactive.ReactiveCardManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A system number's interactive card: head, title, sections, table and its buttons. A press is sent
 * to the server (ReactiveCardApi.click); the card's new state comes back as a notification that
 * ReactiveCardManager keeps, and an answered card shows the chosen button instead of the buttons.
 */
public class MsgViewHolderReactiveCard extends MsgViewHolderBase {

    /**
     * One Gson per holder, reused to parse the stored card status on each bind.
     */
    private final Gson gson = new Gson();

    private TextView headView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView preSectionView;
    private LinearLayout tableLayout;
    private TextView postSectionView;
    private LinearLayout buttonsLayout;
    private TextView resultView;

    public MsgViewHolderReactiveCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_reactive_card;
    }

    @Override
    public void inflateContentView() {
        headView = findViewById(R.id.reactive_card_head);
        titleView = findViewById(R.id.reactive_card_title);
        subTitleView = findViewById(R.id.reactive_card_subtitle);
        preSectionView = findViewById(R.id.reactive_card_pre_section);
        tableLayout = findViewById(R.id.reactive_card_table);
        postSectionView = findViewById(R.id.reactive_card_post_section);
        buttonsLayout = findViewById(R.id.reactive_card_buttons);
        resultView = findViewById(R.id.reactive_card_result);
    }

    @Override
    public void bindContentView() {
        // With no card, nothing below runs, so the views keep whatever the previous bind set.
        ReactiveCard card = ((ReactiveCardAttachment) message.getAttachment()).getReactiveCard();
        if (card == null) {
            return;
        }
        // Head, title and subtitle are read without null checks, so the card has to carry all
        // three. setText hides each part whose text is empty.
        setText(headView, card.getHead().getText());
        setText(titleView, card.getTitle().getText());
        setText(subTitleView, card.getSubTitle().getText());
        setText(preSectionView, card.getPreContentSection());
        setText(postSectionView, card.getPostContentSection());

        // Old rows are removed first, or a reused holder would show the previous message's rows
        // above the new ones.
        tableLayout.removeAllViews();
        for (ContentTable row : card.getContentTable()) {
            // Each row is a fresh key/value view inflated without a parent and added in the
            // table's order.
            View view = View.inflate(context, R.layout.nim_message_item_sys_card_item1, null);
            ((TextView) view.findViewById(R.id.item_content_key)).setText(row.getKey());
            ((TextView) view.findViewById(R.id.item_content_value)).setText(row.getValue());
            tableLayout.addView(view);
        }

        // an answered card shows the chosen button's text in place of its buttons
        String statusJson = ReactiveCardManager.getInstance().getCardStatus(message);
        // A null stored status means the card is still unanswered.
        CardStatus status = statusJson == null ? null : gson.fromJson(statusJson, CardStatus.class);
        // The content's text wins, and buttonText is used only when text is empty. For example,
        // text "" with buttonText "Agree" gives "Agree". When both are empty the answer is empty
        // and the buttons are shown.
        String answer = status == null ? "" : TextUtils.isEmpty(status.getContent().getText())
                ? status.getContent().getButtonText() : status.getContent().getText();
        // Cleared before either branch, so an answered card never keeps buttons from an earlier
        // bind.
        buttonsLayout.removeAllViews();
        if (!TextUtils.isEmpty(answer)) {
            buttonsLayout.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultView.setText(answer);
            return;
        }
        resultView.setVisibility(View.GONE);
        // The container is hidden when the card has no buttons, so an empty row takes no space.
        buttonsLayout.setVisibility(card.getButtons().isEmpty() ? View.GONE : View.VISIBLE);
        for (Button button : card.getButtons()) {
            TextView view = new TextView(context);
            view.setText(button.getText());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFF3C7CFC);
            // Each button's own flag decides bold. Fake bold thickens the stroke without a bold
            // typeface.
            view.getPaint().setFakeBoldText(button.getBold());
            // The lambda captures this bind's card and button, so a press sends the keys of the
            // card shown at that moment.
            view.setOnClickListener(v -> click(card, button));
            // Width 0 with weight 1 splits the row evenly, so three buttons each get a third. The
            // height is 36dp converted to pixels.
            buttonsLayout.addView(view, new LinearLayout.LayoutParams(0, ScreenUtil.dip2px(36), 1));
        }
    }

    /**
     * Null or empty text hides the view, so missing parts leave no gap.
     */
    private void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void click(ReactiveCard card, Button button) {
        // The chat's session id is looked up as a user. Its display number is sent only when the
        // info is a SessionListBean, otherwise an empty string.
        UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(message.getSessionId());
        String fromNumber = info instanceof SessionListBean ? ((SessionListBean) info).getDisplayNumber() : "";
        // The call runs on the IO scheduler and is observed on the main thread. Success does
        // nothing here, and errors are only printed.
        BackendService.getInstance().createService(ReactiveCardApi.class)
                .click(new ClickRequest(message.getSessionType().name(), fromNumber, card.getCardId(), button.getKey()))
                .compose(new ApiTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // the card's new state arrives as its notification
                }, Throwable::printStackTrace);
    }

    @Override
    protected boolean isShowBubble() {
        // The card is drawn without the chat bubble.
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        // Returns true only in one-to-one sessions. There the base holder treats the card as a
        // middle item, while team sessions keep the usual side layout.
        return message.getSessionType() == SessionTypeEnum.P2P;
    }
}
