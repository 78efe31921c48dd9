/*
 * Shows an about screen whose contact rows open the website and social pages in a browser, start
 * an email chooser, or open the terms page. A single click handler, registered on every row and on
 * the back icon, dispatches on the view id.
 */
package com.app.pooligos.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pooligos.R;

public class AboutUs extends AppCompatActivity implements  View.OnClickListener{

    /**
     * The web and social rows also serve as the source of the address opened on click, so their
     * text must remain a bare host and path.
     */
    private TextView  web,insta,facebook,twitter,mail,terms;

    ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        web = (TextView) findViewById(R.id.webContact);
        insta = (TextView) findViewById(R.id.instaContact);
        facebook = (TextView) findViewById(R.id.facebookContact);
        twitter = (TextView) findViewById(R.id.twitterContact);
        mail = (TextView) findViewById(R.id.mailContact);
        terms = (TextView) findViewById(R.id.btnTerms);
        imgBack=(ImageView)findViewById(R.id.imgBack);

        // Html.fromHtml keeps only the anchor's visible text, so getText later returns that text
        // without a scheme, and onClick adds https before opening it.
        web.setText(Html.fromHtml("<a href='https://www.ridehub.example/'>www.ridehub.example</a>"));
        insta.setText(Html.fromHtml("<a href='https://www.instagram.com/ridehub/'>www.instagram.com/ridehub</a>"));
        twitter.setText(Html.fromHtml("<a href='https://www.twitter.com/ridehub/'>www.twitter.com/ridehub</a>"));
        facebook.setText(Html.fromHtml("<a href='https://www.facebook.com/RideHub/'>www.facebook.com/RideHub</a>"));
        // This anchor has no text, so the row shows only the label, and a tap opens a separate
        // fixed terms address rather than this link.
        terms.setText(Html.fromHtml("Terms & Conditions<a href='http://server.ridehub.example/RideHub/promotional/#contact-us'></a>"));

        web.setOnClickListener(this);
        insta.setOnClickListener(this);

        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
        terms.setOnClickListener(this);
        mail.setOnClickListener(this);

        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){

            case R.id.imgBack:
                finish();
                break;

            case R.id.btnTerms:
                String url = "https://ridehub.example/pages/terms";
                Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(termsIntent);
                break;

            case R.id.mailContact:
                // ACTION_SENDTO with a mailto Uri limits the chooser to apps that send email; the
                // address comes from the contactEmail string resource, not from the row's text.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",getString(R.string.contactEmail), null));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                break;

            // the shown texts carry no scheme, so one is added before opening them
            case R.id.webContact:
                Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://" + web.getText().toString()));
                startActivity(webIntent);
                break;

            case R.id.facebookContact:
                Intent facIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://" + facebook.getText().toString()));
                startActivity(facIntent);
                break;

            case R.id.twitterContact:
                Intent twIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://" + twitter.getText().toString()));
                startActivity(twIntent);
                break;

            case R.id.instaContact:
                Intent instIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://" + insta.getText().toString()));
                startActivity(instIntent);
                break;
        }
    }
}
