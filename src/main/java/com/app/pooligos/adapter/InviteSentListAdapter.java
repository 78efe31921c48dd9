package com.app.pooligos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.InviteSentBean;
import com.app.pooligos.views.CircleImageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * List adapter for the pool requests the user sent: the addressee, the ride, and the request's status on the
 * status button. The status and mutual-friends buttons are reported through OnCustomClickListener with the row
 * position.
 */
public class InviteSentListAdapter extends BaseAdapter {

    ArrayList<InviteSentBean> list;
    Context CTX;
    OnCustomClickListener listener;

    public InviteSentListAdapter(Context context, ArrayList<InviteSentBean> m, OnCustomClickListener listener) {
        this.list = m;
        CTX = context;
        this.listener = listener;
    }

    public interface OnCustomClickListener {
        public void onClickListener(View v, int pos);
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        final ViewHolderGroup holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_invite_sent, null);
            holder = new ViewHolderGroup();
            holder.imgprofile = (CircleImageView) convertView.findViewById(R.id.imgprofile);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.txtRoute = (TextView) convertView.findViewById(R.id.txtRoute);
            holder.txtDateTime = (TextView) convertView.findViewById(R.id.txtDateTime);
            holder.btnFbMutual = (Button) convertView.findViewById(R.id.btnFbMutual);
            holder.btnStatus = (Button) convertView.findViewById(R.id.btnStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        InviteSentBean obj = list.get(groupPosition);

        holder.txtName.setText(obj.getName());
        holder.txtInfo.setText(obj.getAge() + ", " + genderText(obj.getGender()) + ", "
                + (obj.getToType().equalsIgnoreCase("driver") ? "Driver" : "Passenger"));
        holder.ratingBar.setRating(obj.getRating());
        holder.txtRoute.setText(shortPlace(obj.getSource()) + " - " + shortPlace(obj.getDestination()));
        holder.txtDateTime.setText(obj.getRideDate() + "  " + obj.getRideTime());

        if (obj.getToStatus().equalsIgnoreCase("1")) {
            holder.btnStatus.setText("Accepted");
            holder.btnStatus.setBackgroundResource(R.drawable.h5_status_accepted);
        } else if (obj.getToStatus().equalsIgnoreCase("2")) {
            holder.btnStatus.setText("Rejected");
            holder.btnStatus.setBackgroundResource(R.drawable.h5_status_rejected);
        } else {
            holder.btnStatus.setText("Pending");
            holder.btnStatus.setBackgroundResource(R.drawable.h5_status_pending);
        }

        Ion.with(CTX).load(obj.getProfileImage()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                if (e == null && bitmap != null)
                    holder.imgprofile.setImageBitmap(bitmap);
            }
        });

        View.OnClickListener myListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickListener(v, groupPosition);
                }
            }
        };
        holder.btnStatus.setOnClickListener(myListener);
        holder.btnFbMutual.setOnClickListener(myListener);
        return convertView;
    }

    private String genderText(String gender) {
        if (gender.equals("0"))
            return "F";
        else if (gender.equals("1"))
            return "M";
        else if (gender.equals("2"))
            return "T";
        return "";
    }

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
    public InviteSentBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolderGroup {
        CircleImageView imgprofile;
        TextView txtName, txtInfo, txtRoute, txtDateTime;
        RatingBar ratingBar;
        Button btnFbMutual, btnStatus;
    }
}
