/*
 * The app's host here, in place of a device: starts the activity that the manifest names as
 * MAIN/LAUNCHER under Robolectric, against the API server that -Dmeetandeat.api_base names, and
 * prints the visible views of the first screen with their ids and texts. It plays no part of
 * the user. Run: mvn test -Dtest=LaunchApp -Dmeetandeat.api_base=http://localhost:8080/admin/
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("Started " + screen.getName() + " (title: " + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            String hint = view instanceof TextView && ((TextView) view).getHint() != null ? " hint=\"" + ((TextView) view).getHint() + "\"" : "";
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + " " + view.getClass().getSimpleName() + " \"" + text + "\"" + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
