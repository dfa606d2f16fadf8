/*
 * Drives the chat's bottom input bar. It binds views found under the root view, builds text
 * messages (with @-mention push options or robot conversion) and hands them to the container's
 * proxy. It switches between the text box, the voice layout and the action grid, shows a quoted
 * reply, and saves unsent text per chat in preferences. The constructor calls init, which wires
 * listeners, inflates a tile for each titled action, restores the draft, and registers with
 * EventBus and the team observable; onDestroy undoes both registrations. onActivityResult routes
 * results to an action by an index packed into the request code.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.event.ReEditEvent;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.ait.AitTextChangeListener;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The chat's input bar: text box with send button, the "+" panel of actions, the voice layout, the
 * quoted message of a reply, @-mentions, and a draft kept per chat.
 */
public class InputPanel implements AitTextChangeListener {

    private static final String DRAFT_PREFERENCES = "InputPanelDraft";

    protected Container container;
    protected final View rootView;
    /**
     * May be null: the grid then stays empty and onActivityResult ignores every result.
     */
    protected final List<BaseAction> actions;
    protected SessionCustomization customization;

    protected LinearLayout messageActivityBottomLayoutContainer;
    protected EditText messageEditText;
    protected TextView sendMessageButtonInInputBar;
    protected View moreFuntionButtonInInputBar;
    protected View audioSwitchButton;
    protected View voiceLayout;
    protected LinearLayout actionPanelBottomLayout;
    protected View replyLayout;
    protected TextView replyContentView;

    protected AitManager aitManager;
    protected InputVoicePanel inputVoicePanel;
    private OnInputEditTextLineCountChangedListener lineCountChangedListener;
    private IMMessage replyMessage;
    private boolean robotMode;
    /**
     * Mirrors the grid's visibility and is read by toggleActionPanel and collapse, so the grid is
     * shown or hidden only through toggleActionPanel and hideActionPanel.
     */
    private boolean actionPanelShown;
    private boolean voiceMode;
    /**
     * Last line count seen by the text watcher, so the listener fires only when the count changes.
     */
    private int lineCount;

    /** Members leaving the team are dropped from the @-mentions by the AitManager's text watch. */
    protected final TeamMemberDataChangedObserver teamMemberDataChangedObserver = new TeamMemberDataChangedObserver() {
        @Override
        public void onUpdateTeamMember(List<TeamMember> members) {
        }

        @Override
        public void onRemoveTeamMember(List<TeamMember> members) {
        }
    };

    /**
     * init runs from the constructor, so every view id must exist under view and
     * container.activity must be set before construction.
     */
    public InputPanel(Container container, View view, List<BaseAction> actions) {
        this.container = container;
        this.rootView = view;
        this.actions = actions;
        init();
    }

