/*
 * Bottom-anchored chat input dialog that sends text, quick replies and emoji through a
 * MessageInputPresenter. init finds the views and sets up a horizontal quick-reply list that the
 * presenter's loadMessages fills via showMessages. It also attaches a watcher that enables the
 * send button only while text is present, and opens the keyboard after a short delay. The emoji
 * button goes through the presenter's dismissInput back to toggleEmojiPanel, which swaps the
 * keyboard for a child emoji fragment and back. onDestroy nulls viewFinder and presenter, and the
 * watcher and delayed tasks check these before acting.
 */
package com.baijiahulian.live.ui.interactive.chat.input;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.DrawableRes;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.StyleIds;
import com.baijiahulian.live.ui.interactive.emoji.EmojiSelectListener;
import com.baijiahulian.live.ui.interactive.emoji.InteractiveEmojiFragment;
import com.valravia.android.zenberix_basesdk.util.Query;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.models.imodels.IExpressionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InteractiveMessageSentFragment extends BaseDialogFragment implements MessageInputView {
    public static InteractiveMessageSentFragment newInstance() {
        Bundle args = new Bundle();
        InteractiveMessageSentFragment fragment = new InteractiveMessageSentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Button sendButton;
    private EditText inputEditText;
    private LinearLayout toolbarLayout;
    private ImageView closeButton;
    private FrameLayout emojiContainer;
    private Query viewFinder;
    private InputTextWatcher textWatcher;
    private InteractiveEmojiFragment emojiFragment;
    private MessageInputPresenter presenter;
    private HashMap<String, String> drafts = new HashMap<>();
    private ItemAdapter adapter;
    /**
     * Backing list for the quick-reply adapter; showMessages replaces it wholesale.
     */
    private List<String> messages = new ArrayList<>();
    private ImageView teacherIcon;

    /**
     * Only restyles the send button; enabling or disabling it is done separately by the caller.
     */
    private void changeOKState(boolean isSelected) {
        if (isSelected) {
            sendButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.send_button_bg_enabled));
            sendButton.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.send_button_text_enabled));
        } else {
            sendButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.send_button_bg_disabled));
            sendButton.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.send_button_text_disabled));
        }
    }

    /**
     * Caches the views by id from the inflated content; init calls it before touching any of them.
     */
    private void initViews() {
        teacherIcon = (ImageView) contentView.findViewById(IdRes.message_teacher_icon);
        // The emoji toggle button, whose icon flips between emoji and keyboard in
        // toggleEmojiPanel.
        closeButton = (ImageView) contentView.findViewById(IdRes.message_emoji_button);
        inputEditText = (EditText) contentView.findViewById(IdRes.message_input_edit);
        sendButton = (Button) contentView.findViewById(IdRes.message_send_button);
        emojiContainer = (FrameLayout) contentView.findViewById(IdRes.message_emoji_container);
        toolbarLayout = (LinearLayout) contentView.findViewById(IdRes.message_toolbar);
    }

    /**
     * Returns true when the message is blank after trimming, which is the case the send handler
     * rejects.
     */
    private boolean validateInput(String message) {
        if (TextUtils.isEmpty(message.trim())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showMessages(List<String> messages) {
        // Stores the list reference itself, so later changes to that list show on the next rebind.
        this.messages = messages;
        adapter.notifyDataSetChanged();
    }

    public void setPresenter(MessageInputPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_interactive_message_sent;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.hideTitleBar();
        super.contentBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.message_input_background));
        initViews();

        // Quick replies scroll horizontally in their own list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new ItemAdapter();
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(IdRes.message_quick_reply_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // viewFinder doubles as a liveness marker: onDestroy nulls it, and the watcher and emoji
        // code test it before touching views.
        viewFinder = Query.with(contentView);
        textWatcher = new InputTextWatcher();
        if (viewFinder != null) {
            inputEditText.addTextChangedListener(textWatcher);
            // After 300 ms the field takes focus, the soft keyboard is requested and the toolbar
            // is revealed.
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm =
                            (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputEditText.requestFocus();
                    inputEditText.requestFocusFromTouch();
                    imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
                    toolbarLayout.setVisibility(View.VISIBLE);
                }
            }, 300);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no presenter nothing is sent, yet the dialog still closes.
                    if (presenter != null) {
                        // 把所有的空格换成一个
                        String message =
                                inputEditText.getText().toString().replaceAll(" {2,}", " ").replaceAll("\r|\n", "");
                        // Example: "  hi\n  there " becomes " hi there ", which is not blank and
                        // is sent with its single leading and trailing spaces.
                        if (validateInput(message)) {
                            // A blank message keeps the dialog open; the return skips the dismiss
                            // below.
                            UIToastUtil.getInstance().showToast(getActivity(), "聊天不能为空");
                            return;
                        }
                        presenter.sendMessage(message);
                    }
                    dismissAllowingStateLoss();
                }
            });
            teacherIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Called without a null check, so the presenter and its room must be set before init
            // runs.
            if (presenter.isTeacher()) {
                teacherIcon.setVisibility(View.VISIBLE);
            } else {
                teacherIcon.setVisibility(View.GONE);
            }

            // The emoji button routes through the presenter, whose dismissInput calls back into
            // toggleEmojiPanel.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.dismissInput();
                }
            });
            // Disabled until the watcher sees text.
            sendButton.setEnabled(false);
        }
        if (presenter != null) {
            presenter.loadMessages();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watcher was only attached when viewFinder was set, so its removal follows the same
        // check.
        if (viewFinder != null) {
            inputEditText.removeTextChangedListener(textWatcher);
        }
        // Nulling these stops the watcher and the delayed emoji task from acting on a destroyed
        // fragment.
        viewFinder = null;
        presenter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // Full-width dialog sized to its content, pinned to the bottom end of the screen.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.windowAnimations = StyleIds.message_input_animation;
    }

    @Override
    public void dismissInput() {
        // Clearing the text first fires the watcher, which disables and restyles the send button.
        inputEditText.setText("");
        dismissAllowingStateLoss();
    }

    @Override
    public void toggleEmojiPanel() {
        // A null emojiFragment means the panel is closed, so this branch opens it.
        if (emojiFragment == null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                    mActivity.INPUT_METHOD_SERVICE);
            // The keyboard is hidden and the button shows a keyboard icon for switching back.
            if (imm.isActive() && viewFinder != null) {
                imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                closeButton.setImageResource(DrawableRes.emoji_button_keyboard);
            }
            // The panel is built 100 ms later; the task bails out if the fragment was detached or
            // destroyed in the meantime.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || presenter == null) {
                        return;
                    }
                    emojiContainer.setVisibility(View.VISIBLE);
                    emojiFragment = InteractiveEmojiFragment.newInstance();
                    emojiFragment.setLiveRoom(presenter.getInteractiveView());
                    emojiFragment.setListener(new EmojiSelectListener() {
                        @Override
                        public void onEmojiSelected(IExpressionModel model, String url) {
                            // Content is the expression's text, or "[key]" when it has none, and
                            // the key is always bracketed; for key k with empty text, "[k]" is
                            // passed for both.
                            presenter.sendEmoji(TextUtils.isEmpty(model.getText()) ? "[" + model.getKey() + "]" : model.getText(),"["+model.getKey()+"]",url);
                        }
                    });
                    if (emojiFragment == null || !isAdded()) {
                        return;
                    }
                    // Added to the child fragment manager, so the emoji fragment's lifecycle is
                    // tied to this dialog.
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.add(IdRes.message_emoji_container, emojiFragment);
                    transaction.commitAllowingStateLoss();
                }
            }, 100);
        } else {
            // Closing path: the keyboard comes back, the icon returns to emoji, the panel is
            // hidden and the fragment removed.
            if (viewFinder != null) {

                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                        mActivity.INPUT_METHOD_SERVICE);

                imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
                closeButton.setImageResource(DrawableRes.emoji_button_emoji);
                emojiContainer.setVisibility(View.GONE);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(emojiFragment);
                // commitNowAllowingStateLoss exists from API 24; there the removal completes
                // before emojiFragment is nulled, while older versions queue it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    transaction.commitNowAllowingStateLoss();
                } else {
                    transaction.commitAllowingStateLoss();
                }

                // Null again marks the panel closed for the next toggle.
                emojiFragment = null;
            }
        }
    }

    private class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skips all work once onDestroy has nulled viewFinder.
            if (viewFinder == null)
                return;
            // Whitespace-only text still enables the button; the send handler rejects it.
            if (TextUtils.isEmpty(s)) {
                sendButton.setEnabled(false);
                changeOKState(false);
            } else {
                sendButton.setEnabled(true);
                changeOKState(true);
            }
            // Fires only when the length is exactly 50, for example on typing the 50th character,
            // not on every change past it.
            if (s.length() == 50) {
                Toast toast = Toast.makeText(mActivity, getResources().getString(StringRes.message_length_limit), Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    ////// RecycleView Adapter
    class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Text of one quick reply and the tappable row around it.
         */
        TextView messageText;
        LinearLayout container;

        ItemHolder(View v) {
            super(v);
            messageText = (TextView) v.findViewById(IdRes.quick_reply_text);
            container = (LinearLayout) v.findViewById(IdRes.quick_reply_container);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public void onBindViewHolder(final ItemHolder holder, final int position) {
            if (position > -1) {
                holder.messageText.setText(messages.get(position));
                // Tapping a row sends the text shown in it, then reports the click with a fixed
                // id.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.sendMessage(holder.messageText.getText().toString());
                        }
                        presenter.reportClick("4280139586758656");
                    }
                });
            }
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(getActivity()).inflate(LayoutIds.item_quick_reply, parent, false));
        }

        @Override
        public int getItemCount() {
            // Reads the current messages field, so it follows whatever showMessages last stored.
            return messages.size();
        }
    }
}
