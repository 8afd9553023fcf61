/*
 * Binds a list of icon resource ids to menu rows, and each row's title is chosen by matching its
 * icon id.
 */
package com.dalravik.converter.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalravik.converter.R;

import java.util.List;

/**
 * Rows of the "我的" menu. Each item is the row's icon; the row's title follows from the icon.
 */
public final class MineMenuAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public MineMenuAdapter(List<Integer> iconResIds) {
        super(R.layout.item_mine_menu, iconResIds);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer iconRes) {
        holder.setImageResource(R.id.ivMenuIcon, iconRes);
        holder.setText(R.id.tvMenuTitle, titleOf(iconRes));
    }

    /**
     * Compares the id against five icons; any other id falls through to the
     * personalised-recommendation title, so a new icon needs its own branch here.
     */
    private static String titleOf(int iconRes) {
        if (iconRes == R.mipmap.login_mine_personal) {
            return "个人中心";
        } else if (iconRes == R.mipmap.icon_set_feedback) {
            return "意见反馈";
        } else if (iconRes == R.mipmap.icon_set_privacy_policy) {
            return "隐私政策";
        } else if (iconRes == R.mipmap.icon_set_about_us) {
            return "关于我们";
        } else if (iconRes == R.mipmap.icon_set_user_agreement) {
            return "用户协议";
        } else {
            return "个性化推荐";
        }
    }
}
