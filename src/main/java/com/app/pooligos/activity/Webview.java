/*
 * Shows one of seven HTML-formatted string resources in a TextView, chosen by the "type" string
 * extra of the launching intent. The back image finishes the screen.
 */
package com.app.pooligos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pooligos.R;

public class Webview extends AppCompatActivity {
    ImageView imgBack;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        textView= (TextView) findViewById(R.id.textView);
        imgBack= (ImageView) findViewById(R.id.imgBack);

        Intent intent=getIntent();

        openWebviewContent(intent);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Webview.this.finish();
            }
        });

    }


    /**
     * Types "1" to "7" each pick one string resource; any other value leaves the layout's own
     * text, and a missing extra makes the switch on a null String throw NullPointerException.
     */
    private void openWebviewContent(Intent intent) {


        switch (intent.getStringExtra("type"))
        {
            case "1":
                showContent(getResources().getString(R.string.homeActivity));
                break;

            case "2":
                showContent(getResources().getString(R.string.invitation));
                break;

            case "3":
                showContent(getResources().getString(R.string.rideTab));
                break;

            case "4":
                showContent(getResources().getString(R.string.notification));
                break;


            case "5":
                showContent(getResources().getString(R.string.needaRide));
                break;



            case "6":
                showContent(getResources().getString(R.string.searchResult));
                break;


            case "7":
                showContent(getResources().getString(R.string.haveaRide));
                break;


        }

    }


    private void showContent(String content)
    {
        // Html.fromHtml turns the markup in the resource into styled text before it is shown.
        textView.setText(Html.fromHtml(content));
    }

}
