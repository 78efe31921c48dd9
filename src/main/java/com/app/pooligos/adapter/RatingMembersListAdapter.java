/*
 * Shows one row per pool member with a name, profile picture and rating bar, and posts that
 * member's rating to the server when the row's submit button is pressed. getView binds a
 * PoolMemberBean into a recycled row and writes star changes back into the bean, so sendRating
 * reads the rating from the bean rather than from the view. Each successful submission marks the
 * bean as submitted and raises a counter. When the counter reaches the list size, the home screen
 * starts and the hosting FeedbackMemberList task is finished.
 */
package com.app.pooligos.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.activity.FeedbackMemberList;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.callbacks.OnCustomClickListener;
import com.app.pooligos.model.PoolMemberBean;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Common;
import com.app.pooligos.utils.SpKey;
import com.app.pooligos.views.CircleImageView;
import com.app.pooligos.views.CustomProgress;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingMembersListAdapter extends BaseAdapter {

    Resources res;
    ArrayList<PoolMemberBean> list = null;
    ViewHolderGroup holder;
    Context CTX;
    AppPrefs prefs;
    OnCustomClickListener listener;
    private float ratings = 0f;
    boolean isOwner;

    /**
     * Counts successful submissions made through this adapter. It is never reset, and it is
     * compared with the list size to decide when every member has been rated.
     */
    private int ratingCount = 0;
    String poolId;

    /**
     * The list is kept by reference, not copied, so getCount and getView see whatever the caller
     * later puts in it.
     */
    public RatingMembersListAdapter(Context context, ArrayList<PoolMemberBean> m, OnCustomClickListener listener, boolean isOwner, String poolId) {
        this.list = m;
        CTX = context;
        prefs = AppPrefs.getInstance(CTX);
        this.listener = listener;
        this.isOwner = isOwner;
        this.poolId = poolId;
    }


    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rating_pool_member, null);
            holder = new ViewHolderGroup();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.imgprofile = (CircleImageView) convertView.findViewById(R.id.imgProfile);
            holder.btnSubmit = (Button) convertView.findViewById(R.id.btnSubmit);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.line = convertView.findViewById(R.id.line);
            holder.parent = (RelativeLayout) convertView.findViewById(R.id.parentLay);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolderGroup) convertView.getTag();
        }
        final PoolMemberBean obj = list.get(groupPosition);
        holder.txtName.setText(obj.getName());
        // Keep this row's holder; the shared field changes before the image arrives
        final ViewHolderGroup rowHolder = holder;
        // The placeholder is set first so a recycled row never shows the previous member's
        // picture. The bean is stored as the tag so the callback can drop a bitmap that arrives
        // after the row was rebound to another member.
        rowHolder.imgprofile.setImageResource(R.drawable.h4_avatar);
        rowHolder.imgprofile.setTag(obj);
        Ion.with(CTX).load(obj.getProfileImage()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                if (e == null && bitmap != null && rowHolder.imgprofile.getTag() == obj)
                    rowHolder.imgprofile.setImageBitmap(bitmap);
            }
        });

        // The last row hides its divider. Other rows must set it visible again, because a recycled
        // view may come from a former last row.
        if (groupPosition == list.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // Only the row container gets this listener; the submit button has its own handler below.
        View.OnClickListener myListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickListener(v, groupPosition);
                }
            }
        };
        holder.parent.setOnClickListener(myListener);
        holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Common.isConnected(CTX)) {
                    if (!obj.isFeedbackSubmitted()) {
                        sendRating(obj);
                    } else {
                        Common.showToast(CTX, "you have already submitted the feedback");
                    }
                } else {
                    Common.showToast(CTX, "No internet available");
                }
            }
        });

        // The listener is replaced before setRating is called. On a recycled row the old listener
        // still points at the previous member's bean, and setRating notifies the listener, so the
        // other order would copy this member's stars into that other bean.
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean isFromUser) {
                ratings = rating;
                obj.setRatings(rating);
            }
        });
        holder.ratingBar.setRating(obj.getRatings());
        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PoolMemberBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views. It is stored as the row view's tag and read back when the row is
     * recycled.
     */
    private class ViewHolderGroup {

        TextView txtName;
        CircleImageView imgprofile;

        public Button btnSubmit;
        public RatingBar ratingBar;
        RelativeLayout parent;
        View line;
    }

    /**
     * Sends the bean's stored rating together with the current user's id from prefs, the member's
     * id and the pool id. Every value goes as a string, and the review fields are sent empty. The
     * request runs only when Common.isInternetOn reports a connection. The progress dialog is
     * hidden first in the callback, so it closes on every outcome.
     */
    private void sendRating(final PoolMemberBean obj) {
        final CustomProgress progress = new CustomProgress(CTX);
        JsonObject jobj = new JsonObject();
        jobj.addProperty("fromId", "" + prefs.getData(SpKey.UID, ""));
        jobj.addProperty("toId", "" + obj.getUserId());
        jobj.addProperty("rating", "" + obj.getRatings());
        jobj.addProperty("reviews", "");
        jobj.addProperty("isOnTime", "");
        jobj.addProperty("isAgain", "");
        jobj.addProperty("poolId", "" + poolId);
        if (Common.isInternetOn(CTX)) {
            progress.showProgress();
            Ion.with(CTX).load(API.Rating).setJsonObjectBody(jobj).asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    Log.d("calllll", "callllll");
                    progress.hideProgress();
                    if (e == null) {
                        // A null or empty reply does nothing and shows no message.
                        if (result != null && !result.isEmpty()) {

                            Log.e("data=", "" + result);
                            try {
                                JSONObject mainObj = new JSONObject(result);
                                if (mainObj.getBoolean("isSuccess")) {
                                    // Example: with three members, the third successful reply
                                    // brings the count to 3, which equals the list size and
                                    // triggers the return home.
                                    ratingCount++;
                                    obj.setFeedbackSubmitted(true);

                                    // Once every member has been rated, go back to the home screen
                                    if (ratingCount == list.size()) {
                                        // The cast requires this adapter's context to be a
                                        // FeedbackMemberList activity. finishAffinity then closes
                                        // that activity and the ones below it in the task that
                                        // share its affinity.
                                        CTX.startActivity(new Intent(CTX, HomeActivity.class));
                                        ((FeedbackMemberList) CTX).finishAffinity();
                                    }

                                } else {
                                    Common.showToast(CTX, mainObj.getString("message"));
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Common.showToast(CTX, "Netwrok error");
                            }
                        }
                    } else {
                        e.printStackTrace();
                        Common.showToast(CTX, "Netwrok error");
                    }
                }


            });
        } else {
            Common.showToast(CTX, "No Internet Available");
        }

    }


}
