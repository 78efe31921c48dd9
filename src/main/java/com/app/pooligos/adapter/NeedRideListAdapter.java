/*
 * Shows the user's requested rides, one RideBean per row: a shortened route, date and time, an
 * optional vehicle line, and either the pool members' names or "Not pooled yet". One row button
 * reads "Chat" and uses the normal background when the ride has a pool bean, and reads "Delete"
 * with the delete background when it doesn't. That button and the search text share one click
 * handler, which sends the row position to the OnCustomButtonClickListener. The listener gets only
 * the clicked View to tell the two apart. Rows are recycled through a holder kept in the view's
 * tag.
 */
package com.app.pooligos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.PoolMemberBean;
import com.app.pooligos.model.RideBean;
import com.app.pooligos.model.RideVehicleBean;

import java.util.ArrayList;

/**
 * List adapter for the rides the user asked for: route, date and time, the pool's vehicle and members. The search
 * button and the chat button (delete while the ride has no pool) are reported through OnCustomButtonClickListener
 * with the row position.
 */
public class NeedRideListAdapter extends BaseAdapter {

    ArrayList<RideBean> list;
    Context CTX;
    OnCustomButtonClickListener listener;

    public NeedRideListAdapter(Context context, ArrayList<RideBean> m, OnCustomButtonClickListener listener) {
        this.list = m;
        CTX = context;
        this.listener = listener;
    }

    /**
     * v is the clicked view (the search text or the chat/delete layout) and position is the row
     * index into list.
     */
    public interface OnCustomButtonClickListener {
        public void onButtonClickListener(View v, int position);
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        // Views are looked up once per inflated row; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_need_ride, null);
            holder = new ViewHolderGroup();
            holder.txtRoute = (TextView) convertView.findViewById(R.id.txtRoute);
            holder.txtDateTime = (TextView) convertView.findViewById(R.id.txtDateTime);
            holder.txtVehicle = (TextView) convertView.findViewById(R.id.txtVehicle);
            holder.txtPoolWith = (TextView) convertView.findViewById(R.id.txtPoolWith);
            holder.txtSearch = (TextView) convertView.findViewById(R.id.txtSearch);
            holder.rlChat = (RelativeLayout) convertView.findViewById(R.id.rlChat);
            holder.txtChatLabel = (TextView) convertView.findViewById(R.id.txtChatLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        RideBean obj = list.get(groupPosition);

        // Each end goes through shortPlace, so "Baner Road, Pune" and "Airport" give "Baner Road -
        // Airport".
        holder.txtRoute.setText(shortPlace(obj.getSource()) + " - " + shortPlace(obj.getDestination()));
        holder.txtDateTime.setText(obj.getRideDate() + "  " + obj.getRideTimed());

        // The vehicle line is optional. Both branches set the visibility, so a recycled row never
        // keeps a vehicle line shown for an earlier ride.
        RideVehicleBean car = obj.getCarBean();
        if (car != null) {
            // Formats as make, color and then the number in brackets.
            holder.txtVehicle.setText(car.getMake() + ", " + car.getColor() + " (" + car.getNumber() + ")");
            holder.txtVehicle.setVisibility(View.VISIBLE);
        } else {
            holder.txtVehicle.setVisibility(View.GONE);
        }

        // A ride counts as pooled when it has a pool bean. Each branch sets the members text, the
        // button label and the background, so nothing carries over from a recycled row.
        if (obj.getPoolbean() != null) {
            StringBuilder names = new StringBuilder();
            // Names are joined with ", " and no leading separator: members A and B give "Pooled
            // with: A, B", and an empty member list gives "Pooled with: ".
            for (PoolMemberBean member : obj.getPoolbean().getListPoolMember()) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(member.getName());
            }
            holder.txtPoolWith.setText("Pooled with: " + names);
            holder.txtChatLabel.setText("Chat");
            holder.rlChat.setBackgroundResource(R.drawable.h5_button);
        } else {
            holder.txtPoolWith.setText("Not pooled yet");
            holder.txtChatLabel.setText("Delete");
            holder.rlChat.setBackgroundResource(R.drawable.h5_button_delete);
        }

        // One handler serves both clickable views; it captures this bind's position, so recycling
        // cannot leave a stale index behind.
        View.OnClickListener myListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClickListener(v, groupPosition);
                }
            }
        };
        holder.txtSearch.setOnClickListener(myListener);
        holder.rlChat.setOnClickListener(myListener);
        return convertView;
    }

    /**
     * Keeps the text before the first comma, but only when the place contains a space. "Baner
     * Road, Pune" becomes "Baner Road", while "Pune,India" has no space and is returned whole. A
     * place with a space but no comma also comes back whole, since split gives it as the only
     * part.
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
    public RideBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, as in the other list adapters.
        return position;
    }

    private class ViewHolderGroup {
        TextView txtRoute, txtDateTime, txtVehicle, txtPoolWith, txtSearch, txtChatLabel;
        RelativeLayout rlChat;
    }
}
