/*
 * Inflates fragment_room_list lazily and keeps its ListView. setArguments copies the jid, type and
 * size extras into fields as soon as the bundle is attached. A Handler created with the fragment
 * routes REFRESH_USER_INFO_TYPE messages to refreshRooms and logs any other message code.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvelix.funtrading.R;
import com.lorvelix.ui.fragment.LazyFragment;

public class RoomListFragment extends LazyFragment {

    private ListView roomListView;
    private String jid;
    private byte type = 0;
    private int size = 0;
    private boolean initialized = false;
    /**
     * The message code the handler below matches, so any sender must use this same constant.
     */
    private static final int REFRESH_USER_INFO_TYPE =0x0101;
    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_USER_INFO_TYPE:
                    refreshRooms();
                    break;
                default:
                    Log.d(tag, "handleMessage: Invalid msg type = "+msg.what);
            }
        }
    };

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        setContentView(R.layout.fragment_room_list);
        roomListView = (ListView) findView(R.id.lv_rooms);
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            }
        });
        initData();
    }

    private void initData() {
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // These values are read when the bundle is set, before onLazyCreate runs. Missing keys
        // give null, 0 and 0.
        jid = bundle.getString("extra_jid");
        type = bundle.getByte("extra_type");
        size = bundle.getInt("extra_size");
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    private void refreshRooms() {
    }
}
