package com.talreria.mybank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.registration.Reg_mPinActivity;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import bankstub.BankServer;

/**
 * Runs the app's screens against the bank stand-in, which is started, or put back to its seed,
 * before each test. AsyncTasks run at once; idle() delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BankTest {

    protected static final String MPIN = "4826";
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetBank() throws IOException {
        BankServer.start(BankServer.PORT);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(context, screen));
    }

    /** Opens the screen that from started last, checking that it is the one expected. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return start(expected, next(from, expected));
    }

    protected static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** The row at position of the RecyclerView with id, laid out. */
    protected static RecyclerView.ViewHolder row(Activity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in with the mPIN on the launcher screen; returns that screen. */
    protected Reg_mPinActivity login(String mPin) {
        Reg_mPinActivity login = start(Reg_mPinActivity.class);
        type(login, R.id.etMpin, mPin);
        click(login, R.id.btnLogin);
        return login;
    }

    protected HomePageGridActivity home() {
        return follow(login(MPIN), HomePageGridActivity.class);
    }
}
