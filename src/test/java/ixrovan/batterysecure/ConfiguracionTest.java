/*
 * Robolectric tests of the settings screen, checking that it loads saved preferences, that its
 * checkboxes and radio buttons change dependent options, toasts and the alert service, and that
 * saving writes the "appConfig" store that the main screen then reads. Preferences go through
 * MainActivityTest.prefs and guardar, and the main screen is opened through Inicio.abrir, so these
 * tests share the store and the reading path with the other test classes. The helper that opens
 * the screen resumes it fully before any click. The save-and-reopen helper shows the screen as the
 * relaunch triggered by a save would show it.
 */
package ixrovan.batterysecure;

import static ixrovan.batterysecure.Inicio.texto;
import static ixrovan.batterysecure.MainActivityTest.guardar;
import static ixrovan.batterysecure.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

	/**
	 * Runs create, start and resume so that the state loaded from preferences is on the views
	 * before a test clicks or reads them.
	 */
	private static Configuracion abrir(Intent intent) {
		return Robolectric.buildActivity(Configuracion.class, intent).create().start().resume().get();
	}

	private static Configuracion abrir() {
		return abrir(new Intent(RuntimeEnvironment.getApplication(), Configuracion.class));
	}

	/** Saves, and opens the screen again as the intent that the save started. */
	private static Configuracion guardarYReabrir(Configuracion c) {
		// A save must both finish this screen and start a new one, and getNextStartedActivity
		// returns that intent, so the reopened screen shows what was actually written rather than
		// leftover view state.
		clic(c, R.id.botonGuardar);
		assertTrue(c.isFinishing());
		return abrir(shadowOf(c).getNextStartedActivity());
	}

	private static void clic(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static boolean marcado(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	private static String servicio(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void cargaLoGuardado() {
		// The keys "español" and "fahrenheit" map to radio1 and radio3, so their partners radio0
		// and radio2 must end up unchecked.
		for (String clave : new String[] { "alertar", "autoIniciar", "alertaSonora", "español", "fahrenheit" }) {
			guardar(clave, true);
		}
		Configuracion c = abrir();
		for (int id : new int[] { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.radio1, R.id.radio3 }) {
			assertTrue(marcado(c, id));
		}
		// No key is saved for checkBox4, so it stays off even when every other option is on.
		assertFalse(marcado(c, R.id.radio0) || marcado(c, R.id.radio2) || marcado(c, R.id.checkBox4));
	}

	@Test
	public void sinNadaGuardadoSigueElIdiomaDelEquipoYCelsius() {
		Configuracion c = abrir();
		assertTrue(marcado(c, R.id.radio0) && marcado(c, R.id.radio2));
		// With nothing saved, the language follows the default locale: English gives radio0, and
		// Spanish gives radio1 on the next open, while the scale stays Celsius (radio2) in both
		// cases.
		Locale.setDefault(new Locale("es"));
		c = abrir();
		assertTrue(marcado(c, R.id.radio1) && marcado(c, R.id.radio2));
	}

	@Test
	public void guardarEscribeTodoYLaPantallaNuevaLoMuestra() {
		Configuracion c = abrir();
		clic(c, R.id.checkBox1);
		clic(c, R.id.radio3);
		c = guardarYReabrir(c);
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		// Eight keys after one save shows that saving writes every setting, not only the changed
		// ones, including "celsius" as false next to "fahrenheit" as true.
		assertEquals(8, prefs().getAll().size());
		assertTrue(prefs().getBoolean("alertar", false) && prefs().getBoolean("fahrenheit", false));
		assertFalse(prefs().getBoolean("celsius", true));
		assertTrue(marcado(c, R.id.checkBox1) && marcado(c, R.id.radio3));
	}

	@Test
	public void alertarHabilitaLasOpcionesYElServicio() {
		Configuracion c = abrir();
		clic(c, R.id.checkBox1);
		// Turning the alert on makes the two dependent options clickable and white, shows the test
		// button, and starts the service.
		opciones(c, true, Color.WHITE, View.VISIBLE);
		assertEquals("Temperature alert is on", ShadowToast.getTextOfLatestToast());
		assertEquals(ServicioAlertaTemperatura.class.getName(), servicio(shadowOf(c).getNextStartedService()));

		// checkBox2 is checked first so the test can show that turning the alert off clears it,
		// which makes the later save write autoIniciar as false.
		clic(c, R.id.checkBox2);
		clic(c, R.id.checkBox1);
		opciones(c, false, Color.GRAY, View.INVISIBLE);
		assertFalse(marcado(c, R.id.checkBox2));
		assertEquals("Temperature alert is off", ShadowToast.getTextOfLatestToast());
		assertEquals(ServicioAlertaTemperatura.class.getName(), servicio(shadowOf(c).getNextStoppedService()));
		clic(c, R.id.botonGuardar);
		assertFalse(prefs().getBoolean("autoIniciar", true));
	}

	/**
	 * Checks the enabled look of the dependent options, both clickable and text color, plus the
	 * visibility of the test button.
	 */
	private static void opciones(Configuracion c, boolean activas, int color, int boton) {
		for (int id : new int[] { R.id.checkBox2, R.id.checkBox3 }) {
			assertEquals(activas, c.findViewById(id).isClickable());
			assertEquals(color, ((CheckBox) c.findViewById(id)).getCurrentTextColor());
		}
		assertEquals(boton, c.findViewById(R.id.botonPrueba).getVisibility());
	}

	@Test
	public void alertaSonoraSuenaAlMarcarla() {
		// Without registered media info there would be no MediaPlayer for the sound resource, and
		// c.mp could not be shown to be playing.
		ServicioAlertaTemperaturaTest.registrarSonido();
		Configuracion c = abrir();
		clic(c, R.id.checkBox1);
		clic(c, R.id.checkBox3);
		assertTrue(c.mp.isPlaying());
		assertEquals("Sound alert is on", ShadowToast.getTextOfLatestToast());
		clic(c, R.id.checkBox3);
		assertEquals("Sound alert is off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoIniciarSeGuardaParaElArranque() {
		Configuracion c = abrir();
		clic(c, R.id.checkBox1);
		clic(c, R.id.checkBox2);
		assertEquals("Start at boot is on", ShadowToast.getTextOfLatestToast());
		clic(c, R.id.checkBox2);
		assertEquals("Start at boot is off", ShadowToast.getTextOfLatestToast());
		// A third click leaves start-at-boot on, so the save must write true.
		clic(c, R.id.checkBox2);
		clic(c, R.id.botonGuardar);
		assertTrue(prefs().getBoolean("autoIniciar", false));
	}

	@Test
	public void elReinicioPideLaVersionPro() {
		Configuracion c = abrir();
		// The reboot option is grey and comes with a notice; clicking it shows the Pro toast and
		// leaves it unchecked, so the save notice stays hidden and "reinicio" is saved as false.
		assertEquals(Color.GRAY, ((CheckBox) c.findViewById(R.id.checkBox4)).getCurrentTextColor());
		assertEquals(View.VISIBLE, c.findViewById(R.id.textView3).getVisibility());
		clic(c, R.id.checkBox4);
		assertFalse(marcado(c, R.id.checkBox4));
		assertEquals("SE REQUIERE VERSION PRO", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, c.findViewById(R.id.tvGuardar).getVisibility());
		clic(c, R.id.botonGuardar);
		assertFalse(prefs().getBoolean("reinicio", true));
	}

	@Test
	public void elIdiomaGuardadoCambiaLasPantallas() throws Exception {
		Configuracion c = abrir();
		clic(c, R.id.radio1);
		c = guardarYReabrir(c);
		assertEquals("Configuración guardada", ShadowToast.getTextOfLatestToast());
		assertEquals("Avisar cuando la batería se caliente", texto(c, R.id.checkBox1));
		// A reading of 300 tenths is 30.0 °C, which is in the normal band, so the main screen's
		// normal message shows the saved language.
		assertEquals("La temperatura de la batería es normal", texto(Inicio.abrir(300), R.id.textView4));

		clic(c, R.id.radio0);
		c = guardarYReabrir(c);
		assertEquals("Alert when the battery is hot", texto(c, R.id.checkBox1));
		assertEquals("The battery temperature is normal", texto(Inicio.abrir(300), R.id.textView4));
	}

	@Test
	public void fahrenheitGuardadoCambiaLaLectura() throws Exception {
		Configuracion c = abrir();
		clic(c, R.id.radio3);
		clic(c, R.id.botonGuardar);
		// 400 tenths is 40 °C, and 40 × 9/5 + 32 = 104, so the saved Fahrenheit choice shows
		// "104.F".
		assertEquals("104.F", texto(Inicio.abrir(400), R.id.textView1));
	}

	@Test
	public void elAvisoDeCambiosSoloSaleConUnCambio() {
		// Clicking radio0 and radio2 only selects again the saved English and Celsius, so the save
		// notice stays hidden; only radio3 differs from what is saved and brings it up.
		guardar("ingles", true);
		guardar("celsius", true);
		Configuracion c = abrir();
		clic(c, R.id.radio0);
		clic(c, R.id.radio2);
		assertEquals(View.INVISIBLE, c.findViewById(R.id.tvGuardar).getVisibility());
		clic(c, R.id.radio3);
		assertEquals(View.VISIBLE, c.findViewById(R.id.tvGuardar).getVisibility());
	}

	@Test
	public void probarReiniciaElServicioEnModoPrueba() {
		guardar("alertar", true);
		Configuracion c = abrir();
		// With the alert saved on, the test button stops the service, sets its static probar flag
		// and starts it again.
		clic(c, R.id.botonPrueba);
		assertEquals(ServicioAlertaTemperatura.class.getName(), servicio(shadowOf(c).getNextStoppedService()));
		assertTrue(ServicioAlertaTemperatura.probar);
		assertEquals(ServicioAlertaTemperatura.class.getName(), servicio(shadowOf(c).getNextStartedService()));
	}

	@Test
	public void atrasAbreUnaPantallaPrincipalNueva() {
		// A main screen built before settings opened must be finished by back, and a fresh main
		// screen must be started in its place.
		MainActivity vieja = Robolectric.buildActivity(MainActivity.class).create().get();
		Configuracion c = abrir();
		c.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(vieja.isFinishing() && c.isFinishing());

		// After the process was killed, settings come back with no main screen behind them.
		MainActivity.cerrarMain = null;
		// With cerrarMain null, back must still start a main screen rather than fail.
		c = abrir();
		c.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}
}
