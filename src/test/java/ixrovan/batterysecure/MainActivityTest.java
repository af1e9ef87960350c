/*
 * Robolectric tests of the main screen: the temperature reading and its scale, the color, icon and
 * notice for each temperature band, the version label, the menu, the CERRAR extra and the layout
 * in each orientation. Screens are opened and fed readings through Inicio's helpers, which send
 * the sticky battery broadcast and advance the clock one second at a time. The prefs and guardar
 * helpers here are also used by the other test classes to seed the same private "appConfig" store.
 */
package ixrovan.batterysecure;

import static ixrovan.batterysecure.Inicio.abrir;
import static ixrovan.batterysecure.Inicio.leer;
import static ixrovan.batterysecure.Inicio.pasos;
import static ixrovan.batterysecure.Inicio.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("appConfig", Context.MODE_PRIVATE);
	}

	static void guardar(String clave, boolean valor) {
		// commit writes before it returns, so a screen or service opened on the next line already
		// sees the value.
		prefs().edit().putBoolean(clave, valor).commit();
	}

	@Test
	public void muestraLaLecturaEnLaEscalaGuardada() throws Exception {
		// 452 tenths is 45.2 °C and shows as "45.C", only the whole degrees; 400 tenths in
		// Fahrenheit shows as "104.F".
		assertEquals("45.C", texto(abrir(452), R.id.textView1));
		guardar("fahrenheit", true);
		assertEquals("104.F", texto(abrir(400), R.id.textView1));
	}

	@Test
	public void colorIconoYAvisoSiguenLaBanda() throws Exception {
		// The band edges shown here are 369 white, 370 to 439 orange and 440 red, that is 37.0 and
		// 44.0 °C.
		MainActivity main = (MainActivity) abrir(369);
		banda(main, Color.WHITE, R.drawable.ic_app, R.id.textView4);
		// After the opening step no task is due, so the screen's loop waits for the clock instead
		// of running again at once.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		leer(370);
		banda(main, Color.rgb(250, 123, 7), R.drawable.ic_app_naranja, R.id.textView5);
		leer(439);
		banda(main, Color.rgb(250, 123, 7), R.drawable.ic_app_naranja, R.id.textView5);
		leer(440);
		banda(main, Color.RED, R.drawable.ic_app_rojo, R.id.textView3);

		// After 21 more seconds and one step the red notice is hidden again; a later 370 reading
		// still brings back orange with its notice.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
		pasos();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.textView3).getVisibility());
		leer(370);
		banda(main, Color.rgb(250, 123, 7), R.drawable.ic_app_naranja, R.id.textView5);
	}

	/**
	 * Checks the reading's text color, the icon's source drawable, and that only the given notice
	 * among the three is visible.
	 */
	private static void banda(MainActivity main, int color, int icono, int aviso) {
		assertEquals(color, ((TextView) main.findViewById(R.id.textView1)).getCurrentTextColor());
		assertEquals(icono, shadowOf(((ImageView) main.findViewById(R.id.imageView3)).getDrawable())
				.getCreatedFromResId());
		for (int id : new int[] { R.id.textView3, R.id.textView4, R.id.textView5 }) {
			assertEquals(id == aviso ? View.VISIBLE : View.INVISIBLE, main.findViewById(id).getVisibility());
		}
	}

	@Test
	public void laVersionEsLite() throws Exception {
		assertEquals("Lite v1.0", texto(abrir(300), R.id.textView6));
	}

	@Test
	public void elMenuYElBotonAbrenLaConfiguracionOCierran() throws Exception {
		MainActivity main = (MainActivity) abrir(300);
		assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
		// action_settings is handled but opens nothing, and an id the menu does not know returns
		// false.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.onOptionsItemSelected(new RoboMenuItem(R.id.textView1)));

		// Both item1 and the settings button open Configuracion, and item2 finishes the screen.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.item1)));
		assertEquals(Configuracion.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.configClick(null);
		assertEquals(Configuracion.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		assertFalse(main.isFinishing());
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.item2)));
		assertTrue(main.isFinishing());
	}

	@Test
	public void cerrarTerminaLaPantallaYSuBucle() {
		// The CERRAR extra makes the screen finish during create.
		ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("CERRAR", true)).create();
		MainActivity main = pantalla.get();
		assertTrue(main.isFinishing());
		pantalla.destroy();
		// A red-band value is set after destroy and a step is run; the color staying non-red shows
		// the screen's loop ended with the screen.
		main.temp = 45;
		pasos();
		assertNotEquals(Color.RED, ((TextView) main.findViewById(R.id.textView1)).getCurrentTextColor());
	}

	@Test
	public void enVerticalLaLecturaVaDebajoYAlGirarAlLado() throws Exception {
		abrirYGirar(Configuration.ORIENTATION_LANDSCAPE);
	}

	@Test
	@Config(qualifiers = "land")
	public void enHorizontalLaLecturaVaAlLadoYAlGirarDebajo() throws Exception {
		abrirYGirar(Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * Checks the layout at open, then sends a configuration with the other orientation and checks
	 * that the layout switched.
	 */
	private static void abrirYGirar(int girada) throws Exception {
		MainActivity main = (MainActivity) abrir(300);
		orientacion(main, girada == Configuration.ORIENTATION_LANDSCAPE);
		Configuration nueva = new Configuration(main.getResources().getConfiguration());
		nueva.orientation = girada;
		main.onConfigurationChanged(nueva);
		orientacion(main, girada != Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * Portrait stacks linearLayout1 vertically with linearLayout2 at LEFT|TOP; landscape lays it
	 * out horizontally with RIGHT|TOP.
	 */
	private static void orientacion(MainActivity main, boolean vertical) {
		assertEquals(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL,
				((LinearLayout) main.findViewById(R.id.linearLayout1)).getOrientation());
		assertEquals((vertical ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP,
				((LinearLayout) main.findViewById(R.id.linearLayout2)).getGravity());
	}
}
