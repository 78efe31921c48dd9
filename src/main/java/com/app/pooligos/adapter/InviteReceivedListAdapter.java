package com.app.pooligos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.InviteReceivedBean;
import com.app.pooligos.views.CircleImageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * List adapter for the pool requests the user received: the sender, the sender's ride and needs, and the
 * request's status. Accept, reject and the row itself are reported through OnCustomClickListener with the row
 * position.
 */
public class InviteReceivedListAdapter extends BaseAdapter {

    ArrayList<InviteReceivedBean> list;
    Context CTX;
    OnCustomClickListener listener;

    public InviteReceivedListAdapter(Context context, ArrayList<InviteReceivedBean> m, OnCustomClickListener listener) {
        this.list = m;
        CTX = context;
        this.listener = listener;
    }

    public interface OnCustomClickListener {
        public void onClickListener(View v, int position);
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        final ViewHolderGroup holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_invite_received, null);
            holder = new ViewHolderGroup();
            holder.imgprofile = (CircleImageView) convertView.findViewById(R.id.imgprofile);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.txtRoute = (TextView) convertView.findViewById(R.id.txtRoute);
            holder.txtDateTime = (TextView) convertView.findViewById(R.id.txtDateTime);
            holder.txtNeeds = (TextView) convertView.findViewById(R.id.txtNeeds);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
            holder.btnAccept = (Button) convertView.findViewById(R.id.btnAccept);
            holder.btnReject = (Button) convertView.findViewById(R.id.btnReject);
            holder.parent = (LinearLayout) convertView.findViewById(R.id.parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        InviteReceivedBean obj = list.get(groupPosition);

        holder.txtName.setText(obj.getName());
        holder.txtInfo.setText(obj.getAge() + ", " + genderText(obj.getGender()) + ", "
                + (obj.getFromType().equalsIgnoreCase("driver") ? "Driver" : "Passenger"));
        holder.ratingBar.setRating(obj.getRating());
        holder.txtRoute.setText(shortPlace(obj.getSource()) + " - " + shortPlace(obj.getDestination()));
        holder.txtDateTime.setText(obj.getRideDate() + "  " + obj.getRideTime());

        StringBuilder needs = new StringBuilder();
        appendNeed(needs, obj.getIsHandicap(), "Handicapped");
        appendNeed(needs, obj.getIsPragnant(), "Pregnant");
        appendNeed(needs, obj.getIsHandBag(), "Handbag");
        appendNeed(needs, obj.getIsShoulderBag(), "Shoulder bag");
        appendNeed(needs, obj.getIsSuitcase(), "Suitcase");
        appendNeed(needs, obj.getIsTrolleyBag(), "Trolley bag");
        if (needs.length() > 0) {
            holder.txtNeeds.setText(needs.toString());
            holder.txtNeeds.setVisibility(View.VISIBLE);
        } else {
            holder.txtNeeds.setVisibility(View.GONE);
        }

        if (obj.getToStatus().equalsIgnoreCase("1")) {
            holder.txtStatus.setText("Accepted");
            holder.txtStatus.setTextColor(CTX.getResources().getColor(R.color.h5_status_accepted));
        } else if (obj.getToStatus().equalsIgnoreCase("2")) {
            holder.txtStatus.setText("Rejected");
            holder.txtStatus.setTextColor(CTX.getResources().getColor(R.color.h5_status_rejected));
        } else {
            holder.txtStatus.setText("Pending");
            holder.txtStatus.setTextColor(CTX.getResources().getColor(R.color.h5_status_pending));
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
        holder.btnAccept.setOnClickListener(myListener);
        holder.btnReject.setOnClickListener(myListener);
        holder.parent.setOnClickListener(myListener);
        return convertView;
    }

    private void appendNeed(StringBuilder needs, String flag, String name) {
        if (flag.equalsIgnoreCase("1")) {
            if (needs.length() > 0) {
                needs.append(", ");
            }
            needs.append(name);
        }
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
    public InviteReceivedBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolderGroup {
        CircleImageView imgprofile;
        TextView txtName, txtInfo, txtRoute, txtDateTime, txtNeeds, txtStatus;
        RatingBar ratingBar;
        Button btnAccept, btnReject;
        LinearLayout parent;
    }
}
