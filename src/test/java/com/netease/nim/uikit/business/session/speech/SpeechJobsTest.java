/*
 * Robolectric tests for turning an audio message into text from its long-press menu. Each test has
 * the peer send an audio message, opens the chat, long-presses the only row and picks the to-text
 * entry through Rows.pick. The outcome is read in two places: from the status and content
 * SpeechHelper.getSpeechToTextResult holds for the message, and from the text view under the
 * bubble. Setup resets StandInIM, registers the peer and signs in through LinkTesting.signIn; one
 * test expects the text, the other deletes the uploaded audio first and expects the failure
 * message.
 */
package com.netease.nim.uikit.business.session.speech;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.ixtavan.ei.Rows;
import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.socket.LinkTesting;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Speech to text from an audio message's long-press menu, answered over the link websocket. */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {

    private static final String PEER = "ei10002";
    private Application app;

    /**
     * StandInIM is reset before the peer is registered, so each test starts with an empty history.
     */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInIM.reset();
        StandInIM.registerAccount(PEER, "Zhou Min", null);
        LinkTesting.signIn();
    }

    private P2PMessageActivity chatWithAudio(File audio) {
        // The 3000 ms length is what later appears as "3 s" in the expected text.
        StandInIM.send(PEER, MessageBuilder.createAudioMessage(backend.SignInBackend.IM_CODE, SessionTypeEnum.P2P, audio, 3000));
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = SignIn.next(P2PMessageActivity.class);
        // Returns only once the message is in the list, so callers may take row 0 at once.
        Waits.until(() -> shown(chat).size() == 1);
        return chat;
    }

    private static List<IMMessage> shown(P2PMessageActivity chat) {
        return ((MsgAdapter) ((SwipeRecyclerView) chat.findViewById(R.id.messageListView)).getOriginAdapter()).getData();
    }

    /** Long-presses the only row and picks "to text" in the menu, as the user does. */
    private TextView toText(P2PMessageActivity chat) {
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        // measure and layout give the RecyclerView a 1080x1920 frame; without them row 0 has no
        // view.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertNotNull(row);
        row.findViewById(R.id.message_item_content).performLongClick();
        Rows.pick(R.string.message_speech_to_text);
        // The text view comes from the same row that was long-pressed, so it is the view the
        // result is written into.
        return row.findViewById(R.id.message_item_audio_speech_text);
    }

    @Test
    public void theAudioTurnsIntoTextUnderItsBubble() throws Exception {
        File audio = File.createTempFile("voice", ".aac");
        // 1234 zero bytes: the expected reply reports this size together with the message's
        // 3-second length.
        Files.write(audio.toPath(), new byte[1234]);
        P2PMessageActivity chat = chatWithAudio(audio);
        TextView text = toText(chat);
        IMMessage message = shown(chat).get(0);
        // the reply is stored on the link's thread and shown on the main one: wait for both
        Waits.until(() -> SpeechHelper.getSpeechToTextResult(message).getStatus() == SpeechResult.ASR_SUCCESS
                && text.getText().toString().equals(SpeechHelper.getSpeechToTextResult(message).getContent()));
        assertEquals("[link stand-in, no speech engine] 3 s of audio, 1234 bytes", SpeechHelper.getSpeechToTextResult(message).getContent());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("[link stand-in, no speech engine] 3 s of audio, 1234 bytes", text.getText().toString());
    }

    @Test
    public void anAudioTheServerCannotReadFailsToText() throws Exception {
        File audio = File.createTempFile("voice", ".aac");
        // A 10-byte file; its size does not matter here, because the stored copy is deleted before
        // text is asked for.
        Files.write(audio.toPath(), new byte[10]);
        P2PMessageActivity chat = chatWithAudio(audio);
        IMMessage message = shown(chat).get(0);
        // the stored copy on the IM's server is gone by the time the text is asked for
        String url = ((com.netease.nimlib.sdk.msg.attachment.AudioAttachment) message.getAttachment()).getUrl();
        assertTrue(new File(android.net.Uri.parse(url).getPath()).delete());
        TextView text = toText(chat);
        // Both the stored status and the shown text must reach the failure state before the wait
        // ends.
        Waits.until(() -> SpeechHelper.getSpeechToTextResult(message).getStatus() == SpeechResult.ASR_FAILED
                && text.getText().toString().equals(app.getString(R.string.nim_speech_failed)));
        assertEquals(SpeechResult.ASR_FAILED, SpeechHelper.getSpeechToTextResult(message).getStatus());
        assertEquals(app.getString(R.string.nim_speech_failed), text.getText().toString());
    }
}