    public void init() {
        messageActivityBottomLayoutContainer = rootView.findViewById(R.id.messageActivityBottomLayoutContainer);
        messageEditText = rootView.findViewById(R.id.editTextMessage);
        sendMessageButtonInInputBar = rootView.findViewById(R.id.buttonSendMessage);
        moreFuntionButtonInInputBar = rootView.findViewById(R.id.buttonMoreFuntionInText);
        audioSwitchButton = rootView.findViewById(R.id.buttonAudioMessage);
        voiceLayout = rootView.findViewById(R.id.voiceLayout);
        actionPanelBottomLayout = rootView.findViewById(R.id.actionsLayout);
        replyLayout = rootView.findViewById(R.id.layoutReplyMessage);
        replyContentView = rootView.findViewById(R.id.replyMessageContent);

        sendMessageButtonInInputBar.setOnClickListener(v -> onTextMessageSendButtonPressed());
        moreFuntionButtonInInputBar.setOnClickListener(v -> toggleActionPanel());
        audioSwitchButton.setOnClickListener(v -> switchVoiceMode(!voiceMode));
        rootView.findViewById(R.id.replyMessageClose).setOnClickListener(v -> clearReplyMessage());
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the text has non-whitespace content; init
                // also starts it disabled.
                sendMessageButtonInInputBar.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                int lines = messageEditText.getLineCount();
                if (lines != lineCount) {
                    lineCount = lines;
                    if (lineCountChangedListener != null) {
                        lineCountChangedListener.onLintCountChanged();
                    }
                }
            }
        });
        // Focusing the text box closes the action grid and tells the host the input area grew.
        messageEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hideActionPanel();
                container.proxy.onInputPanelExpand();
            }
        });
        sendMessageButtonInInputBar.setEnabled(false);

        inputVoicePanel = new InputVoicePanel(container);
        inputVoicePanel.initViews(rootView);
        initActionPanel();
        // The draft is loaded after the text watcher is attached, so setting a draft runs the
        // watcher and the send button starts enabled.
        loadDraftInfo();
        // The check keeps a second init call from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, true);
    }

    private void initActionPanel() {
        // Rebuilds the grid from scratch, so reload can call it again without duplicate tiles.
        actionPanelBottomLayout.removeAllViews();
        if (actions == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(container.activity);
        for (int i = 0; i < actions.size(); ++i) {
            final BaseAction action = actions.get(i);
            action.setIndex(i);
            action.setContainer(container);
            // Untitled actions get no tile but still receive their index and container, so list
            // positions keep matching what onActivityResult looks up.
            if (action.getTitleId() == 0) {
                continue;
            }
            View item = inflater.inflate(R.layout.nim_actions_item_layout, actionPanelBottomLayout, false);
            ImageView icon = item.findViewById(R.id.imageView);
            TextView title = item.findViewById(R.id.textView);
            if (action.getIconResId() != 0) {
                icon.setImageResource(action.getIconResId());
            }
            title.setText(action.getTitleId());
            item.setOnClickListener(v -> action.onClick());
            actionPanelBottomLayout.addView(item);
        }
    }

    /**
     * Swaps in a new container and rebuilds the tiles so the actions point at it; the draft is not
     * reloaded for the new account.
     */
    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        initActionPanel();
        setCustomization(customization);
    }

    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
    }

    public void setAi(AitManager aitManager) {
        this.aitManager = aitManager;
    }

    public void addAitTextWatcher(TextWatcher watcher) {
        messageEditText.addTextChangedListener(watcher);
    }

    public void setLineCountChangedListener(OnInputEditTextLineCountChangedListener listener) {
        this.lineCountChangedListener = listener;
    }

    /** A robot chat: the voice and "+" buttons go away. */
    public void switchRobotMode(boolean isRobotMode) {
        // Robot mode also changes createTextMessage, but only while an AitManager is set.
        this.robotMode = isRobotMode;
        audioSwitchButton.setVisibility(isRobotMode ? View.GONE : View.VISIBLE);
        moreFuntionButtonInInputBar.setVisibility(isRobotMode ? View.GONE : View.VISIBLE);
    }

    // ---------- sending ----------

    private void onTextMessageSendButtonPressed() {
        // The raw text is sent; only the emptiness test uses the trimmed copy. For example, " hi "
        // is sent with its spaces, and "   " sends nothing.
        String text = messageEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage textMessage = createTextMessage(text);
        // The box is cleared and the draft saved only when the proxy accepts the send; on false
        // the text stays for another try.
        if (container.proxy.sendMessageAndAddToPanel(textMessage)) {
            restoreText(true);
        }
    }

    /**
     * With an AitManager set, mentioned members get a forced push whose content is the full text.
     * The message is replaced by a robot message when robot mode is on or a robot was mentioned.
     */
    protected IMMessage createTextMessage(String text) {
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        if (aitManager != null) {
            List<String> aitMembers = aitManager.getAitTeamMember();
            if (!aitMembers.isEmpty()) {
                MemberPushOption option = new MemberPushOption();
                option.setForcePush(true);
                option.setForcePushContent(text);
                option.setForcePushList(aitMembers);
                message.setMemberPushOption(option);
            }
            if (robotMode || aitManager.getAitRobot() != null) {
                message = MessageHelper.changeToRobotMsg(message, container.account, aitManager);
            }
        }
        return message;
    }

    private void restoreText(boolean clearText) {
        if (clearText) {
            messageEditText.setText("");
            if (aitManager != null) {
                aitManager.reset();
            }
        }
        // Runs even without clearing; after a send it writes an empty draft over the old one.
        refreshLocalDraftData();
    }

    // ---------- panels ----------

    private void toggleActionPanel() {
        // Opening the grid first hides the keyboard and the voice layout so only one input surface
        // shows; closing does not bring the keyboard back.
        if (actionPanelShown) {
            hideActionPanel();
        } else {
            hideInputMethod();
            switchVoiceMode(false);
            actionPanelBottomLayout.setVisibility(View.VISIBLE);
            actionPanelShown = true;
            container.proxy.onInputPanelExpand();
        }
    }

    private void hideActionPanel() {
        actionPanelBottomLayout.setVisibility(View.GONE);
        actionPanelShown = false;
    }

    /**
     * Entering voice shows voiceLayout in place of the text box and closes the keyboard and grid;
     * leaving voice only swaps the views back, without focusing the box.
     */
    private void switchVoiceMode(boolean voice) {
        voiceMode = voice;
        voiceLayout.setVisibility(voice ? View.VISIBLE : View.GONE);
        messageEditText.setVisibility(voice ? View.GONE : View.VISIBLE);
        if (voice) {
            hideInputMethod();
            hideActionPanel();
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        }
        messageEditText.clearFocus();
    }

    /** Closes the "+" panel and the keyboard; true when something was open. */
    public boolean collapse(boolean immediately) {
        // The result reflects only the action grid: with just the keyboard up it returns false,
        // though the keyboard is still hidden.
        boolean open = actionPanelShown;
        hideActionPanel();
        hideInputMethod();
        return open;
    }

    public void hide() {
        // Collapsing too keeps the grid and keyboard from staying open behind a hidden bar.
        messageActivityBottomLayoutContainer.setVisibility(View.GONE);
        collapse(true);
    }

    public void show() {
        messageActivityBottomLayoutContainer.setVisibility(View.VISIBLE);
    }

    /** Multi-select hides the input bar; leaving it shows the bar again. */
    public void unExpandMode(boolean isMoreSelect) {
        if (isMoreSelect) {
            hide();
        } else {
            show();
        }
    }

    public boolean isRecording() {
        return inputVoicePanel.isRecording();
    }

    public int getEditSelectionStart() {
        return messageEditText.getSelectionStart();
    }

    // ---------- reply ----------

    /** Quotes the message the user replies to above the input box. */
    public void setReplyMsgLayout(IMMessage message) {
        // isReplyState reads the layout's visibility, not this field, so both are changed together
        // here and in clearReplyMessage.
        replyMessage = message;
        replyLayout.setVisibility(View.VISIBLE);
        replyContentView.setText(MessageHelper.getContent(message));
        // A reply needs the text box, so voice mode is left and the box is focused.
        switchVoiceMode(false);
        messageEditText.requestFocus();
    }

    public boolean isReplyState() {
        return replyLayout.getVisibility() == View.VISIBLE;
    }

    public IMMessage getReplyMessage() {
        return replyMessage;
    }

    public void clearReplyMessage() {
        replyMessage = null;
        replyLayout.setVisibility(View.GONE);
    }

    // ---------- ait ----------

    @Override
    public void onTextAdd(String content, int start, int length) {
        // An out-of-range start appends at the end, and the cursor lands at start plus length,
        // clamped to the text. For example, with "hello" and onTextAdd("@Ann ", 9, 5), start
        // becomes 5 and the cursor lands at min(10, 10) = 10.
        Editable editable = messageEditText.getEditableText();
        if (start < 0 || start > editable.length()) {
            start = editable.length();
        }
        editable.insert(start, content);
        messageEditText.setSelection(Math.min(start + length, editable.length()));
    }

    @Override
    public void onTextDelete(int start, int length) {
        Editable editable = messageEditText.getEditableText();
        // The end is clamped to the text, and nothing is deleted unless 0 <= start < end. For
        // example, start 4 and length 10 on a 6-character text deletes characters 4 and 5.
        int end = Math.min(start + length, editable.length());
        if (start >= 0 && start < end) {
            editable.delete(start, end);
        }
    }

    // ---------- re-edit ----------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReEditEvent(ReEditEvent event) {
        appandReeditText(event.getText());
    }

    public void appandReeditText(String text) {
        // Re-edited text is appended after what is already typed rather than replacing it, and the
        // cursor moves to the end.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        switchVoiceMode(false);
        messageEditText.getEditableText().append(text);
        messageEditText.setSelection(messageEditText.getText().length());
        messageEditText.requestFocus();
    }

    // ---------- draft ----------

    private SharedPreferences drafts() {
        // One preferences file per logged-in IM account, named from DRAFT_PREFERENCES; inside it,
        // drafts are keyed by chat account.
        return container.activity.getSharedPreferences(DRAFT_PREFERENCES + "." + NimUIKit.getAccount(), Activity.MODE_PRIVATE);
    }

    /** Keeps the unsent text of this chat. */
    protected void refreshLocalDraftData() {
        // A chat without an account never saves or loads a draft.
        if (container.account == null) {
            return;
        }
        drafts().edit().putString(container.account, messageEditText.getText().toString()).apply();
    }

    /** Puts this chat's unsent text back. */
    protected void loadDraftInfo() {
        if (container.account == null) {
            return;
        }
        // A missing key reads as empty and leaves the box untouched; a stored draft is put back
        // with the cursor at its end.
        String draft = drafts().getString(container.account, "");
        if (!TextUtils.isEmpty(draft)) {
            messageEditText.setText(draft);
            messageEditText.setSelection(draft.length());
        }
    }

    // ---------- lifecycle ----------

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code carries the action's list position plus one in bits 8 to 15 and the
        // action's own code in bits 0 to 7; shifting left 16 and then arithmetically right 24
        // isolates bits 8 to 15. For example, 0x0205 gives 2, so actions.get(1) receives code 5.
        // Zero means no action, and a value with bit 15 set comes out negative and fails the range
        // check.
        int index = (requestCode << 16) >> 24;
        // Results other than RESULT_OK never reach the actions.
        if (index != 0 && actions != null && resultCode == Activity.RESULT_OK) {
            index--;
            if (index >= 0 && index < actions.size()) {
                actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
            }
        }
    }

    public void onResume() {
    }

    /**
     * The draft is saved on every pause, so unsent text survives leaving the chat.
     */
    public void onPause() {
        inputVoicePanel.onPause();
        refreshLocalDraftData();
    }

    /**
     * Passes destruction to the voice panel and reverses the EventBus and team-observer
     * registrations made in init.
     */
    public void onDestroy() {
        inputVoicePanel.onDestroy();
        EventBus.getDefault().unregister(this);
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, false);
    }
}
