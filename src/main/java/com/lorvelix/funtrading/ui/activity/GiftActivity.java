/*
 * Lists the gifts recently received by the user named in the "jid" extra, under a title built from
 * the "name" extra. onCreate fetches the gift flow through GameRoomApi, stores the list, merges
 * nearby entries of the same gift, and refreshes the adapter. Tapping a row opens the sender's
 * profile unless the sender is the user being viewed. start() builds the intent and shows "我" as
 * the name when the jid is the current user's.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.funtrading.R;
import com.lorvelix.util.AgeUtils;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.ReceiveGift;
import com.lorvelix.network.http.data.result.ReceiveGiftFlow;
import com.lorvelix.ui.activity.QDActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class GiftActivity extends QDActivity{
    private TextView titleView;
    private ListView listView;
    private GiftAdapter adapter;
    private ArrayList<ReceiveGift> gifts;
    private String jid;
    /**
     * Must match the ctime strings. A parse failure stops mergeNearbyGifts partway, and the list
     * is shown with the merges done so far.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintResource(R.color.color_18181a);
        setContentView(R.layout.layout_gift);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new GiftAdapter();
        String name = getIntent().getStringExtra("name");
        titleView.setText(name+"最近收到的礼物");
        listView.setAdapter(adapter);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        jid = getIntent().getStringExtra("jid");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions map directly onto gifts. Rows exist only after gifts is set, because
                // getCount reports 0 while it is null.
                ReceiveGift gift = gifts.get(i);
                if(!gift.fromJid.equals(jid))
                    ProfileActivity.start(GiftActivity.this,null,gift.fromJid);
            }
        });
        new GameRoomApi()
                .getReceiveGiftFlow(jid, new UICallBack(){
                    @Override
                    public void onUICallBack(Object object) {
                        onResult((ReceiveGiftFlow)object);
                    }

                    public void onResult(ReceiveGiftFlow receiveGiftFlow){
                        // A null or failed response leaves gifts as it was, so the list stays
                        // empty.
                        if(receiveGiftFlow == null || !receiveGiftFlow.isSuccess()){
                        }else{
                            gifts = receiveGiftFlow.flowList;
                            try {
                                mergeNearbyGifts();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Walks the list in order, keeping a head entry and the head's time in last. A later entry
     * with the same giftId within 10 000 ms of the head adds its count and charm to the head and
     * is removed. For example, id 5 at 12:00:00 (x1) followed by id 5 at 12:00:04 (x2) becomes one
     * entry x3, and a further id 5 at 12:00:12 is 12 s from the head and starts a new head.
     */
    private void mergeNearbyGifts() throws ParseException {
        // Lists with zero or one entry have nothing to merge.
        if(gifts.size()>1){
            Iterator<ReceiveGift> iterator = gifts.iterator();
            ReceiveGift gift = iterator.next();
            long last = timeFormat.parse(gift.ctime).getTime();
            long current;
            while (iterator.hasNext()){
                ReceiveGift gift1 = iterator.next();
                current = timeFormat.parse(gift1.ctime).getTime();
                if(gift.giftId == gift1.giftId && Math.abs(current-last)<10000){
                    gift.count+=gift1.count;
                    gift.charm+=gift1.charm;
                    iterator.remove();
                    continue;
                }
                last = current;
                gift = gift1;
            }
        }
    }

    private class GiftAdapter extends BaseAdapter{


        @Override
        public Object getItem(int i) {
            return getGift(i);
        }

        @Override
        public int getCount() {
            return gifts == null ? 0 : gifts.size();
        }

        public ReceiveGift getGift(int position){
            return gifts.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // New rows are inflated once and their views stored in a ViewHolder tag. Recycled rows
            // reuse the tag instead of calling findViewById again.
            if(view==null){
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_receive_gift,viewGroup,false);
                holder = new ViewHolder();
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.charmView = (TextView) view.findViewById(R.id.tv_charm);
                holder.countView = (TextView) view.findViewById(R.id.tv_count);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                holder.dividerView = view.findViewById(R.id.view_divider);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            ReceiveGift gift = getGift(i);
            // Negative charm disables the view, which lets its style change, and the text shows
            // the sign and the absolute value: -5 gives "魅力值 -5" and 0 gives "魅力值 +0".
            holder.charmView.setEnabled(gift.charm>=0);
            holder.charmView.setText("魅力值 "+(gift.charm>=0?"+":"-")+Math.abs(gift.charm));
            holder.countView.setText("x"+gift.count);
            holder.nameView.setText(gift.nickName+" 赠送");
            holder.timeView.setText(AgeUtils.formatTime(gift.ctime));
            ImageLoader.getInstance().displayImage(gift.icon,holder.iconView);
            return view;
        }
    }

    private class ViewHolder{
        TextView timeView;
        TextView nameView;
        TextView charmView;
        TextView countView;
        ImageView iconView;
        View dividerView;
    }

    public static void start(Context context,String jid,String name){
        Intent intent = new Intent(context,GiftActivity.class);
        intent.putExtra("jid",jid);
        // Viewing one's own gifts sets the name to "我", so the title reads "我最近收到的礼物".
        if(jid.equals(SessionManager.getCurrentUser().jid)){
            intent.putExtra("name","我");
        }else{
            intent.putExtra("name",name);
        }

        context.startActivity(intent);
    }
}
