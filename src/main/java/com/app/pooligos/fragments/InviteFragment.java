/*
 * Builds an invite screen that shares a fixed greeting plus a store link to this app's own
 * package, either through WhatsApp or Facebook, or lets the user skip back to home. onCreateView
 * sets the host activity's toolbar colour and title, builds the share message once, and wires
 * three buttons. The two invite methods read that message from a field. Skip pops the back stack
 * and asks HomeActivity to select item 0, then restores the home toolbar look. Any failure to
 * launch a share shows a toast instead of crashing.
 */
package com.app.pooligos.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pooligos.R;
import com.app.pooligos.activity.HomeActivity;

import java.util.List;

public class InviteFragment extends Fragment {

    Button btnInviteFB, btnInviteWhatsapp;
    TextView btnSkip;
    private int ridePreference = 0;
    private Context context;
    String shareText;
    /**
     * Greeting plus store link, built in onCreateView and read by both invite methods.
     */
    String sharingMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_ attributes are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_invite, null);
        // Cached here because the invite methods and their toasts use it after the view is built.
        context = getActivity();
        //set toolbar color and title
        getActivity().findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ((TextView) getActivity().findViewById(R.id.title)).setText("Invite a friend");
        //get the button
        btnInviteFB = (Button) view.findViewById(R.id.btnInviteFB);
        btnSkip = (TextView) view.findViewById(R.id.btnSkip);
        btnInviteWhatsapp = (Button) view.findViewById(R.id.btnInviteWhatsapp);
        shareText = "Hi,\nI have started carpooling using Pooligos. You can download it too and get great benefits out of it.";
        sharingMessage = String.format("%s %s", shareText, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        //click listener
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //skip back to home
                getActivity().getSupportFragmentManager().popBackStack();
                ((HomeActivity) getActivity()).itemSelected(0);
                //set transparent color of toolbar and Title for home fragment
                getActivity().findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.transparent_black_toolbar));
                ((TextView) getActivity().findViewById(R.id.title)).setText("Home");
            }
        });
        //invite through Facebook
        btnInviteFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteONFacebook();
            }
        });
        //invite through WhatsApp
        btnInviteWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteOnWhatsapp();
            }
        });

        return view;

    }

    private void inviteOnWhatsapp() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Invitation");
            sendIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
            sendIntent.setType("text/plain");
            // Restricting the intent to the WhatsApp package means startActivity throws when that
            // app is absent, and the catch below turns that into a toast.
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(context, "WhatsApp not Available", Toast.LENGTH_LONG).show();
        }

    }

    private void inviteONFacebook() {
        try {
            Intent fbIntent = new Intent(Intent.ACTION_SEND);
            fbIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
            fbIntent.setType("text/plain");
            PackageManager packManager = context.getPackageManager();
            // Lists every activity that can take a plain-text send; the loop below picks the first
            // whose package starts with "com.facebook.katana" and targets it by explicit class
            // name.
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(fbIntent, PackageManager.MATCH_DEFAULT_ONLY);

            boolean resolved = false;
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                if (resolveInfo.activityInfo.packageName.startsWith("com.facebook.katana")) {
                    fbIntent.setClassName(resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name);
                    resolved = true;
                    break;
                }
            }
            // With no matching activity, the message is appended to the web sharer URL and opened
            // with ACTION_VIEW instead.
            if (resolved) {
                startActivity(fbIntent);
            } else {
                // Facebook app not installed: fall back to the web sharer
                fbIntent = new Intent(Intent.ACTION_SEND);
                String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + sharingMessage;
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                startActivity(intent2);
            }
        } catch (Exception e) {
            // Any exception from either launch path ends here with one generic toast.
            Toast.makeText(context, "Some Problem Occur", Toast.LENGTH_LONG).show();
        }
    }


}
