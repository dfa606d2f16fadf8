/*
 * Shows the messages of a merged-forward message. onCreate takes the message from the intent,
 * titles the screen with the attachment's session name and starts downloading the attachment's
 * file. The SDK callback then reads the file, decrypts it when needed, parses one JSON message per
 * line and fills the list, or shows the failure view. A static counter tracks how many of these
 * screens exist, for callers to compare with OPEN_MAX_COUNT before opening another level.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.uikit.business.session.adapter.MultiRetweetAdapter;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a merged forward: its file is downloaded, decrypted and read back into
 * messages. Merged forwards inside it open one more level, up to OPEN_MAX_COUNT.
 */
public class WatchMultiRetweetActivity extends BaseActivity {

    public static final int OPEN_MAX_COUNT = 5;
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Shared by all instances in the process: incremented in onCreate and decremented in
     * onDestroy.
     */
    private static int openCount;

    /**
     * Backing list handed to the adapter; show replaces its contents in place, so the adapter
     * keeps the same list object.
     */
    private final List<IMMessage> items = new ArrayList<>();
    private MultiRetweetAdapter adapter;

    /** How many merged-forward screens are open now. */
    public static int getOpenCount() {
        return openCount;
    }

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchMultiRetweetActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_watch_multi_retweet_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openCount++;
        IMMessage message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        // The message must carry a MultiRetweetAttachment, or this cast fails.
        MultiRetweetAttachment attachment = (MultiRetweetAttachment) message.getAttachment();
        ((TextView) findViewById(R.id.multi_retweet_title)).setText(attachment.getSessionName());
        RecyclerView list = findViewById(R.id.multi_retweet_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiRetweetAdapter(list, items, this);
        list.setAdapter(adapter);
        download(attachment);
    }

    private void download(MultiRetweetAttachment attachment) {
        // The local file name comes from the attachment's MD5, so the same forwarded file always
        // maps to the same local path.
        final File file = new File(StorageUtil.getWritePath("retweet_" + attachment.getMd5(), StorageType.TYPE_FILE));
        NIMClient.getService(NosService.class).download(attachment.getUrl(), null, file.getAbsolutePath())
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        // Any non-success code shows the failure view without reading the file.
                        if (code == ResponseCode.RES_SUCCESS) {
                            show(read(file, attachment));
                        } else {
                            findViewById(R.id.multi_retweet_fail).setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private List<IMMessage> read(File file, MultiRetweetAttachment attachment) {
        List<IMMessage> messages = new ArrayList<>();
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // Decryption runs only for an encrypted attachment with a non-empty password;
            // otherwise the bytes are parsed as stored.
            if (attachment.isEncrypted() && !TextUtils.isEmpty(attachment.getPassword())) {
                bytes = MessageHelper.decryptByRC4(bytes, attachment.getPassword().getBytes());
            }
            // A null decryption result gives an empty list, which show turns into the failure
            // view.
            if (bytes == null) {
                return messages;
            }
            // One message per line. For example, three lines with a blank middle line give two
            // createFromJson calls, and any line that parses to null is dropped.
            for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
                if (!line.trim().isEmpty()) {
                    IMMessage m = MessageBuilder.createFromJson(line);
                    if (m != null) {
                        messages.add(m);
                    }
                }
            }
        } catch (IOException e) {
            // A read error is logged and the list built so far is returned.
            e.printStackTrace();
        }
        return messages;
    }

    private void show(List<IMMessage> messages) {
        items.clear();
        items.addAll(messages);
        adapter.notifyDataSetChanged();
        // An empty result is shown as a failure.
        findViewById(R.id.multi_retweet_fail).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        openCount--;
    }
}
