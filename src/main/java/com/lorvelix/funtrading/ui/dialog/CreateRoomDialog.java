/*
 * A dialog that lists fixed room types with a check mark on the selected one. It either asks the
 * server to create a room of the selected type or passes the typed text to a caller-supplied
 * callback. Tapping a list item updates selectedIndex, which drives the check mark, and
 * selectedRoomType, which is sent to GameRoomApi.createRoom. On success, the dialog posts a toast,
 * opens the room screen with the result and closes itself. roomTypes is filled when initViews
 * builds the adapter, so the list must exist before any item click reads it.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.ui.util.DelayedTaskUtils;
import com.lorvelix.ui.view.DialogUtils;

import java.util.ArrayList;

public class CreateRoomDialog extends Dialog implements View.OnClickListener {

    private DialogUtils.GetStringCallback stringCallback;
    private Button buildButton;

    private Button enterButton;

    private ListView roomList;

    private EditText inputEdit;

    /**
     * Defaults to "1", the type of the first entry, which matches selectedIndex 0. The two stay in
     * step only if both are updated together, as the item click does.
     */
    private String selectedRoomType = "1";
    /**
     * Null until RoomListAdapter's constructor fills it during initViews.
     */
    private ArrayList<RoomType> roomTypes;
    private int selectedIndex = 0;

    public CreateRoomDialog(@NonNull Context context) {
        super(context, R.style.OverDelayDialog);
    }

    public void setCallback(DialogUtils.GetStringCallback callback) {
        this.stringCallback = callback;
    }

    /**
     * The layout has to be set before initViews, because initViews looks up views that exist only
     * in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_room_entry_build);
        initViews();
    }

    private void initViews() {
        roomList = (ListView) findViewById(R.id.listview);
        // Building the adapter also fills roomTypes, which getView and the item click listener
        // both read.
        roomList.setAdapter(new RoomListAdapter());
        inputEdit = (EditText) findViewById(R.id.et_input);
        enterButton = (Button) findViewById(R.id.btn_enter);
        buildButton = (Button) findViewById(R.id.btn_build);
        buildButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redrawing the list makes getView move the check mark to the new selectedIndex.
                selectedIndex = position;
                ((BaseAdapter) roomList.getAdapter()).notifyDataSetChanged();
                // The type code is stored, not the position. Tapping position 6 ("排位赛预女猎守")
                // selects type "4".
                selectedRoomType = String.valueOf(roomTypes.get(position).type);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_build:
                createRoom();
                break;
            case R.id.btn_enter:
                // With no callback set, the enter button does nothing.
                if (stringCallback != null) {
                    stringCallback.onGetString(inputEdit.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the selected type, with null for the other two arguments, and handles the result
     * asynchronously through NetCallback.
     */
    private void createRoom() {
        new GameRoomApi().createRoom(selectedRoomType, null, null, new NetCallback() {

            @Override
            public void onFailed(Object obj) {
                handleFailure((String) obj);
            }

            @Override
            public void onSuccess(Object obj) {
                handleSuccess((GameServerResult) obj);
            }

            public void handleSuccess(final GameServerResult result) {
                // The toast, launch and dismiss run in a Runnable posted through DelayedTaskUtils
                // rather than directly inside the network callback.
                DelayedTaskUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getContext(), "创建房间成功", Toast.LENGTH_SHORT);
                        GameRoomActivity.launchFromResult(getContext(), result);
                        dismiss();
                    }
                });
            }

            // The error text is not shown. Only a fixed failure message is used, and the device
            // check compares lowercased brand and manufacturer strings for a "vivo" substring,
            // skipping empty values.
            public void handleFailure(String errorMsg) {
                // No failure toast on vivo devices
                if ((!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("vivo")
                    || !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().contains("vivo"))) {
                } else {
                    // Reached on any device whose brand and manufacturer both lack "vivo".
                    DelayedTaskUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), "创建房间失败", Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
    }


    /**
     * Holds one list entry. type is the code sent to the server, and it does not follow list
     * order.
     */
    private class RoomType {

        public RoomType(String name, int type, int iconRes) {
            this.name = name;
            this.type = type;
            this.iconRes = iconRes;
        }

        public String name;
        public int type;
        public int iconRes;
    }


    /**
     * Cached on each row view through setTag, so recycled rows skip the view lookups.
     */
    private class RoomItemHolder {

        TextView nameText;
        ImageView iconView;
        ImageView checkView;
    }

    /**
     * Its constructor replaces roomTypes with a new list each time an adapter is built.
     */
    private class RoomListAdapter  extends BaseAdapter {

        RoomListAdapter () {
            roomTypes = new ArrayList<>();
            // Insertion order sets list positions. The type codes are not sequential (1, 2, 3, 5,
            // 7, 9, 4, 6, 8, 10), so the position is never used as the type.
            roomTypes.add(new RoomType("欢乐新手村", 1, R.drawable.edit_button_iconone_normal));
            roomTypes.add(new RoomType("欢乐9人局", 2, R.drawable.edit_button_icontwo_normal));
            roomTypes.add(new RoomType("欢乐12人局预女猎守", 3, R.drawable.edit_button_iconthree_normal));
            roomTypes.add(new RoomType("欢乐12人局狼美人老流氓", 5, R.drawable.edit_button_iconthree_normal));
            roomTypes.add(new RoomType("欢乐12人局白狼王守卫", 7, R.drawable.edit_button_iconthree_normal));
            roomTypes.add(new RoomType("欢乐12人局魔术师", 9, R.drawable.edit_button_iconthree_normal));
            roomTypes.add(new RoomType("排位赛预女猎守", 4, R.drawable.edit_button_iconfour_normal));
            roomTypes.add(new RoomType("排位赛狼美人老流氓", 6, R.drawable.edit_button_iconfour_normal));
            roomTypes.add(new RoomType("排位赛白狼王守卫", 8, R.drawable.edit_button_iconfour_normal));
            roomTypes.add(new RoomType("排位赛魔术师", 10, R.drawable.edit_button_iconfour_normal));
        }

        @Override
        public int getCount() {
            // Guards against roomTypes being null and returns zero rows in that case.
            return roomTypes == null ? 0 : roomTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return getRoomType(position);
        }

        public RoomType getRoomType(int pos) {
            return roomTypes.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, and sets the check image in both branches so a
         * recycled row never keeps a stale check mark.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoomItemHolder holder;
            if (convertView == null) {
                // getLayoutInflater here is the enclosing Dialog's method.
                convertView = getLayoutInflater().inflate(R.layout.item_create_room, parent, false);
                holder = new RoomItemHolder();
                holder.checkView = (ImageView) convertView.findViewById(R.id.rb);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_content);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            }else {
                holder = (RoomItemHolder) convertView.getTag();
            }
            RoomType type = getRoomType(position);
            holder.nameText.setText(type.name);
            holder.iconView.setImageResource(type.iconRes);
            if (position != selectedIndex) {
                holder.checkView.setImageResource(R.drawable.establish_button_normal);
            } else {
                holder.checkView.setImageResource(R.drawable.establish_button_selected);
            }
            return convertView;
        }
    }
}
