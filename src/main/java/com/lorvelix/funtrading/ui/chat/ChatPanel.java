/*
 * Shows chat lines in a list that init places inside the given container. addMessage formats each
 * message as the name, a full-width colon and the text, colors the name part, and appends the line
 * to the adapter. The owner mark comes from comparing each message's jid to ownerJid when it is
 * added, so setOwnerJid must run before messages arrive; lines already added are not marked again.
 */
package com.lorvelix.funtrading.ui.chat;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvelix.funtrading.R;
import com.lorvelix.game.data.CommonShowMsg;

import java.util.ArrayList;

/**
 * The room's chat lines over the game scene: "name：text", the room owner's name marked.
 */
public class ChatPanel {
    private ViewGroup container;
    private ArrayAdapter<CharSequence> adapter;
    private String ownerJid;

    public void init(Activity activity, ViewGroup container) {
        this.container = container;
        ListView listView = new ListView(activity);
        listView.setDivider(null);
        // Always-scroll transcript mode moves the list to the newest line whenever one is added.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new ArrayAdapter<>(activity, R.layout.item_chat_panel, new ArrayList<CharSequence>());
        listView.setAdapter(adapter);
        container.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    public void addMessage(CommonShowMsg msg) {
        String name = msg.userInfo.nickname;
        // A null jid never gets the mark, and a null ownerJid matches no message because
        // equals(null) is false.
        if (msg.userInfo.jid != null && msg.userInfo.jid.equals(ownerJid)) {
            name = "[房主]" + name;
        }
        SpannableString line = new SpannableString(name + "：" + msg.chatBody.text);
        // The span ends at name.length() + 1 so it covers the colon too: for "Ann" it colors
        // characters 0 to 3, "Ann：".
        line.setSpan(new ForegroundColorSpan(Color.parseColor("#fbcf27")), 0, name.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        adapter.add(line);
    }

    public void setHeight(int height) {
        // Relies on the container already having layout params, which it has once it is attached
        // to a parent.
        container.getLayoutParams().height = height;
        container.requestLayout();
    }
}
