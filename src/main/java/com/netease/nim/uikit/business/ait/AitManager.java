/*
 * Watches the input box as a TextWatcher and keeps the mention state in step with its text. A
 * single typed "@" records the position just after it and opens the member picker.
 * onActivityResult then inserts the picked names through the AitTextChangeListener. The manager's
 * own insertions are skipped by the watcher through ignoreTextChange. After any deletion, mentions
 * whose "@name " text no longer appears are dropped from the state.
 */
package com.netease.nim.uikit.business.ait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import com.netease.nim.uikit.business.ait.selector.AitContactSelectorActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @-mentions typed in a team chat: typing "@" opens the member picker, picked members are inserted
 * as "@name " and remembered, and deleting part of a mention removes it. A robot mention makes the
 * message a robot question.
 */
public class AitManager implements TextWatcher {

    private final Context context;
    private final String tid;
    private final boolean robot;
    /** account -> inserted "@name " text. */
    private final Map<String, String> aitMembers = new LinkedHashMap<>();
    private String aitRobot;
    private String aitRobotName;
    private AitTextChangeListener listener;
    /**
     * Insertion point for picked members: the index just after the typed "@".
     */
    private int curPos;
    /**
     * True only while insertAitText calls the listener, so afterTextChanged ignores text the
     * manager inserted itself.
     */
    private boolean ignoreTextChange;
    private int editTextStart;
    private int editTextCount;
    private int editTextBefore;
    /**
     * Set in beforeTextChanged when more characters are replaced than added; read in
     * afterTextChanged.
     */
    private boolean delete;

    public AitManager(Context context, String tid, boolean robot) {
        this.context = context;
        this.tid = tid;
        this.robot = robot;
    }

    public void setTextChangeListener(AitTextChangeListener listener) {
        this.listener = listener;
    }

    /** The mentioned members' accounts. */
    public List<String> getAitTeamMember() {
        // The accounts come out in the order they were first mentioned, because the map is a
        // LinkedHashMap; changing the returned list does not touch the map.
        return new ArrayList<>(aitMembers.keySet());
    }

    public String getAitRobot() {
        return aitRobot;
    }

    /** The text without the robot's mention. */
    public String removeRobotAitString(String text, String robotAccount) {
        if (aitRobotName == null || robotAccount == null || !robotAccount.equals(aitRobot)) {
            return text;
        }
        // Removes every occurrence of the exact "@name " form, including the trailing space; a
        // name without that space stays.
        return text.replace("@" + aitRobotName + " ", "");
    }

    public void reset() {
        aitMembers.clear();
        aitRobot = null;
        aitRobotName = null;
        ignoreTextChange = false;
        curPos = 0;
    }

    public void insertAitRobot(String account, String name, int start) {
        aitRobot = account;
        aitRobotName = name;
        insertAitText("@" + name + " ", start);
    }

    public void insertAitMember(String account, String name, int start, boolean needInsertAitInText) {
        // Without needInsertAitInText the user's typed "@" is already in the box, so only "name "
        // is added; the map still keeps the full "@name " so the deletion check can find it.
        String text = (needInsertAitInText ? "@" : "") + name + " ";
        aitMembers.put(account, "@" + name + " ");
        insertAitText(text, start);
    }

    private void insertAitText(String text, int start) {
        if (listener != null) {
            // Without a listener nothing is inserted, but the member has already been put into
            // aitMembers by the caller.
            ignoreTextChange = true;
            listener.onTextAdd(text, start, text.length());
            ignoreTextChange = false;
        }
    }

    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != AitContactSelectorActivity.REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<AitContactSelectorActivity.AitMember> members =
                (ArrayList<AitContactSelectorActivity.AitMember>) data.getSerializableExtra(AitContactSelectorActivity.RESULT_DATA);
        boolean needInsertAitInText = data.getBooleanExtra(AitContactSelectorActivity.RESULT_NEED_INSERT_AIT, false);
        if (members == null) {
            return;
        }
        // Example: curPos 5, no "@" needed, names "Ann" then "Bo". "Ann " goes in at 5 and pos
        // becomes 5+0+3+1=9. Since pos now differs from curPos, "@Bo " goes in at 9 and pos
        // becomes 9+1+2+1=13. So each member after the first gets its own "@".
        int pos = curPos;
        for (AitContactSelectorActivity.AitMember member : members) {
            insertAitMember(member.getAccount(), member.getName(), pos, needInsertAitInText || pos != curPos);
            pos += (needInsertAitInText || pos != curPos ? 1 : 0) + member.getName().length() + 1;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // True for plain deletions and for replacements that shorten the text.
        delete = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editTextStart = start;
        editTextCount = count;
        editTextBefore = before;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ignoreTextChange) {
            return;
        }
        if (delete) {
            // a mention of which part was deleted goes as a whole
            String text = s.toString();
            Iterator<Map.Entry<String, String>> it = aitMembers.entrySet().iterator();
            while (it.hasNext()) {
                // The check looks at the whole text, so a deletion anywhere keeps every mention
                // whose text is still present.
                if (!text.contains(it.next().getValue())) {
                    it.remove();
                }
            }
            if (aitRobotName != null && !text.contains("@" + aitRobotName + " ")) {
                aitRobot = null;
                aitRobotName = null;
            }
            return;
        }
        // Only a single inserted character that is "@" triggers the picker; a paste containing "@"
        // does not, and neither does a session without a team id.
        if (editTextCount == 1 && editTextBefore == 0 && editTextStart < s.length()
                && s.charAt(editTextStart) == '@' && tid != null) {
            curPos = editTextStart + 1;
            AitContactSelectorActivity.start(context, tid, robot);
        }
    }
}
