/*
 * Drives up to ten activities in a chain, taking each next screen from the intent the previous one
 * started. An intent with no component ends the run.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlelor.namcoworks.ShadowEngine;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the program under Robolectric as the launcher would (or the activity named by
 * -Dstart), prints each screen's texts and follows each activity it starts.
 * mvn -q test -Dtest=RunApp [-Dstart=com.zenlelor.namcoworks.main]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
	@Test
	public void start() throws Exception
	{
		// The device's copy of the app is signed, as an installed APK is.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.zenlelor.namcoworks").signatures = new Signature[] { new Signature("30") };
		NuCore.Servers.setSdrUrl(NuServer.sdr());
		Intent next = new Intent().setClassName("com.zenlelor.namcoworks", System.getProperty("start", "com.zenlelor.drm.StartupActivity"));
		// Ten steps cap a chain of activities that keep starting one another.
		for (int step = 0; step < 10 && next != null; step++)
		{
			// An implicit intent, such as one that opens a link, has no class to build, so its
			// action and data are printed and the run stops.
			if (next.getComponent() == null)
			{
				System.out.println("-> opens " + next.getAction() + " " + next.getData());
				return;
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs create, start and resume, so the views printed next belong to a screen
			// that is showing.
			Activity activity = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("== " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
			print(activity.getWindow().getDecorView(), "  ");
			if (!ShadowEngine.calls.isEmpty())
				System.out.println("  engine calls: " + ShadowEngine.calls);
			next = shadowOf(activity).getNextStartedActivity();
			// An activity that starts its successor later, from a handler or timer, gets up to 70
			// waits of 100 ms, about 7 s, and the main looper is drained after each wait. An
			// activity that is finishing ends the wait at once.
			for (int waited = 0; next == null && !activity.isFinishing() && waited < 70; waited++)
			{
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null)
				System.out.println("(no further activity)");
		}
	}

	static void print(View view, String indent)
	{
		// A TextView with text prints that text. Any other visible leaf, including an empty
		// TextView, prints its size instead. Groups print nothing themselves and recurse with the
		// same indent, so the listing stays flat.
		if (view instanceof TextView && ((TextView)view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": \"" + ((TextView)view).getText() + "\"");
		else if (!(view instanceof ViewGroup) && view.getVisibility() == View.VISIBLE)
			System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				print(((ViewGroup)view).getChildAt(i), indent);
	}
}
