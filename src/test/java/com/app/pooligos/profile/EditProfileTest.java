/*
 * Builds an account and its profile through server calls, logs in, then opens Edit profile from
 * Home's menu. It checks that the form loads the stored values and saves a changed occupation.
 * Opening the same intent again then shows the new value read back from the server.
 */
package com.app.pooligos.profile;

import static com.app.pooligos.TestServers.waitUntil;
import static com.app.pooligos.profile.ProfileScreens.text;
import static com.app.pooligos.profile.ProfileScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;
import com.app.pooligos.TestUsers;
import com.app.pooligos.activity.CreateProfileActivity;
import com.app.pooligos.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    static {
        // Starts the servers once when the class loads, before the test's first server call.
        TestServers.start();
    }

    @Test
    public void editFromHomeMenuShowsTheStoredProfileAndSavesAChange() {
        // The nine-digit suffix keeps the email new; the mobile is "6" plus the suffix padded to
        // nine digits, ten digits in all.
        long n = System.nanoTime() % 1_000_000_000L;
        String email = "kiran" + n + "@example.com", mobile = "6" + String.format("%09d", n);
        String uid = TestUsers.newUser(email, "secret123", "Kiran", "0");
        // The profile is stored directly with a PNG image, so the form has a picture to load.
        TestUsers.call("CreateProfile", "userId", uid, "email", email, "mobile", mobile, "firstName", "Kiran",
                "lastName", "Patil", "gender", "0", "dob", "1990-01-01", "city", "Pune", "state", "Maharashtra",
                "occupation", "Teacher", "profileImage", TestUsers.PNG);
        // Logs the new account in for the app, so HomeActivity opens as this user.
        TestUsers.logIn(uid, email, "Kiran", "0");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Menu item 1 opens CreateProfileActivity in edit mode, with the title "Edit Profile".
        shadowOf(home).clickMenuItem(1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateProfileActivity.class.getName(), next.getComponent().getClassName());
        CreateProfileActivity edit = Robolectric.buildActivity(CreateProfileActivity.class, next).setup().get();
        assertEquals("Edit Profile", text(edit, R.id.txtTitle));
        // The stored image is fetched asynchronously; the test waits until a bitmap replaces the
        // default drawable before reading the fields.
        assertTrue(waitUntil(() -> ((ImageView) edit.findViewById(R.id.imgProfilePic)).getDrawable() instanceof BitmapDrawable));
        // The fields are joined with "|" so one failure shows every value that differs.
        assertEquals("Kiran|Patil|1990-01-01|Pune|Maharashtra|" + mobile + "|Teacher", String.join("|",
                text(edit, R.id.txtFirstName), text(edit, R.id.txtLastName), text(edit, R.id.txtCalender),
                text(edit, R.id.txtCity), text(edit, R.id.txtState), text(edit, R.id.txtPhone), text(edit, R.id.txtOccupation)));

        type(edit, R.id.txtOccupation, "Engineer");
        edit.findViewById(R.id.btnSend).performClick();
        // In edit mode a successful save finishes the screen instead of opening the contact
        // screen.
        assertTrue(waitUntil(edit::isFinishing));

        // A new activity from the same intent loads the profile again from the server, so seeing
        // "Engineer" shows the change was stored.
        CreateProfileActivity again = Robolectric.buildActivity(CreateProfileActivity.class, next).setup().get();
        assertTrue(waitUntil(() -> text(again, R.id.txtOccupation).equals("Engineer")));
        assertEquals("Kiran", text(again, R.id.txtFirstName));
    }
}
