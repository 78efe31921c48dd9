/*
 * Fills each row of a driver search result list from a SearchDriverBean: a shortened route, the
 * request state, age, name, gender letter, rating, distance, seat counts, total and per-person
 * cost, profile picture, and one icon per need or luggage flag. Rows are recycled through a view
 * holder kept in the row's tag. Every field is therefore set on each bind, including the hidden
 * and empty cases, to clear what an earlier driver left. The request button, the mutual-friends
 * button and the row itself share one click listener, which reports the clicked view and the row
 * position to the caller's OnCustomClickListener.
 */
package com.app.pooligos.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.model.SearchDriverBean;
import com.app.pooligos.views.CircleImageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class SearchDriverListAdapter extends BaseAdapter {

    Resources res;
    ArrayList<SearchDriverBean> list = null;
    Context CTX;
    OnCustomClickListener listener;

    /**
     * The list is kept by reference, not copied.
     */
    public SearchDriverListAdapter(Context context, ArrayList<SearchDriverBean> m, OnCustomClickListener listener) {
        this.list = m;
        CTX = context;
        this.listener = listener;
    }

    /**
     * Callers receive the clicked view along with the position. That view is how they tell the
     * request button, the mutual-friends button and the row apart.
     */
    public interface OnCustomClickListener {
        public void onClickListener(View v, int position);
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        // A local final holder lets the picture callback below reach this row's views, even if
        // getView runs again for other rows before the download ends.
        final ViewHolderGroup holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_driver_search, null);
            holder = new ViewHolderGroup();
            holder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtGender = (TextView) convertView.findViewById(R.id.txtGender);
            holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
            holder.txtIndicativeCost = (TextView) convertView.findViewById(R.id.txtIndicativeCost);
            holder.txtPerPersonCost = (TextView) convertView.findViewById(R.id.txtPerPersonCost);
            holder.txtSeats = (TextView) convertView.findViewById(R.id.txtSeats);
            holder.txtRoute = (TextView) convertView.findViewById(R.id.txtRoute);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.imgprofile = (CircleImageView) convertView.findViewById(R.id.imgprofile);
            holder.btnFbMutual = (Button) convertView.findViewById(R.id.btnFbMutual);
            holder.btnRequest = (Button) convertView.findViewById(R.id.btnRequest);
            holder.parent = (LinearLayout) convertView.findViewById(R.id.parent);

            holder.imgHandicap = (ImageView) convertView.findViewById(R.id.iconHandicap);
            holder.imgPregnant = (ImageView) convertView.findViewById(R.id.iconPregnant);
            holder.imgHandbag = (ImageView) convertView.findViewById(R.id.iconHandbag);
            holder.imgShoulderBag = (ImageView) convertView.findViewById(R.id.iconShoulderBag);
            holder.imgSuitcase = (ImageView) convertView.findViewById(R.id.iconSuitCase);
            holder.imgTrolley = (ImageView) convertView.findViewById(R.id.iconTrolley);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        final SearchDriverBean obj = list.get(groupPosition);


        // Route shows only the first part of each address
        StringBuffer route = new StringBuffer();

        // An address that contains a space is cut at its first comma, so a source of "North Gate,
        // City" shows as "North Gate". An address with no space is kept whole, commas and all, so
        // "Pune,India" stays as it is.
        if(obj.getSource().contains(" ")){
            route.append(obj.getSource().split(",")[0]);
        }else {
            route.append(obj.getSource());
        }
        route.append(" - ");
        if(obj.getDestination().contains(" ")){
            route.append(obj.getDestination().split(",")[0]);
        }else {
            route.append(obj.getDestination());
        }
        holder.txtRoute.setText(route.toString());


        // An isAlready value of 1 labels the button Requested; any other value gives Request.
        if(obj.getIsAlready()==1){
            holder.btnRequest.setText("Requested");
        }else {
            holder.btnRequest.setText("Request");
        }




        holder.txtAge.setText("" + obj.getUserAge());

        holder.txtName.setText("" + obj.getUserName());
        // Only "1", "0" and "2" set a letter. Any other value shows none.
        if (obj.getGender().equals("1"))
            holder.txtGender.setText("M");
        else if (obj.getGender().equals("0"))
            holder.txtGender.setText("F");
        else if (obj.getGender().equals("2"))
            holder.txtGender.setText("T");
        else
            holder.txtGender.setText("");

        holder.ratingBar.setRating(obj.getRating());
        // Distance is shown as received with a meters suffix. Seats are shown as pending over
        // total, for example "2/4 seats available".
        holder.txtDistance.setText("" + obj.getDistance()+" meters away");
        holder.txtSeats.setText("" + obj.getPendingSeats() +"/"+obj.getNoOfSeats()+ " seats available");
        // The total cost is the raw rate text with a rupee prefix; only the per-person value below
        // is computed.
        holder.txtIndicativeCost.setText("Rs. " + obj.getRate());
        float indicativecost = 0;
        try {

            // Per-person cost is the rate split among the driver plus the occupied seats. With
            // rate 300, 4 seats and 2 pending, 2 seats are taken, so 300 / 3 = 100.0. With a
            // single seat, the rate is always halved: 300 gives 150.0. If the rate or seat values
            // are not integers, no cost is shown.
            int ppc = Integer.parseInt(obj.getRate());
            if (obj.getNoOfSeats().equals("1")) {
                indicativecost = ppc / 2f;
            } else {
                int seats = Integer.parseInt(obj.getNoOfSeats()) - Integer.parseInt(obj.getPendingSeats());
                indicativecost = ppc / (seats + 1f);
            }
            // The float is appended as is, so 100 shows as "Rs. 100.0" and 300 / 7 shows with all
            // its float digits.
            holder.txtPerPersonCost.setText("Rs. " + indicativecost);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            holder.txtPerPersonCost.setText("");
        }


        // The placeholder is set first, then the bean as tag, so the check in the callback can
        // tell whether the row still shows the same driver when the picture arrives.
        holder.imgprofile.setImageResource(R.drawable.h4_avatar);
        holder.imgprofile.setTag(obj);
        Ion.with(CTX).load(obj.getProfileImage()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {

                // On failure the placeholder stays; a late picture for another driver is dropped.
                if (e == null && bitmap != null && holder.imgprofile.getTag() == obj)
                    holder.imgprofile.setImageBitmap(bitmap);

            }
        });

        // Each icon shows only when its flag is exactly "1". Otherwise it is removed from the
        // layout with GONE, so hidden icons take no space.
        if(obj.getIsHandicap().equalsIgnoreCase("1")){
            holder.imgHandicap.setVisibility(View.VISIBLE);
        }else {
            holder.imgHandicap.setVisibility(View.GONE);
        }

        if(obj.getIsPragnant().equalsIgnoreCase("1")){
            holder.imgPregnant.setVisibility(View.VISIBLE);
        }else {
            holder.imgPregnant.setVisibility(View.GONE);
        }

        if(obj.getIsHandBag().equalsIgnoreCase("1")){
            holder.imgHandbag.setVisibility(View.VISIBLE);
        }else {
            holder.imgHandbag.setVisibility(View.GONE);
        }

        if(obj.getIsSuitcase().equalsIgnoreCase("1")){
            holder.imgSuitcase.setVisibility(View.VISIBLE);
        }else {
           holder.imgSuitcase.setVisibility(View.GONE);
        }

        if(obj.getIsTrolleyBag().equalsIgnoreCase("1")){
            holder.imgTrolley.setVisibility(View.VISIBLE);
        }else {
            holder.imgTrolley.setVisibility(View.GONE);
        }

        if(obj.getIsShoulderBag().equalsIgnoreCase("1")){
            holder.imgShoulderBag.setVisibility(View.VISIBLE);
        }else {
            holder.imgShoulderBag.setVisibility(View.GONE);
        }

        // One listener serves three views; the view passed on is whichever of them was tapped.
        View.OnClickListener myListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickListener(view, groupPosition);
                }
            }
        };

        holder.btnRequest.setOnClickListener(myListener);
        holder.btnFbMutual.setOnClickListener(myListener);
        holder.parent.setOnClickListener(myListener);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchDriverBean getItem(int position) {
        return list.get(position);
    }

    /**
     * Ids are positions, so they follow the row rather than the driver.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolderGroup {
        TextView txtName, txtDistance, txtGender, txtIndicativeCost, txtPerPersonCost, txtSeats, txtAge,txtRoute;

        CircleImageView imgprofile;

        RatingBar ratingBar;
        Button btnFbMutual, btnRequest;

        ImageView imgHandicap, imgPregnant, imgHandbag, imgShoulderBag, imgTrolley, imgSuitcase;

        RelativeLayout layoutMessage;
        LinearLayout parent;


    }
}
