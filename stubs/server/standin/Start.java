/*
 * The start: brings the stand-in servers up and starts the app under Robolectric (the Android host
 * here) the way Android does, from the manifest's MAIN/LAUNCHER activity; lets it do its own work and
 * prints each screen it reaches. Run with: mvn -q test -Dtest=Start
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Screens.prepare();
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (next != null) {
			Activity screen = Screens.open(next);
			System.out.println(Screens.describe(screen));
			next = shadowOf(screen).getNextStartedActivity();
		}
		File db = app.getDatabasePath("DRUGIDX.db");
		System.out.println("== database " + db + (db.exists() ? " (" + db.length() + " bytes)" : " missing"));
	}
}
