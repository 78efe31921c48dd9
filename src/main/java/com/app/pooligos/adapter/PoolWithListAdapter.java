/*
 * RecyclerView adapter over a list of PoolMemberBean. onCreateViewHolder inflates one
 * list_item_pool_with row, and the ViewHolder looks up its picture and name views once.
 * onBindViewHolder sets the name and starts an Ion load that puts the member's picture into that
 * holder when it arrives. The list is held by reference, so the item count follows the caller's
 * list.
 */
package com.app.pooligos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.PoolMemberBean;
import com.app.pooligos.views.CircleImageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Horizontal list of the members a driver's ride is already pooled with: picture and name.
 */
public class PoolWithListAdapter extends RecyclerView.Adapter<PoolWithListAdapter.ViewHolder> {

    ArrayList<PoolMemberBean> list;
    Context CTX;

    public PoolWithListAdapter(Context context, ArrayList<PoolMemberBean> m) {
        this.list = m;
        CTX = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so the row gets the parent's layout
        // params and RecyclerView adds the view itself.
        View view = LayoutInflater.from(CTX).inflate(R.layout.list_item_pool_with, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PoolMemberBean obj = list.get(position);
        holder.txtName.setText(obj.getName());
        // The picture arrives asynchronously, and only a successful, non-null bitmap replaces the
        // image.
        Ion.with(CTX).load(obj.getProfileImage()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                if (e == null && bitmap != null)
                    holder.imgProfile.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the held list.
        return list.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter; each holder finds its two views once
     * in its constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imgProfile;
        TextView txtName;

        public ViewHolder(View itemView) {
            super(itemView);
            imgProfile = (CircleImageView) itemView.findViewById(R.id.imgProfile);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
    }
}
