/*
 * Click handler that opens the in-session search screen for one conversation. It passes a type
 * code chosen by which view was clicked. The session id, session type and activity are fixed at
 * construction.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.view.View;

import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.business.search.view.SearchInSessionActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SearchInSessionOnClickListener implements View.OnClickListener {
    private String sessionID;
    private SessionTypeEnum sessionType;
    private Activity activity;

    public SearchInSessionOnClickListener(String id, SessionTypeEnum type, Activity activity) {
        sessionID = id;
        sessionType = type;
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The default "0" also covers any view id not matched below, so an unknown view opens the
        // same mode as the search-history row.
        String type_code = "0";
        if (v.getId() == R.id.rl_message_search_history) {
            type_code = "0";
        }else if (v.getId() == R.id.message_user_profile_history_content_details_file){
            type_code = "1";
        }else if (v.getId() == R.id.message_user_profile_history_content_details_media){
            type_code = "2";
        }else if (v.getId() == R.id.message_user_profile_history_content_details_link){
            type_code = "3";
        }
        SearchInSessionActivity.start(activity, sessionID, sessionType, type_code);
    }
}
