package com.valrario.globalapp.ui.user.message;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.util.DateUtil;
import com.valrario.globalapp.transport.http.model.response.bike.device.MessageCenterBean;
import com.valrario.globalapp.ui.base.adapter.BaseListPicAdapter;

/**
 * Renders message rows with view recycling through ViewHolder tags.
 */
public class MessageCenterAdapter extends BaseListPicAdapter<MessageCenterBean> {

	private int mFrom;

	class ViewHolder {
		ImageView headImage;
		TextView timeText;
		TextView contentText;
	}

	public MessageCenterAdapter(Context context) {
		super(context);
	}

	public MessageCenterAdapter(Context context, int from) {
		super(context);
		mFrom = from;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		MessageCenterBean bean = mData.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_center_item,
					parent, false);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.head_imageview);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.des_textview);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.time_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String content = bean.getContent();
		// setContent calls contains() on the text, so a message with null content would throw
		// here.
		setContent(holder.contentText, content);
		holder.timeText.setText(DateUtil.formatTime(
				mContext, DateUtil.parseTime(bean.getCreateTime())));

		// Rows without a photo get the app icon, so a recycled row never keeps the previous row's
		// avatar.
		if (bean.getPhoto() != null && bean.getPhoto().length() != 0) {
			setHeader(buildPhotoUrl(bean.getPhoto(), R.dimen.head_size_msg_center),
					holder.headImage, null, null);
		} else {
			holder.headImage.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.icon));
		}
		return convertView;
	}

	// Highlights the link contained in the message text
	private void setContent(TextView textView, String content) {
		// The span covers the string returned by LocaleUtils.extractUrl. If that string starts at
		// index 4 and has 10 characters, characters 4 to 14 are coloured.
		if (content.contains("http:")) {
			String text = LocaleUtils.extractUrl(content);
			int start = content.indexOf(text);
			int length = text.length();
			SpannableString spannable = new SpannableString(content);
			// With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of the span takes the
			// colour, but text inserted at its start does not.
			spannable.setSpan(new ForegroundColorSpan(Color.argb(255, 240, 190, 0)),
					start, start + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			textView.setText(spannable);
		} else {
			textView.setText(content);
		}
	}
}
