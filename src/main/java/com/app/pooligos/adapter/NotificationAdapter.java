/*
 * Shows one row per NotificationBean: the sender's name, the message, a shortened route, the
 * ride's date and time, and the moment the notification was created, formatted with timeFormat.
 * Rows are recycled through a holder kept in the view's tag. The sender's picture is fetched with
 * Ion and reaches the row through a callback after getView has returned.
 */
package com.app.pooligos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.NotificationBean;
import com.app.pooligos.views.CircleImageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * List adapter for the user's notifications: who, the message, the ride it is about and when it came
 * (notification_created is in epoch milliseconds).
 */
public class NotificationAdapter extends BaseAdapter {

    ArrayList<NotificationBean> list;
    Context CTX;
    /**
     * The pattern gives a two-digit day, short month name and four-digit year, then a 12-hour
     * clock with an AM/PM marker, in the device's default locale.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm aa");

    public NotificationAdapter(Context context, ArrayList<NotificationBean> m) {
        this.list = m;
        CTX = context;
    }

    @Override
    public View getView(int groupPosition, View convertView, ViewGroup parent) {
        // Final so the asynchronous image callback can reach this row's image view.
        final ViewHolderGroup holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_notification, null);
            holder = new ViewHolderGroup();
            holder.imgprofile = (CircleImageView) convertView.findViewById(R.id.imgprofile);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            holder.txtRoute = (TextView) convertView.findViewById(R.id.txtRoute);
            holder.txtDateTime = (TextView) convertView.findViewById(R.id.txtDateTime);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        NotificationBean obj = list.get(groupPosition);

        holder.txtName.setText(obj.getName());
        holder.txtMessage.setText(obj.getMessage());
        holder.txtRoute.setText(shortPlace(obj.getSource()) + " - " + shortPlace(obj.getDestination()));
        holder.txtDateTime.setText(obj.getRideDate() + "  " + obj.getRideTime());
        // The stored value is read as epoch milliseconds; a value in seconds would be taken as a
        // time 1000 times too early.
        holder.txtTime.setText(timeFormat.format(new Date(obj.getNotificationCreated())));

        // The picture loads asynchronously. Only a successful, non-null bitmap is set, so on
        // failure the image view keeps whatever it showed before.
        Ion.with(CTX).load(obj.getProfileImage()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                if (e == null && bitmap != null)
                    holder.imgprofile.setImageBitmap(bitmap);
            }
        });
        return convertView;
    }

    /**
     * Keeps the text before the first comma only when the place contains a space: "Baner Road,
     * Pune" becomes "Baner Road", and a place without a space is returned as is.
     */
    private String shortPlace(String place) {
        if (place.contains(" ")) {
            return place.split(",")[0];
        }
        return place;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NotificationBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    private class ViewHolderGroup {
        CircleImageView imgprofile;
        TextView txtName, txtMessage, txtRoute, txtDateTime, txtTime;
    }
}
