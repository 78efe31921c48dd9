/*
 * Resolves the manifest's launcher activity for the app package and checks that it is
 * LoginActivity. It then builds that class from the launcher intent and checks that the email,
 * mobile and password fields show their hints and that the sign-in, sign-up, social and
 * forgot-password controls are shown.
 */
package com.app.pooligos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.pooligos.R;
import com.app.pooligos.TestServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @BeforeClass
    public static void servers() {
        TestServers.start();
    }

    @Test
    public void launcherIntentShowsTheLogInScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when no activity in the package matches MAIN with LAUNCHER.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("the manifest declares a launcher activity", info);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        launcher.setClassName(app, info.activityInfo.name);
        // Built from the resolved class name, so the screen checked is the one the manifest
        // launches.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();

        assertTrue(activity instanceof LoginActivity);
        assertShownEditText(activity, R.id.txtEmail, "Email");
        assertShownEditText(activity, R.id.txtMobile, "Mobile");
        assertShownEditText(activity, R.id.txtPass, "Password");
        Button signIn = activity.findViewById(R.id.btnSignin);
        assertTrue(signIn.isShown());
        assertEquals("Sign In", signIn.getText().toString());
        assertTrue(activity.findViewById(R.id.btn_SignUp).isShown());
        assertTrue(activity.findViewById(R.id.btnFb).isShown());
        assertTrue(activity.findViewById(R.id.btnGp).isShown());
        assertTrue(activity.findViewById(R.id.tv_ForgotPass).isShown());
    }

    /**
     * The view must be an EditText, be shown, and carry exactly this hint.
     */
    private static void assertShownEditText(Activity activity, int id, String hint) {
        View view = activity.findViewById(id);
        assertTrue(view instanceof EditText);
        assertTrue(view.isShown());
        assertEquals(hint, ((EditText) view).getHint().toString());
    }
}
