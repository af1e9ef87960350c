package ixrovan.batterysecure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start: Robolectric is the Android host here. It hands in the battery reading as the sticky
 * ACTION_BATTERY_CHANGED broadcast, opens the launcher's activity and prints what the screen shows.
 * Run: mvn -q test -Dtest=Inicio -Dtemperatura=452 (tenths of a degree Celsius).
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

	@Test
	public void arrancar() throws Exception {
		Activity main = abrir(Integer.getInteger("temperatura", 300));
		System.out.println(texto(main, R.id.textView1));
		for (int aviso : new int[] { R.id.textView3, R.id.textView4, R.id.textView5 }) {
			if (main.findViewById(aviso).getVisibility() == View.VISIBLE) {
				System.out.println(texto(main, aviso));
			}
		}
		System.out.println(texto(main, R.id.textView6));
	}

	/** Opens the activity that the launcher's intent names, after the reading, and steps it. */
	static Activity abrir(int decimas) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		leer(decimas);
		Activity main = Robolectric.buildActivity(Class.forName(lanzador.getComponent().getClassName())
				.asSubclass(Activity.class), lanzador).create().start().resume().get();
		pasos();
		return main;
	}

	/** The battery reading, in tenths of a degree, as a device broadcasts it. */
	static void leer(int decimas) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", decimas));
		pasos();
	}

	/** A second passes: the screen's and the service's loops tick once. Runs at most 10 due tasks. */
	static void pasos() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 10 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
