package com.app.pooligos.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.pooligos.R;
import com.app.pooligos.utils.API;
import com.app.pooligos.utils.Common;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a place: the typed address is looked up with the geocoding service (the one CreateProfileActivity asks for
 * a city) and marked on the map; done returns its coordinates and text.
 */
public class MapsNewActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    private EditText txtSearch;
    private GoogleMap googleMap;
    private LatLng selectedLatLng;
    private String selectedLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_new);
        setTitle("Choose a place");

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        Button btnSearch = (Button) findViewById(R.id.btnSearch);
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnSearch.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.mapView, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        String latlng = getIntent().getStringExtra("latlng");
        if (latlng != null) {
            // "lat,lng"; the ride forms send "," or "null,null" while no place is known yet
            String[] parts = latlng.split(",");
            if (parts.length == 2) {
                try {
                    LatLng start = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 14));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:
                searchPlace(txtSearch.getText().toString().trim());
                break;
            case R.id.btnDone:
                if (selectedLatLng == null) {
                    Common.showToast(this, "Search a place first");
                } else {
                    Intent data = new Intent();
                    data.putExtra("LATITUDE", String.valueOf(selectedLatLng.latitude));
                    data.putExtra("LONGTITUDE", String.valueOf(selectedLatLng.longitude));
                    data.putExtra("LOCATION", selectedLocation);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    private void searchPlace(final String address) {
        if (address.equals("")) {
            Common.showToast(this, "Enter an address");
            return;
        }
        if (!Common.isConnected(this)) {
            return;
        }
        String url = API.GEOCODE_URL + "/maps/api/geocode/json?address=" + Uri.encode(address) + "&sensor=false";
        Ion.with(this)
                .load(url)
                .setTimeout(60000)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonString) {
                        if (e != null) {
                            e.printStackTrace();
                            Common.showToast(MapsNewActivity.this, "Place search failed");
                            return;
                        }
                        try {
                            JSONObject js = new JSONObject(jsonString);
                            if (js.getString("status").equalsIgnoreCase("ok")) {
                                JSONObject result = js.getJSONArray("results").getJSONObject(0);
                                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                                showPlace(new LatLng(location.getDouble("lat"), location.getDouble("lng")), result.getString("formatted_address"));
                            } else {
                                Common.showToast(MapsNewActivity.this, "Place not found");
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            Common.showToast(MapsNewActivity.this, "Place search failed");
                        }
                    }
                });
    }

    private void showPlace(LatLng latLng, String location) {
        selectedLatLng = latLng;
        selectedLocation = location;
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(latLng).title(location));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
    }
}
