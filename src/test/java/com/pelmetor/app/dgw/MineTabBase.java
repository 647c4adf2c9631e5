package com.pelmetor.app.dgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmetor.app.dgw.activity.MainActivity;
import com.pelmetor.app.dgw.fragment.main.Tab3Fragment;
import com.pelmetor.app.dgw.image.picker.PickImageActivity;
import com.pelmetor.app.dgw.model.PersonModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.function.Predicate;

/**
 * Steps shared by the tests of tab 我: a signed-in user on the main screen's tab 我, taps by the
 * text a user sees, the screen the app opens, the tip it shows and what the server holds.
 */
public abstract class MineTabBase extends ServerTest {
    protected PersonModel me;
    protected View tab3;

    /** Signs the phone in, opens the main screen and its tab 我, and waits for the account. */
    protected void openTab3(String phone) {
        // storage for picked photos, set up once the user agreed to the privacy notice
        MyApp.getInstance().init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
        me = Host.login(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView tabs = main.findViewById(R.id.tab);
        tabs.performItemClick(tabs.getChildAt(2), 2, 2);
        tab3 = screen(main, Tab3Fragment.class).getView();
        Host.waitFor(() -> tab3.findViewById(R.id.load).getVisibility() == View.GONE);
        // the home tab's own permission request stays unanswered
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** The fragment of the given class in the activity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T screen(Activity activity, Class<T> cls) {
        assertNotNull(cls.getSimpleName() + " not opened", activity);
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        fail(cls.getSimpleName() + " not opened");
        return null;
    }

    /** The screen the app opens next (waiting for its request if it makes one), with the fragment. */
    protected static <T extends Fragment> T opened(Class<T> cls) {
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return screen(Host.next(), cls);
    }

    protected static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first view in the tree that matches, depth first. */
    protected static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a user would: the row or item around it that takes the tap. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, position);
        } else {
            view.performClick();
        }
    }

    /** The value view (button2) on the row of the label. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T field(View root, String label) {
        return (T) ((View) find(root, label).getParent()).findViewById(R.id.button2);
    }

    protected static View dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for the tip after a request and gives its text; its image tells success from failure. */
    protected static String tip(boolean success) {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.image) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        ImageView image = tip.findViewById(R.id.image);
        assertEquals(success ? R.mipmap.icon_post_state_success : R.mipmap.icon_post_state_fail,
                shadowOf(image.getDrawable()).getCreatedFromResId());
        return ((TextView) tip.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Picks a small real picture in the photo picker the screen just opened, as a user would:
     * 从相册选择, and the gallery answers with its content URI. Gives the picker's file.
     */
    protected static File pick(Fragment screen) throws IOException {
        ShadowActivity activity = shadowOf(screen.getActivity());
        ShadowActivity.IntentForResult asked = activity.getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), asked.intent.getComponent().getClassName());
        ShadowActivity picker = shadowOf(Robolectric.buildActivity(PickImageActivity.class, asked.intent).setup().get());
        tap(dialog(), "从相册选择");
        ShadowActivity.IntentForResult gallery = picker.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
                new FileInputStream("stubs/stubserver/img/job.png"));
        picker.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        activity.receiveResult(asked.intent, picker.getResultCode(), picker.getResultIntent());
        return new File(picker.getResultIntent().getStringExtra("file_path"));
    }

    /** The phone number the app last dialled. */
    protected static String called() {
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().getSchemeSpecificPart();
    }

    /** The account as the server now holds it. */
    protected JsonObject server() {
        return JsonParser.parseString(Host.post("https://www.jobsite.example:8080/api/user/getUserInfo", "uid", me.getId()))
                .getAsJsonObject().getAsJsonObject("data");
    }
}
