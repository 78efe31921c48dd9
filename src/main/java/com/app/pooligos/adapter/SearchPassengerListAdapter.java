/*
 * Draws a list of passenger search results, one row per SearchPassengerBean, all with the same
 * passenger layout. getView inflates a row and caches its child views in a holder kept as the
 * view's tag, or reuses that holder from a recycled row. It then binds route, request state, age,
 * distance, name, gender, rating, an asynchronously loaded photo and the luggage and assistance
 * icons. Clicks on the request button, the mutual-friends button or the row body all go to one
 * OnCustomClickListener with the row position.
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
import com.app.pooligos.model.SearchPassengerBean;
import com.app.pooligos.views.CircleImageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class SearchPassengerListAdapter extends BaseAdapter {
	/**
	 * The caller's list itself, read by getCount, getItem and getView.
	 */
	ArrayList<SearchPassengerBean> list;
	Context CTX;
	Resources res;
	
	 /**
	  * May be null, in which case row clicks do nothing.
	  */
	 OnCustomClickListener listener;

    /**
     * Constructor
     *
     * @param context
     */

	public SearchPassengerListAdapter(Context context,
			ArrayList<SearchPassengerBean> items,
			OnCustomClickListener listener) {

		this.list = items;
		this.CTX = context;
		this.listener = listener;
	}

	/**
	 * Reports the clicked view and the position; the receiver tells the request button,
	 * mutual-friends button and row body apart by the view.
	 */
	public static interface OnCustomClickListener {
		public void onClickListener(View button, int position);
	}
	

	@Override
	public View getView(final int groupPosition, View convertView,
			ViewGroup parent) {
		ViewHolderGroup group;
		// With one layout and no view type override, any recycled row carries a ViewHolderGroup
		// tag, so the cast below holds.
		if (convertView == null) {

			LayoutInflater inflator = (LayoutInflater) CTX
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(
					R.layout.list_item_passenger_search, null);
			group = new ViewHolderGroup();

			group.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			group.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
			group.txtName = (TextView) convertView.findViewById(R.id.txtName);
			group.txtGender = (TextView) convertView
					.findViewById(R.id.txtGender);
			group.txtRoute = (TextView) convertView
					.findViewById(R.id.txtRoute);
			group.btnFbMutual= (Button) convertView
					.findViewById(R.id.btnFbMutual);
			group.btnInvite = (Button) convertView
					.findViewById(R.id.btnInvite);
			group.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			group.imgprofile = (CircleImageView)convertView
					.findViewById(R.id.imgprofile);
			group.parent = (LinearLayout)convertView
					.findViewById(R.id.parent);
			group.imgHandicap = (ImageView) convertView
					.findViewById(R.id.iconHandicap);
			group.imgPregnant = (ImageView) convertView
					.findViewById(R.id.iconPregnant);
			group.imgHandbag = (ImageView) convertView
					.findViewById(R.id.iconHandbag);
			group.imgShoulderBag = (ImageView) convertView
					.findViewById(R.id.iconShoulderBag);
			group.imgSuitcase = (ImageView) convertView
					.findViewById(R.id.iconSuitCase);
			group.imgTrolley = (ImageView) convertView
					.findViewById(R.id.iconTrolley);

			convertView.setTag(group);
		} else {
			group = (ViewHolderGroup) convertView.getTag();
		}

		final SearchPassengerBean obj = list
				.get(groupPosition);
		
		StringBuffer route=new StringBuffer();

		// A place name containing a space keeps only the text before the first comma, so "MG Road,
		// Pune" becomes "MG Road"; a name without a space, such as "Pune,MH", is shown whole.
		if(obj.getSource().contains(" ")){
			route.append(obj.getSource().split(",")[0]);
		}else{
			route.append(obj.getSource());
		}
		route.append(" - ");
		if(obj.getDestination().contains(" ")){
			route.append(obj.getDestination().split(",")[0]);
		}else{
			route.append(obj.getDestination());
		}
		group.txtRoute.setText(route.toString());


		// An isAlready value of 1 means a request already exists; any other value shows the plain
		// request text.
		if(obj.getIsAlready()==1){
			group.btnInvite.setText("Requested");
		}else{
			group.btnInvite.setText("Request");
		}
		group.txtAge.setText(""+obj.getUserAge());
		group.txtDistance.setText(obj.getDistance()+" meters away");
		group.txtName.setText(""+obj.getUserName());
		// Gender codes: "0" is F, "1" is M, "2" is T. Other codes show no letter.
		if(obj.getGender().equals("0")) {
			group.txtGender.setText("F");
		}else  if(obj.getGender().equals("1")) {
			group.txtGender.setText("M");
		}
		else if(obj.getGender().equals("2")) {
			group.txtGender.setText("T");
		}
		else {
			group.txtGender.setText("");
		}
		group.ratingBar.setRating(obj.getRating());



		// The bitmap arrives asynchronously and replaces the placeholder only on success, and only
		// while the row still shows this passenger.
		group.imgprofile.setImageResource(R.drawable.h4_avatar);
		group.imgprofile.setTag(obj);
		Ion.with(CTX).load(obj.getProfileImage())
        .asBitmap()
        .setCallback(new FutureCallback<Bitmap>() {
			@Override
			public void onCompleted(Exception e, Bitmap result) {

				if(e==null && result!=null && group.imgprofile.getTag()==obj){
					group.imgprofile.setImageBitmap(result);

				}
				}
			});
		// Each icon is shown only when its flag equals "1", ignoring case, and set to GONE
		// otherwise, so a recycled row never keeps old icons.
		if(obj.getIsHandicap().equalsIgnoreCase("1")){
			group.imgHandicap.setVisibility(View.VISIBLE);
		}else{
			group.imgHandicap.setVisibility(View.GONE);
		}
		if(obj.getIsPragnant().equalsIgnoreCase("1")){
			group.imgPregnant.setVisibility(View.VISIBLE);
		}else{
			group.imgPregnant.setVisibility(View.GONE);
		}
		if(obj.getIsHandBag().equalsIgnoreCase("1")){
			group.imgHandbag.setVisibility(View.VISIBLE);
		}else{
			group.imgHandbag.setVisibility(View.GONE);
		}
		if(obj.getIsSuitcase().equalsIgnoreCase("1")){
			group.imgSuitcase.setVisibility(View.VISIBLE);
		}else{
			group.imgSuitcase.setVisibility(View.GONE);
		}
		if(obj.getIsTrolleyBag().equalsIgnoreCase("1")){
			group.imgTrolley.setVisibility(View.VISIBLE);
		}else{
			group.imgTrolley.setVisibility(View.GONE);
		}		if(obj.getIsShoulderBag().equalsIgnoreCase("1")){
			group.imgShoulderBag.setVisibility(View.VISIBLE);
		}else{
			group.imgShoulderBag.setVisibility(View.GONE);
		}

		// Built on every bind, so it captures this call's position rather than the one a recycled
		// row was first drawn for.
		final View.OnClickListener myListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickListener(v, groupPosition);
				}
			}
		};
		group.btnInvite.setOnClickListener(myListener);
		group.btnFbMutual.setOnClickListener(myListener);
		group.parent.setOnClickListener(myListener);
		convertView.setTag(group);
		return convertView;
	}
	private class ViewHolderGroup {

		CircleImageView imgprofile;
		TextView txtAge, txtGender, txtName,txtDistance,txtRoute;
		RatingBar ratingBar;
		RelativeLayout layoutMessage;
		LinearLayout parent;
		ImageView imgHandicap, imgPregnant, imgHandbag, imgShoulderBag,
				imgSuitcase, imgTrolley;
		Button btnFbMutual,btnInvite;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public SearchPassengerBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when the list changes.
		return position;
	}

}
