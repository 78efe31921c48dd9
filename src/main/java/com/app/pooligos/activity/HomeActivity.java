package com.app.pooligos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.fragments.HomeFragment;
import com.app.pooligos.fragments.InviteFragment;
import com.app.pooligos.utils.Constants;
import com.firebase.client.Firebase;

/**
 * Main screen: hosts the home list and, on the back stack, the invite screen. Its options menu opens the profile,
 * invite, settings, feedback and about screens.
 */
public class HomeActivity extends AppCompatActivity {

    public boolean isSecond = false;

    private Toolbar toolbar;
    private TextView title;

    private static final String HOME_TAG = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Firebase.setAndroidContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    itemSelected(0);
                }
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new HomeFragment(), HOME_TAG)
                    .commit();
            itemSelected(0);
            if (getIntent().getBooleanExtra("inviteFrg", false)) {
                itemSelected(2);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // a pool-message push: the rides are loaded again when the screen resumes
        if (Constants.UpdateHaveRide.equals(intent.getAction())) {
            isSecond = true;
        }
        if (intent.getBooleanExtra("inviteFrg", false)) {
            itemSelected(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSecond) {
            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME_TAG);
            if (homeFragment != null && homeFragment.getView() != null) {
                homeFragment.updateData();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, 1, "Edit profile");
        menu.add(Menu.NONE, 2, 2, "Invite friends");
        menu.add(Menu.NONE, 3, 3, "Settings");
        menu.add(Menu.NONE, 4, 4, "Feedback");
        menu.add(Menu.NONE, 5, 5, "About us");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        itemSelected(item.getItemId());
        return true;
    }

    /**
     * 0 home, 1 edit profile, 2 invite friends, 3 settings, 4 feedback, 5 about us.
     */
    public void itemSelected(int index) {
        switch (index) {
            case 0:
                toolbar.setBackgroundColor(getResources().getColor(R.color.transparent_black_toolbar));
                title.setText("Home");
                break;
            case 1:
                startActivity(new Intent(this, CreateProfileActivity.class));
                break;
            case 2:
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new InviteFragment())
                            .addToBackStack(null)
                            .commit();
                }
                break;
            case 3:
                startActivity(new Intent(this, Settings.class));
                break;
            case 4:
                startActivity(new Intent(this, Feedback.class));
                break;
            case 5:
                startActivity(new Intent(this, AboutUs.class));
                break;
        }
    }
}
