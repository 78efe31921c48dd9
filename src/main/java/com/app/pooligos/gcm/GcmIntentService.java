/*
 * Turns incoming GCM data messages into notifications for a logged-in user. onHandleIntent checks
 * the message type and the stored login flag, then passes the "msg" extra to sendNotification.
 * sendNotification parses it as JSON, picks a target activity and its extras from pushType, and
 * posts a custom-layout notification that opens that activity when tapped. The fields extras, sp
 * and context are reset on each intent, and sendNotification relies on sp having been set by
 * onHandleIntent first.
 */
package com.app.pooligos.gcm;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.app.pooligos.R;
import com.app.pooligos.activity.EmergencyDetailsForwardActivity;
import com.app.pooligos.activity.HomeActivity;
import com.app.pooligos.activity.InvitationActivity;
import com.app.pooligos.activity.NotificationActivity;
import com.app.pooligos.activity.SearchResultActivity;
import com.app.pooligos.utils.AppPrefs;
import com.app.pooligos.utils.Constants;
import com.app.pooligos.utils.SpKey;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
		Log.d("Push intent service", "called");
	}

	/**
	 * IntentService handles one intent at a time on a single worker thread, so each message
	 * overwrites these fields instead of sharing them with another message.
	 */
	Bundle extras;
	private AppPrefs sp;
	/**
	 * AppPrefs key holding the next notification id between messages.
	 */
	private final String NOTIFICATION_ID = "notification _id";
	private Context context;

	@Override
	protected void onHandleIntent(Intent intent) {
		String messageType;
		extras = intent.getExtras();
		sp = AppPrefs.getInstance(getApplicationContext());
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		messageType = gcm.getMessageType(intent);

		// Only ordinary data messages for a logged-in user produce a notification; other GCM
		// types, or a logged-out user, go straight to the completion call.
		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && sp.getData(SpKey.isLogged, false)) {
			// Concatenating with "" turns an absent msg extra into the text null instead of a null
			// reference, and the JSON parse then rejects it into the fallback branch.
			sendNotification("" + extras.getString("msg"));
		}
		// Runs on every path, after any notification is posted, so the receiver's wakeful handling
		// is completed even when nothing was shown.
		GcmReceiver.completeWakefulIntent(intent);
	}

	private String post_id, title;

	/**
	 * Any JSONException, including a missing key in the chosen branch, replaces the text with "no
	 * message" and the target with HomeActivity.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void sendNotification(String msg) {
		context = getApplicationContext();
		Intent intent;
		String pushMsg, NotificationTitle = "Pooligos";

		int notifyId = 0;
		notifyId = sp.getData(NOTIFICATION_ID, 0);
		// the stored counter advances, the current id is used for this notification
		if (notifyId > 1000) {
			sp.putData(NOTIFICATION_ID, 0);
		} else {
			sp.putData(NOTIFICATION_ID, notifyId + 1);
		}

		PendingIntent nPendingIntents;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			JSONObject obj = new JSONObject(msg);
			pushMsg = obj.getString("pushMessage");
			Log.e("GCMService json", obj.toString() + "");
			Log.e("GCMService pushMessage", pushMsg + "");

			// pushType is read as a string and compared ignoring case; "100" opens the emergency
			// forward screen with the ride, pool and ride-type values.
			if (obj.getString("pushType").equalsIgnoreCase("100")) {
				intent = new Intent(GcmIntentService.this, EmergencyDetailsForwardActivity.class);
				intent.putExtra("rideType", obj.getString("rideType"));
				intent.putExtra("rideId", obj.getString("rideId"));
				intent.putExtra("poolId", obj.getString("poolId"));

			} else if (obj.getString("pushType").equalsIgnoreCase("1")
					|| obj.getString("pushType").equalsIgnoreCase("2")) {
				intent = new Intent(GcmIntentService.this, InvitationActivity.class).putExtra("fromPush", true);

			} else if (obj.getString("pushType").equalsIgnoreCase("11")) {
				// Type "11" opens a have-ride search. Each getString throws if its key is absent,
				// so one missing field sends the whole message to the fallback.
				intent = new Intent(GcmIntentService.this, SearchResultActivity.class);
				intent.putExtra("SearchType", "haveRide");
				intent.putExtra(SpKey.SourceLat, "" + obj.getString("sourceLatitude"));
				intent.putExtra(SpKey.SourceLng, "" + obj.getString("sourceLongitude"));
				intent.putExtra(SpKey.DestinationLat, "" + obj.getString("destinationLatitude"));
				intent.putExtra(SpKey.DestinationLng, "" + obj.getString("destinationLongitude"));
				intent.putExtra(SpKey.RideDate, "" + obj.getString("rideDate"));
				intent.putExtra(SpKey.RideTime, "" + obj.getString("rideTime"));
				intent.putExtra(SpKey.SearchType, SpKey.HaveRide);

				intent.putExtra(SpKey.isLuggage, "" + obj.getString("isLuggage"));
				intent.putExtra(SpKey.isPragnent, "" + obj.getString("isPragnant"));

				intent.putExtra(SpKey.isIntercity, "" + obj.getString("isIntercity"));

				intent.putExtra(SpKey.isHandBag, "" + obj.getString("isHandBag"));

				intent.putExtra(SpKey.isSuitcase, "" + obj.getString("isSuitcase"));
				intent.putExtra(SpKey.isShoulderBag, "" + obj.getString("isShoulderBag"));
				intent.putExtra(SpKey.isTrolleyBag, "" + obj.getString("isTrolleyBag"));
				intent.putExtra(SpKey.GenderPreference, "" + obj.getString("genderPrefrence"));
				intent.putExtra(SpKey.SearchType, SpKey.HaveRide);
				// The ride id comes from "myHaveRide" here, while type "12" takes it from "id".
				intent.putExtra(SpKey.sid, obj.getString("myHaveRide"));

			} else if (obj.getString("pushType").equalsIgnoreCase("12")) {
				intent = new Intent(GcmIntentService.this, NotificationActivity.class);
				intent.putExtra("SearchType", "needRide");
				intent.putExtra(SpKey.SourceLat, "" + obj.getString("sourceLatitude"));
				intent.putExtra(SpKey.SourceLng, "" + obj.getString("sourceLongitude"));
				intent.putExtra(SpKey.DestinationLat, "" + obj.getString("destinationLatitude"));
				intent.putExtra(SpKey.DestinationLng, "" + obj.getString("destinationLongitude"));
				intent.putExtra(SpKey.RideDate, "" + obj.getString("rideDate"));
				intent.putExtra(SpKey.RideTime, "" + obj.getString("rideTime"));
				intent.putExtra(SpKey.SearchType, SpKey.NeedRide);

				intent.putExtra(SpKey.isLuggage, "" + obj.getString("isLuggage"));
				intent.putExtra(SpKey.isPragnent, "" + obj.getString("isPragnant"));

				intent.putExtra(SpKey.isIntercity, "" + obj.getString("isIntercity"));

				intent.putExtra(SpKey.isHandBag, "" + obj.getString("isHandBag"));

				intent.putExtra(SpKey.isSuitcase, "" + obj.getString("isSuitcase"));

				intent.putExtra(SpKey.isShoulderBag, "" + obj.getString("isShoulderBag"));
				intent.putExtra(SpKey.isTrolleyBag, "" + obj.getString("isTrolleyBag"));
				intent.putExtra(SpKey.GenderPreference, "" + obj.getString("genderPrefrence"));

				intent.putExtra(SpKey.sid, obj.getString("id"));

			} else if (obj.getString("pushType").equalsIgnoreCase("22")) {
				NotificationTitle = "Pool Message";
				// The sender field is prefixed to the text: senderImage "A" with pushMessage "hi"
				// shows "A : hi" under the title "Pool Message".
				pushMsg = obj.getString("senderImage") + " : " + pushMsg;

				intent = new Intent(GcmIntentService.this, HomeActivity.class);
				intent.setAction(Constants.UpdateHaveRide);

			} else {
				// Any other pushType, including an unknown one, opens NotificationActivity with
				// the UpdateHaveRide action.
				intent = new Intent(GcmIntentService.this, NotificationActivity.class);
				intent.setAction(Constants.UpdateHaveRide);
			}

		} catch (JSONException e) {
			pushMsg = "no message";
			intent = new Intent(GcmIntentService.this, HomeActivity.class);
			e.printStackTrace();
		}

		// Every target, including the fallback, receives the raw payload.
		intent.putExtra(SpKey.PushData, "" + msg);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and removes
		// activities above it, instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Using notifyId as the request code keeps each notification's PendingIntent distinct.
		// FLAG_UPDATE_CURRENT only replaces an older one's extras once the ids wrap to the same
		// value.
		nPendingIntents = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The layout is filled below, after it is handed to the builder but before build(), and it
		// supplies the visible title and text.
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon())
				.setTicker(NotificationTitle).setContentIntent(nPendingIntents).setContent(contentView);

		// Custom text and icon added to notification area
		contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
		contentView.setTextViewText(R.id.title, NotificationTitle);
		contentView.setTextViewText(R.id.text, pushMsg);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = builder.build();
		// These are set on the built Notification: tapping it removes it, and the default sound
		// and vibration play.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		nm.notify(notifyId, notification);
		Log.d("Push Message", msg + "");
	}

	/**
	 * True on API 21 and above; getNotificationIcon uses car_icon there and ic_launcher below.
	 */
	private boolean isLOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Use white and transparent icon if running on Lollipop and above
	 *
	 */
	private int getNotificationIcon() {
		boolean useWhiteIcon = isLOrHigher();
		return useWhiteIcon ? R.mipmap.car_icon : R.mipmap.ic_launcher;
	}

}
