/*
 * Fills ranking rows from FriendBean items: the place, name and formatted distance, a progress bar
 * scaled against mRankLimit, and a head image. The bar's drawable is picked from two conditions,
 * place within the first three and progress above 50, giving four styles.
 */
package com.valrario.globalapp.ui.user.friends.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.response.user.friends.FriendBean;
import com.valrario.globalapp.ui.base.adapter.BaseListPicAdapter;

/**
 * Rows of a friends ranking: place, head, nickname and distance, with a bar of the distance
 * against the ranking's limit (the first three places and the bars over half get their own
 * colours).
 */
public class FriendRankAdapter extends BaseListPicAdapter<FriendBean> {

    /**
     * Defaults to 0 until setRankLimit is called; at 0 or below, every bar stays empty.
     */
    private int mRankLimit;

    class ViewHolder {
        TextView rankText;
        ImageView headImage;
        TextView nickText;
        TextView distanceText;
        ProgressBar distanceBar;
    }

    public FriendRankAdapter(Context context) {
        super(context);
    }

    public void setRankLimit(int rankLimit) {
        mRankLimit = rankLimit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        FriendBean friend = mData.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.friend_rank_item, parent, false);
            holder = new ViewHolder();
            holder.rankText = (TextView) convertView.findViewById(R.id.tvRank);
            holder.headImage = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.nickText = (TextView) convertView.findViewById(R.id.tvNickName);
            holder.distanceText = (TextView) convertView.findViewById(R.id.tvDistance);
            holder.distanceBar = (ProgressBar) convertView.findViewById(R.id.update_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A rank of 0 or less falls back to the row position plus one, so the third row shows 3.
        int rank = friend.getRank() > 0 ? friend.getRank() : position + 1;
        holder.rankText.setText(String.valueOf(rank));
        holder.nickText.setText(friend.getNickname());
        float distance = friend.getDistance();
        // Whole distances drop the fraction: 5.0 shows as 5, while 5.5 stays 5.5.
        holder.distanceText.setText(mContext.getString(R.string.rank_distance,
                distance == (int) distance ? String.valueOf((int) distance) : String.valueOf(distance)));

        int progress = 0;
        if (mRankLimit > 0) {
            // Percent of the limit, capped at 100. Distance 7.5 with limit 10 gives 75, and
            // distance 20 gives 200, capped to 100. The float result is truncated, so 49.9 becomes
            // 49.
            progress = (int) Math.min(100, distance * 100 / mRankLimit);
        }
        boolean top = rank <= 3;
        // Exactly 50 counts as not over half, so it takes the le50 drawable.
        boolean overHalf = progress > 50;
        int drawable;
        if (top) {
            drawable = overHalf ? R.drawable.probar_le3_gt50_drawable : R.drawable.probar_le3_le50_drawable;
        } else {
            drawable = overHalf ? R.drawable.probar_gt3_gt50_drawable : R.drawable.probar_gt3_le50_drawable;
        }
        // The drawable is set before max and progress on every bind, since a recycled row may
        // carry the style of another place.
        holder.distanceBar.setProgressDrawable(mContext.getResources().getDrawable(drawable));
        holder.distanceBar.setMax(100);
        holder.distanceBar.setProgress(progress);

        // Rows without a photo show the default head, so a recycled row never keeps another's.
        String photo = buildPhotoUrl(friend.getPhoto(), R.dimen.head_size_rank);
        if (photo.length() != 0) {
            setHeader(photo, holder.headImage, friend.getNickname(), String.valueOf(friend.getUserId()));
        } else {
            holder.headImage.setTag(null);
            holder.headImage.setImageResource(R.drawable.default_head_selector);
        }
        return convertView;
    }
}
