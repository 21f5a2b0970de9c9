/* The host's part for the start and the tests: what the device and Android do around the app
 * (SD card mounted, the library server reachable, started services run, the main loop turning). */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.tortebex.ts701b.MainTabActivity;
import com.tortebex.ts701b.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class Host {
	/** Mounts the SD card, starts the launcher and waits until the book list has loaded. */
	public static MainTabActivity launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		waitFor(() -> main.isFinishing() || main.findViewById(R.id.splash).getVisibility() == View.GONE);
		return main;
	}

	/** Turns the main loop (its clock included) and runs the services the app starts, at least once and until done. */
	@SuppressWarnings("unchecked")
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		do {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				try {
					Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
					// Each start intent builds a new service, runs onCreate and one onStartCommand
					// with start id 1, and never destroys it, unlike Android, which reuses a
					// running service and numbers start ids upward.
					Robolectric.buildService(service, intent).create().startCommand(0, 1);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (!done.getAsBoolean());
	}
}
