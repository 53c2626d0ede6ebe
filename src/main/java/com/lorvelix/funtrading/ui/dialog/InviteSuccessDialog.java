/*
 * Announces friends who accepted an invitation, with the award amount, and opens the invite web
 * page from its button. onCreate picks one of two layouts by the size of info.infos: an avatar
 * grid through the inner adapter for several friends, or a single name and avatar otherwise. Both
 * paths share bindAvatar. The button takes the invite URL from cached settings, and fetches and
 * caches them when the cache has none.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.common.util.ConfigCache;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.funtrading.R;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.InviteActureInfo;
import com.lorvelix.network.http.data.result.SUserInfo;
import com.lorvelix.network.http.data.result.SettingInfo;
import com.lorvelix.network.http.data.result.SettingResult;
import com.lorvelix.ui.activity.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InviteSuccessDialog extends Dialog {
    private GridView gridView;

    private InviteActureInfo info;
    private boolean multiple;
    private TextView inviteButton;
    private TextView nameView;
    private ImageView avatarView;
    private TextView contentView;
    private TextView awardView;

    public InviteSuccessDialog(Context context, InviteActureInfo acceptInfo) {
        super(context, R.style.FullScreenDialog_ScaleIn);
        info=acceptInfo;
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // More than one entry selects the grid layout; otherwise the single layout is used, and it
        // reads entry 0.
        multiple=info.infos.size()>1;
        if(multiple){
            setContentView(R.layout.dialog_invite_suc);
            gridView = (GridView) findViewById(R.id.grid_view);
            gridView.setAdapter(new InviteAvatarAdapter());
        }else{
            setContentView(R.layout.dialog_invite_suc_single);
            nameView=(TextView)findViewById(R.id.tv_name);
            avatarView=(ImageView)findViewById(R.id.iv_avatar);
            nameView.setText(info.infos.get(0).nickname);
            bindAvatar(avatarView,info.infos.get(0));
        }

        // These ids are looked up after either setContentView, so both layouts must contain them.
        inviteButton = (TextView) findViewById(R.id.btn_invite);
        contentView = (TextView) findViewById(R.id.tv_content);
        awardView = (TextView) findViewById(R.id.tv_award);

        // Concatenating with an empty string yields text whatever the type of award, so the
        // CharSequence setText is used rather than a resource-id overload.
        awardView.setText("" + info.award);

        if(multiple){
            // Names are joined with a separator until the text passes 12 characters; then the loop
            // stops, adds 等 if names remain, and adds the head count. Example with friends Alice,
            // Bob and Carl: the prefix plus Alice is 9 chars, and the separator plus Bob makes 13;
            // Bob is not last, so the text reads 你的好友Alice、Bob等3人应邀而来.
            StringBuilder sb=new StringBuilder("你的好友");
            for(int location=0;location<info.infos.size();location++){
                if(location>0){
                    sb.append("、");
                }
                sb.append(info.infos.get(location).nickname);
                if(sb.length()>12){
                    if(location!=info.infos.size()-1){
                        sb.append("等");
                    }
                    sb.append(info.infos.size() + "人应邀而来");
                    break;
                }
            }
            // The length is at most 12 here only when every name fit; after a break it is already
            // over 12, so the count is not added twice.
            if(sb.length()<=12){
                sb.append(info.infos.size() + "人应邀而来");
            }
            contentView.setText(sb.toString());
        }else{
            contentView.setText("你的好友" + info.infos.get(0).nickname+"应邀而来");
        }

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cached settings win: settingInviteUrl is preferred, indexInviteUrl is the
                // fallback, and with neither, nothing opens.
                SettingInfo settingInfo = ConfigCache.getInstance().getObject(SettingInfo.class);
                if(settingInfo!=null){
                    String url = settingInfo.settingInviteUrl;
                    if(TextUtils.isEmpty(url)){
                        url=settingInfo.indexInviteUrl;
                    }
                    if(!TextUtils.isEmpty(url)){
                        WebViewActivity.start(getContext(),url);
                    }
                }else{
                    // With no cached settings, the fetched result is stored in ConfigCache so
                    // later taps take the cached branch, then the same URL choice applies; any
                    // exception in that handling is printed and swallowed.
                    new UserRequest().getSettingInfo(new UICallBack() {
                        @Override
                        public void onUICallBack(Object uiData) {
                            handleResult((SettingResult)uiData);
                        }

                        public void handleResult(SettingResult result){
                            if(result!=null){
                                try {
                                    ConfigCache.getInstance().putObject(result.setting);
                                    SettingInfo settingInfo=result.setting;
                                    if(settingInfo!=null){
                                        String url = settingInfo.settingInviteUrl;
                                        if(TextUtils.isEmpty(url)){
                                            url=settingInfo.indexInviteUrl;
                                        }
                                        if(!TextUtils.isEmpty(url)){
                                            WebViewActivity.start(getContext(),url);
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }
            }
        });

    }

    private class InviteAvatarAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getInfoAt(position);
        }

        @Override
        public int getCount() {
            return info.infos==null ? 0:info.infos.size();
        }

        public SUserInfo getInfoAt(int location) {
            return info.infos.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AvatarHolder holder;
            // Recycled rows reuse the holder kept as the view tag, so the id lookups happen once
            // per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_avatar, parent, false);
                holder = new AvatarHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (AvatarHolder) convertView.getTag();
            }
            SUserInfo userInfo = getInfoAt(position);
            holder.nameView.setText(userInfo.nickname);

            bindAvatar(holder.avatarView, userInfo);

            return convertView;
        }
    }

    private class AvatarHolder {
        ImageView avatarView;
        TextView nameView;
    }

    private void bindAvatar(ImageView avatarView,SUserInfo info) {
        // Clearing first and then setting the gender default means a recycled row does not keep
        // the previous user's avatar while the new one loads; gender f picks the female default,
        // anything else the male one.
        avatarView.setImageDrawable(null);
        if (info != null && "f".equals(info.gender)) {
            avatarView.setImageResource(R.drawable.avatar_default_f);
        } else {
            avatarView.setImageResource(R.drawable.avatar_default_m);
        }
        // The URL is built from the avatar value and the avatar kind; ImageLoader replaces the
        // default image when the load completes.
        final String url = ImageUrlBuilder.buildUrl(info.avatar, "avatar");
        ImageLoader.getInstance().displayImage(url, avatarView);
    }
}
