package com.app.pooligos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.app.pooligos.R;
import com.app.pooligos.fragments.InviteReceivedFragment;
import com.app.pooligos.fragments.InviteSentFragment;
import com.firebase.client.Firebase;

/**
 * The invitations: received ones (to accept or reject) and sent ones, in two tabs.
 */
public class InvitationActivity extends AppCompatActivity {

    private boolean fromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Firebase.setAndroidContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        setTitle("Invitations");
        fromPush = getIntent().getBooleanExtra("fromPush", false);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager.setAdapter(new InvitationPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        fromPush = fromPush || intent.getBooleanExtra("fromPush", false);
    }

    @Override
    public void onBackPressed() {
        // opened from a notification, possibly as the only screen: back leads home
        if (fromPush) {
            startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private static class InvitationPagerAdapter extends FragmentPagerAdapter {

        InvitationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new InviteReceivedFragment();
            }
            return new InviteSentFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Received" : "Sent";
        }
    }
}
