/*
 * Backs a search results list that mixes passenger and driver entries in one list of objects,
 * drawing each row with the layout that matches its bean type. getItemViewType and
 * getViewTypeCount tell the list which rows may share recycled views. getView then either inflates
 * a row and stores a holder of its child views in the view's tag, or reads that holder back from a
 * recycled row. Each bind fills route, distance, request state, gender, rating and flag icons,
 * plus seat and cost text for drivers, then starts an asynchronous profile image load. Clicks on a
 * row's buttons or body go to one OnCustomClickListener with the row position.
 */
package com.app.pooligos.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.app.pooligos.model.SearchPassengerBean;
import com.app.pooligos.views.CircleImageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class SearchNewListAdapter extends  BaseAdapter  {
	
	
	/**
	 * Holds SearchPassengerBean entries, and every other element is cast to SearchDriverBean in
	 * getView; the constructor keeps the caller's list reference, so getCount and getView read
	 * whatever that list holds at the time.
	 */
	ArrayList<Object> list;
	Context CTX;
	Resources res;
	 /**
	  * May be null, in which case clicks on rows are ignored.
	  */
	 OnCustomClickListener listener;

	/**
	 * Constructor
	 * 
	 * @param context
	 */

	public SearchNewListAdapter(Context context,ArrayList<Object> items, OnCustomClickListener listener) {
		 this.list= items;
		 this.CTX=context; 
		 this.listener=listener;
	}



	/**
	 * Builds or rebinds one row. Any item that is not a SearchPassengerBean takes the driver
	 * branch and is cast to SearchDriverBean there. A recycled convertView is taken to come from
	 * the same branch because getItemViewType splits items the same way, so its tag holds the
	 * matching holder class.
	 */
	public View getView(final int groupPosition, View convertView,
			 ViewGroup parent) {
		Object object=list.get(groupPosition);
		int type;
		if(object instanceof SearchPassengerBean){
			type=1;
		}else{
			type=2;
		}
		// One listener is made per bind and captures this call's position, so a recycled row
		// reports the item it now shows; the three clickable views share it, and the receiver
		// tells them apart by the view passed in.
		final View.OnClickListener myListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickListener(v, groupPosition);
				}
			}
		};
		switch (type) {
		case 1:
			final ViewHolderPassenger passenger;
			// Child views are looked up once, when the layout is inflated, and cached in the
			// holder set as the row's tag, so later binds of a recycled row skip findViewById.
			if (convertView == null) {

				LayoutInflater inflator = (LayoutInflater) CTX
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(
						R.layout.list_item_passenger_search, null);
				passenger = new ViewHolderPassenger();

				passenger.txtAge = (TextView) convertView
						.findViewById(R.id.txtAge);
				passenger.txtDistance = (TextView) convertView
						.findViewById(R.id.txtDistance);
				passenger.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				passenger.txtGender = (TextView) convertView
						.findViewById(R.id.txtGender);
				passenger.txtRoute = (TextView) convertView
						.findViewById(R.id.txtRoute);
				passenger.btnFbMutual= (Button) convertView
						.findViewById(R.id.btnFbMutual);
				passenger.btnInvite = (Button) convertView
						.findViewById(R.id.btnInvite);
				passenger.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar);
				passenger.imgprofile = (CircleImageView) convertView
						.findViewById(R.id.imgprofile);
				passenger.parent = (LinearLayout) convertView
						.findViewById(R.id.parent);
				passenger.imgHandicap = (ImageView) convertView
						.findViewById(R.id.iconHandicap);
				passenger.imgPregnant = (ImageView) convertView
						.findViewById(R.id.iconPregnant);
				passenger.imgHandbag = (ImageView) convertView
						.findViewById(R.id.iconHandbag);
				passenger.imgShoulderBag = (ImageView) convertView
						.findViewById(R.id.iconShoulderBag);
				passenger.imgSuitcase = (ImageView) convertView
						.findViewById(R.id.iconSuitCase);
				passenger.imgTrolley = (ImageView) convertView
						.findViewById(R.id.iconTrolley);

				convertView.setTag(passenger);

			} else {
				passenger = (ViewHolderPassenger) convertView.getTag();
			}

			final SearchPassengerBean passengerBean = (SearchPassengerBean) list
					.get(groupPosition);
			StringBuffer route = new StringBuffer();

			// A place name containing a space is cut at the first comma, e.g. "Sector 5, Noida"
			// shows as "Sector 5"; a name with no space is kept whole, commas included, e.g.
			// "Noida,UP".
			if (passengerBean.getSource().contains(" ")) {
				route.append(passengerBean.getSource().split(",")[0]);
			} else {
				route.append(passengerBean.getSource());
			}
			route.append(" - ");
			if (passengerBean.getDestination().contains(" ")) {
				route.append(passengerBean.getDestination().split(",")[0]);
			} else {
				route.append(passengerBean.getDestination());
			}
			passenger.txtRoute.setText(route.toString());
			passenger.txtDistance.setText(passengerBean.getDistance()+" meters away");

			// An isAlready value of 1 marks a request already made; any other value shows the
			// plain request text.
			if (passengerBean.getIsAlready() == 1) {
				passenger.btnInvite.setText("Requested");
			} else {
				passenger.btnInvite.setText("Request");
			}
			passenger.txtAge.setText("" + passengerBean.getUserAge());
			passenger.txtName.setText("" + passengerBean.getUserName());
			// Gender codes: "1" is M, "0" is F, "2" is T. Any other code shows no letter.
			if (passengerBean.getGender().equals("1")) {
				passenger.txtGender.setText("M");
			} else if (passengerBean.getGender().equals("0")) {
				passenger.txtGender.setText("F");
			} else if (passengerBean.getGender().equals("2")) {
				passenger.txtGender.setText("T");
			} else {
				passenger.txtGender.setText("");
			}
			passenger.ratingBar.setRating(passengerBean.getRating());


			// The image loads asynchronously and replaces the placeholder only on success, and
			// only while the row still shows this passenger.
			passenger.imgprofile.setImageResource(R.drawable.h4_avatar);
			// The bean is stored on the image view, apart from the holder stored on the row, so
			// the callback can compare it by identity with the bean the row shows when the load
			// finishes.
			passenger.imgprofile.setTag(passengerBean);
			Ion.with(CTX).load(passengerBean.getProfileImage())
					.asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap result) {

							if (e == null && result != null && passenger.imgprofile.getTag() == passengerBean) {
								passenger.imgprofile.setImageBitmap(result);

							}
						}
					});
			// Each icon shows only when its flag equals "1", ignoring case, and is set to GONE
			// otherwise; every branch sets visibility, so a recycled row never keeps the previous
			// item's icons.
			if (passengerBean.getIsHandicap().equalsIgnoreCase("1")) {
				passenger.imgHandicap.setVisibility(View.VISIBLE);
			} else {
				passenger.imgHandicap.setVisibility(View.GONE);
			}
			if (passengerBean.getIsPragnant().equalsIgnoreCase("1")) {
				passenger.imgPregnant.setVisibility(View.VISIBLE);
			} else {
				passenger.imgPregnant.setVisibility(View.GONE);
			}
			if (passengerBean.getIsHandBag().equalsIgnoreCase("1")) {
				passenger.imgHandbag.setVisibility(View.VISIBLE);
			} else {
				passenger.imgHandbag.setVisibility(View.GONE);
			}
			if (passengerBean.getIsSuitcase().equalsIgnoreCase("1")) {
				passenger.imgSuitcase.setVisibility(View.VISIBLE);
			} else {
				passenger.imgSuitcase.setVisibility(View.GONE);
			}
			if (passengerBean.getIsTrolleyBag().equalsIgnoreCase("1")) {
				passenger.imgTrolley.setVisibility(View.VISIBLE);
			} else {
				passenger.imgTrolley.setVisibility(View.GONE);
			}
			if (passengerBean.getIsShoulderBag().equalsIgnoreCase("1")) {
				passenger.imgShoulderBag.setVisibility(View.VISIBLE);
			} else {
				passenger.imgShoulderBag.setVisibility(View.GONE);
			}

			passenger.btnInvite.setOnClickListener(myListener);
			passenger.btnFbMutual.setOnClickListener(myListener);
			passenger.parent.setOnClickListener(myListener);
			break;
		case 2:
			final ViewHolderDriver holderDriver;
			if (convertView == null) {

				LayoutInflater inflator = (LayoutInflater) CTX
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(
						R.layout.list_item_driver_search, null);
				holderDriver = new ViewHolderDriver();
				holderDriver.txtAge = (TextView) convertView
						.findViewById(R.id.txtAge);
				holderDriver.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				holderDriver.txtGender = (TextView) convertView
						.findViewById(R.id.txtGender);
				holderDriver.txtDistance = (TextView) convertView
						.findViewById(R.id.txtDistance);
				holderDriver.txtIndicativeCost = (TextView) convertView
						.findViewById(R.id.txtIndicativeCost);
				holderDriver.txtPerPersonCost = (TextView) convertView
						.findViewById(R.id.txtPerPersonCost);
				holderDriver.txtSeats = (TextView) convertView
						.findViewById(R.id.txtSeats);
				holderDriver.txtRoute = (TextView) convertView
						.findViewById(R.id.txtRoute);
				holderDriver.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar);
				holderDriver.imgprofile = (CircleImageView) convertView
						.findViewById(R.id.imgprofile);
				holderDriver.btnFbMutual= (Button) convertView
						.findViewById(R.id.btnFbMutual);

				holderDriver.btnRequest = (Button) convertView
						.findViewById(R.id.btnRequest);
				holderDriver.parent = (LinearLayout) convertView
						.findViewById(R.id.parent);
				holderDriver.imgHandicap = (ImageView) convertView
						.findViewById(R.id.iconHandicap);
				holderDriver.imgPregnant = (ImageView) convertView
						.findViewById(R.id.iconPregnant);
				holderDriver.imgHandbag = (ImageView) convertView
						.findViewById(R.id.iconHandbag);
				holderDriver.imgShoulderBag = (ImageView) convertView
						.findViewById(R.id.iconShoulderBag);
				holderDriver.imgSuitcase = (ImageView) convertView
						.findViewById(R.id.iconSuitCase);
				holderDriver.imgTrolley = (ImageView) convertView
						.findViewById(R.id.iconTrolley);

				convertView.setTag(holderDriver);

			} else {
				holderDriver = (ViewHolderDriver) convertView.getTag();
			}

			final SearchDriverBean driverBean = (SearchDriverBean) list
					.get(groupPosition);
			StringBuffer route1 = new StringBuffer();

			// Driver place names are cut differently from passenger ones: commas become spaces and
			// only the first word is kept, so "Sector 5, Noida" shows as "Sector".
			if (driverBean.getSource().contains(" ")) {
				route1.append(driverBean.getSource().replace(",", " ").split(" ")[0]);
			} else {
				route1.append(driverBean.getSource());
			}
			route1.append(" - ");
			if (driverBean.getDestination().contains(" ")) {
				route1.append(driverBean.getDestination().replace(",", " ").split(" ")[0]);
			} else {
				route1.append(driverBean.getDestination());
			}
			holderDriver.txtRoute.setText(route1.toString());
			holderDriver.txtDistance.setText(driverBean.getDistance()+" meters away");

			if (driverBean.getIsAlready() == 1) {
				holderDriver.btnRequest.setText("Requested");
			} else {
				holderDriver.btnRequest.setText("Request");
			}
			holderDriver.txtAge.setText("" + driverBean.getUserAge());
			holderDriver.txtName.setText("" + driverBean.getUserName());
			if (driverBean.getGender().equals("0")) {
				holderDriver.txtGender.setText("F");
			} else if (driverBean.getGender().equals("1")) {
				holderDriver.txtGender.setText("M");
			} else if (driverBean.getGender().equals("2")) {
				holderDriver.txtGender.setText("T");
			} else {
				holderDriver.txtGender.setText("");
			}
			holderDriver.ratingBar.setRating(driverBean.getRating());
			holderDriver.txtDistance.setText(driverBean.getDistance()+" meters away");
			// Shows pending seats over total seats, e.g. pending "2" and total "4" give "2/4 seats
			// available".
			holderDriver.txtSeats.setText(driverBean.getPendingSeats()+"/"+driverBean.getNoOfSeats()+ " seats available");
			holderDriver.txtIndicativeCost.setText("Rs. "+driverBean.getRate());

			// Per-person cost divides the integer rate by the seat count using integer division
			// before widening to float: rate "150" with "1" seat is halved to 75.0, and rate "100"
			// with "3" seats gives 33.0. A rate or seat count that does not parse as an integer
			// leaves the per-person text empty.
			int ppc;
			try {
				ppc = Integer.parseInt(driverBean.getRate());
				float indicativecost;

				if(driverBean.getNoOfSeats().equals("1")){
					indicativecost=ppc/2;

				}else{
					int seats = Integer.parseInt(driverBean.getNoOfSeats());
					indicativecost=ppc/seats;
				}

				holderDriver.txtPerPersonCost.setText("Rs. "+indicativecost);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
				holderDriver.txtPerPersonCost.setText("");
			}


			// Same placeholder-then-load pattern as the passenger branch; the identity check on
			// the tag drops a result whose row has since been rebound to another driver.
			holderDriver.imgprofile.setImageResource(R.drawable.h4_avatar);
			holderDriver.imgprofile.setTag(driverBean);
			Ion.with(CTX).load(driverBean.getProfileImage())
					.asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap result) {

							if (e == null && result != null && holderDriver.imgprofile.getTag() == driverBean) {
								holderDriver.imgprofile.setImageBitmap(result);

							}
						}
					});
			if (driverBean.getIsHandicap().equalsIgnoreCase("1")) {
				holderDriver.imgHandicap.setVisibility(View.VISIBLE);
			} else {
				holderDriver.imgHandicap.setVisibility(View.GONE);
			}
			if (driverBean.getIsPragnant().equalsIgnoreCase("1")) {
				holderDriver.imgPregnant.setVisibility(View.VISIBLE);
			} else {
				holderDriver.imgPregnant.setVisibility(View.GONE);
			}
			if (driverBean.getIsHandBag().equalsIgnoreCase("1")) {
				holderDriver.imgHandbag.setVisibility(View.VISIBLE);
			} else {
				holderDriver.imgHandbag.setVisibility(View.GONE);
			}
			if (driverBean.getIsSuitcase().equalsIgnoreCase("1")) {
				holderDriver.imgSuitcase.setVisibility(View.VISIBLE);
			} else {
				holderDriver.imgSuitcase.setVisibility(View.GONE);
			}
			if (driverBean.getIsTrolleyBag().equalsIgnoreCase("1")) {
				holderDriver.imgTrolley.setVisibility(View.VISIBLE);
			} else {
				holderDriver.imgTrolley.setVisibility(View.GONE);
			}
			if (driverBean.getIsShoulderBag().equalsIgnoreCase("1")) {
				holderDriver.imgShoulderBag.setVisibility(View.VISIBLE);
			} else {
				holderDriver.imgShoulderBag.setVisibility(View.GONE);
			}

			holderDriver.btnRequest.setOnClickListener(myListener);
			holderDriver.btnFbMutual.setOnClickListener(myListener);
			holderDriver.parent.setOnClickListener(myListener);
			break;

		default:
			convertView=null;
			Log.e("no type", ""+object.getClass().getSimpleName());
			break;
		}

		return convertView;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Two view types let the list recycle passenger rows only into passenger rows and driver rows
	 * only into driver rows, which the holder cast in getView depends on; 0 and 1 here line up
	 * with branches 1 and 2 there.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position) instanceof SearchPassengerBean ? 0 : 1;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}



	/**
	 * Caches the child views of list_item_passenger_search, looked up once when the row is
	 * inflated.
	 */
	private class ViewHolderPassenger {
		CircleImageView imgprofile;
		TextView txtAge, txtGender, txtName, txtDistance, txtRoute;
		LinearLayout parent;
		RatingBar ratingBar;ImageView imgHandicap, imgPregnant, imgHandbag,
				imgShoulderBag, imgSuitcase, imgTrolley;
		Button btnFbMutual, btnInvite;
		RelativeLayout layoutMessage;
	}
	/**
	 * Caches the child views of list_item_driver_search, including the seat, indicative cost and
	 * per-person cost texts that passenger rows lack.
	 */
	private class ViewHolderDriver {
		CircleImageView imgprofile;
		TextView txtAge, txtGender, txtName, txtIndicativeCost, txtDistance,
				 txtPerPersonCost,txtRoute,txtSeats;
		Button  btnRequest,btnFbMutual;
		RatingBar ratingBar;
		RelativeLayout layoutMessage;
		LinearLayout parent;
		ImageView imgHandicap, imgPregnant, imgHandbag, imgShoulderBag,
				imgSuitcase, imgTrolley;
	}
	/**
	 * Receives the clicked view and the row's position for the request or invite button, the
	 * mutual-friends button and the row body.
	 */
	public static interface OnCustomClickListener {
		public void onClickListener(View button, int position);
	}
}
