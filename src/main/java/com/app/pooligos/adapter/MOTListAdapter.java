/*
 * Shows one row per MotBean with the car name, a "Fare: " line, an "Arrives in: " line and a book
 * button. Rows are recycled through a holder kept in the view's tag. getView binds the row's data
 * and attaches a new click handler to the button each time, so a recycled row always reports the
 * position it currently shows. The adapter holds the caller's list by reference, not a copy, so
 * getCount, getItem and getView all read whatever that list holds at the moment.
 */
package com.app.pooligos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.MotBean;

import java.util.ArrayList;

/**
 * List adapter for the cab options: name, estimated fare and arrival time, and a book button reported through
 * OnCustomClickListener with the row position.
 */
public class MOTListAdapter extends BaseAdapter {

    /**
     * The caller's own list; the row count and every row's data come straight from it.
     */
    ArrayList<MotBean> list;
    Context CTX;
    OnCustomClickListener listener;

    public MOTListAdapter(Context context, ArrayList<MotBean> m, OnCustomClickListener listener) {
        this.list = m;
        CTX = context;
        this.listener = listener;
    }

    /**
     * Callback for the book button; position indexes list, so getItem(position) returns the chosen
     * cab option.
     */
    public interface OnCustomClickListener {
        public void onClickListener(View v, int position);
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        // Only a new row is inflated and has its views looked up; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_mot, null);
            holder = new ViewHolderGroup();
            holder.txtCarName = (TextView) convertView.findViewById(R.id.txtCarName);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.btnBook = (Button) convertView.findViewById(R.id.btnBook);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        MotBean obj = list.get(groupPosition);

        holder.txtCarName.setText(obj.getCarName());
        holder.txtPrice.setText("Fare: " + obj.getEstimatedPrice());
        holder.txtTime.setText("Arrives in: " + obj.getEstimatedTime());

        // Replaces any earlier handler on every bind, so a recycled button sends this row's
        // position rather than the one it was first built for.
        holder.btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a tap on the button does nothing.
                if (listener != null) {
                    listener.onClickListener(v, groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MotBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when rows before it are added or
        // removed.
        return position;
    }

    private class ViewHolderGroup {
        TextView txtCarName, txtPrice, txtTime;
        Button btnBook;
    }
}
