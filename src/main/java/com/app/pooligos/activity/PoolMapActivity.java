/*
 * Shows one ride's source and destination as two markers on a Google map. onCreate builds the
 * view, reads the RideBean passed under the "bean" extra and then calls initializeGoogleMap. That
 * method places a SupportMapFragment in the R.id.mapView container and asks for the map
 * asynchronously. Two seconds after the map is ready, the ride's string coordinates are parsed,
 * the markers are added, and the camera is fitted to both points. The marker fields, markersList
 * and the shared LatLngBoundsBuilder are filled only inside that delayed task.
 */
package com.app.pooligos.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.pooligos.R;
import com.app.pooligos.model.PoolMemberBean;
import com.app.pooligos.model.RideBean;
import com.app.pooligos.utils.AppPrefs;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class PoolMapActivity extends FragmentActivity {

    private Activity activity;
    LinearLayout parent;
    ImageView imgBack;
    private AppPrefs prefs;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    RideBean rideBean;
    private Marker SourceMarker, DestinationMarker;
    /**
     * Kept as a field, so every point ever included stays in the builder; the delayed task adds
     * exactly the source and destination positions.
     */
    LatLngBounds.Builder LatLngBoundsBuilder = new LatLngBounds.Builder();
    private MarkerOptions SourceMarkerOption, DestinationMarkerOption;
    /**
     * Gets the two markers added in the delayed map task, source first and destination second.
     */
    ArrayList<Marker> markersList = new ArrayList<>();
    ArrayList<PoolMemberBean> poolmemberList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool_map);
        activity = this;
        // The layout must be set before initView, because findViewById only resolves views after
        // setContentView.
        prefs = AppPrefs.getInstance(this);
        initView();


        // The intent must carry a RideBean under "bean"; if it does not, the next line
        // dereferences null and onCreate throws.
        rideBean = (RideBean) getIntent().getSerializableExtra("bean");
        poolmemberList = rideBean.getPoolbean().getListPoolMember();

        // Runs after rideBean is assigned, because the delayed map task reads its coordinates and
        // titles.
        initializeGoogleMap();
    }

    public void setMapLocation() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the GoogleMap handed to onMapReady is drawn on; the googleMap field is not assigned
     * anywhere in this class, so the outer check passes on every call.
     */
    void initializeGoogleMap() {
        if (googleMap == null) {
            if (mapFragment == null) {
                Log.e("MapFragment", "null");
                FragmentManager myFM = getSupportFragmentManager();
                FragmentTransaction myFT = myFM.beginTransaction();
                mapFragment = SupportMapFragment.newInstance();
                // getMapAsync queues its callback until the map exists, so it can be called
                // straight after this commit even though the transaction runs later.
                myFT.replace(R.id.mapView, mapFragment).commit();
            }

            if (mapFragment != null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap googleMaps) {

                        // Place source and destination markers and fit the camera to both after a short delay
                        final Handler handler = new Handler();
                        // The Handler is created on the main thread inside onMapReady, so this
                        // task runs on the main looper 2000 ms after the map is ready.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                LatLng SourcelatLng, DestinationlatLng;
                                // Coordinates arrive as strings; a null value or non-numeric text
                                // makes parseDouble throw inside this task, and nothing here
                                // catches it.
                                SourcelatLng = new LatLng(Double.parseDouble(rideBean.getSourceLatitude()), Double.parseDouble(rideBean.getSourceLongitude()));
                                DestinationlatLng = new LatLng(Double.parseDouble(rideBean.getDestinationLatitude()), Double.parseDouble(rideBean.getDestinationLongitude()));
                                googleMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                SourceMarkerOption = new MarkerOptions().position(SourcelatLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.green1_location))
                                        .title(rideBean.getSource()).snippet("");
                                DestinationMarkerOption = new MarkerOptions().position(DestinationlatLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.red_loaction))
                                        .title(rideBean.getDestination()).snippet("");

                                SourceMarker = googleMaps.addMarker(SourceMarkerOption);
                                DestinationMarker = googleMaps.addMarker(DestinationMarkerOption);
                                markersList.add(SourceMarker);
                                markersList.add(DestinationMarker);

                                // With exactly two points, build() always has enough input; if
                                // source and destination are equal, the bounds collapse to one
                                // point.
                                LatLngBoundsBuilder.include(SourceMarker.getPosition());
                                LatLngBoundsBuilder.include(DestinationMarker.getPosition());

                                // Explicit sizes are given to newLatLngBounds so the fit does not
                                // depend on the map view's measured size; for example, a 1080x1920
                                // screen gives width 1080, height 1720 and padding 108.
                                int width = getResources().getDisplayMetrics().widthPixels;
                                int height = getResources().getDisplayMetrics().heightPixels - 200;
                                int padding = (int) (width * 0.10);
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(LatLngBoundsBuilder.build(), width, height, padding);

                                googleMaps.moveCamera(cameraUpdate);
                                googleMaps.animateCamera(cameraUpdate);

                                googleMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                // Returning true consumes the tap, so the Maps default of centring
                                // on the marker and opening its title window does not happen.
                                googleMaps.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(Marker marker) {
                                        return true;
                                    }
                                });
                            }
                        }, 2000);

                    }
                });
            }
        }
    }

    /**
     * Binds the back arrow to finish(), which closes the map and returns to the previous screen.
     */
    private void initView() {
        imgBack = findViewById(R.id.imgBack);
        parent = findViewById(R.id.parent);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
