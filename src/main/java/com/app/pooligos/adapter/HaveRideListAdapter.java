package com.app.pooligos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.PoolMemberBean;
import com.app.pooligos.model.RideBean;
import com.app.pooligos.model.RideVehicleBean;

import java.util.ArrayList;

/**
 * List adapter for the rides the user offers: route, date and time, vehicle, free seats and pool members. The
 * search button and the chat button (delete while the ride has no pool) are reported through
 * OnCustomClickListener with the row position.
 */
public class HaveRideListAdapter extends BaseAdapter {

    ArrayList<RideBean> list;
    Context CTX;
    OnCustomClickListener listener;

    public HaveRideListAdapter(Context context, ArrayList<RideBean> m, OnCustomClickListener listener) {
        this.list = m;
        CTX = context;
        this.listener = listener;
    }

    public interface OnCustomClickListener {
        public void onClickListener(View v, int position);
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_have_ride, null);
            holder = new ViewHolderGroup();
            holder.txtRoute = (TextView) convertView.findViewById(R.id.txtRoute);
            holder.txtDateTime = (TextView) convertView.findViewById(R.id.txtDateTime);
            holder.txtVehicle = (TextView) convertView.findViewById(R.id.txtVehicle);
            holder.txtSeats = (TextView) convertView.findViewById(R.id.txtSeats);
            holder.txtPoolWith = (TextView) convertView.findViewById(R.id.txtPoolWith);
            holder.txtSearch = (TextView) convertView.findViewById(R.id.txtSearch);
            holder.txtChat = (TextView) convertView.findViewById(R.id.txtChat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        RideBean obj = list.get(groupPosition);

        holder.txtRoute.setText(shortPlace(obj.getSource()) + " - " + shortPlace(obj.getDestination()));
        holder.txtDateTime.setText(obj.getRideDate() + "  " + obj.getRideTimed());

        RideVehicleBean car = obj.getCarBean();
        if (car != null) {
            holder.txtVehicle.setText(car.getMake() + ", " + car.getColor() + " (" + car.getNumber() + ")");
            holder.txtVehicle.setVisibility(View.VISIBLE);
        } else {
            holder.txtVehicle.setVisibility(View.GONE);
        }
        holder.txtSeats.setText(obj.getAvailableSeats() + "/" + obj.getTotalSeats() + " seats available");

        if (obj.getPoolbean() != null) {
            StringBuilder names = new StringBuilder();
            for (PoolMemberBean member : obj.getPoolbean().getListPoolMember()) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(member.getName());
            }
            holder.txtPoolWith.setText("Pooled with: " + names);
            holder.txtChat.setText("Chat");
            holder.txtChat.setBackgroundResource(R.drawable.h5_button);
        } else {
            holder.txtPoolWith.setText("Not pooled yet");
            holder.txtChat.setText("Delete");
            holder.txtChat.setBackgroundResource(R.drawable.h5_button_delete);
        }

        View.OnClickListener myListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickListener(v, groupPosition);
                }
            }
        };
        holder.txtSearch.setOnClickListener(myListener);
        holder.txtChat.setOnClickListener(myListener);
        return convertView;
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
    public RideBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolderGroup {
        TextView txtRoute, txtDateTime, txtVehicle, txtSeats, txtPoolWith, txtSearch, txtChat;
    }
}
