/*
 * Robolectric tests of the temperature alert service, covering the notification threshold, how
 * often the sound repeats in each band, test mode, a stopped service and the boot receiver.
 * Readings arrive through Inicio.leer as the sticky battery broadcast, and the alert is read back
 * as notification id 1 from the shadow NotificationManager. The static probar flag is reset before
 * each test so test mode cannot carry over from one test to the next.
 */
package ixrovan.batterysecure;

import static ixrovan.batterysecure.Inicio.leer;
import static ixrovan.batterysecure.Inicio.pasos;
import static ixrovan.batterysecure.MainActivityTest.guardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServicioAlertaTemperaturaTest {

	@Before
	public void sinPrueba() {
		ServicioAlertaTemperatura.probar = false;
	}

	/** Stands in for the device's decoder: sonido gets a length, so MediaPlayer.create makes a player. */
	static List<MediaPlayer> registrarSonido() {
		// The listener collects each player the shadow creates; the sound resource's URI is
		// registered with a 1000 ms length and no preparation delay, so a player ends soon after
		// it starts.
		List<MediaPlayer> creados = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> creados.add(mp));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.sonido),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		return creados;
	}

	private static ServicioAlertaTemperatura iniciar() {
		// Starts the service with flags 0 and start id 1.
		return Robolectric.buildService(ServicioAlertaTemperatura.class).create().startCommand(0, 1).get();
	}

	private static Notification notificacion() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void avisaSoloSobre43Grados() {
		iniciar();
		leer(439);
		assertNull(notificacion());
		leer(440);
		Notification aviso = notificacion();
		assertEquals("Battery too hot", shadowOf(aviso).getContentTitle());
		assertEquals("The battery is above 43 °C", shadowOf(aviso).getContentText());
		assertEquals(MainActivity.class.getName(),
				shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sobre43SuenaCada30Segundos() {
		suenaYRepite(450, 30);
	}

	@Test
	public void sobre46SuenaCada15Segundos() {
		suenaYRepite(470, 15);
	}

	/**
	 * Example for 30 s: the sound starts during the first reading's step at 1 s and stops at 2 s,
	 * the second hot reading lands at 29 s, the clock is silent at 30 s and plays again at 31 s,
	 * so the second reading did not restart the count.
	 */
	private static void suenaYRepite(int decimas, int segundos) {
		List<MediaPlayer> creados = registrarSonido();
		guardar("alertaSonora", true);
		ServicioAlertaTemperatura servicio = iniciar();
		leer(decimas);
		MediaPlayer mp = creados.get(0);
		assertTrue(mp.isPlaying());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		assertTrue(looper.isIdle());
		// Another hot reading, two seconds before the repeat, keeps the count.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(segundos - 3));
		leer(decimas);
		pasos();
		assertFalse(mp.isPlaying());
		pasos();
		assertTrue(mp.isPlaying());
		// Destroying the service must release the player and leave no scheduled task.
		servicio.onDestroy();
		pasos();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}

	@Test
	public void laPruebaAvisaACualquierTemperatura() {
		registrarSonido();
		guardar("alertaSonora", true);
		pruebaAvisaUnaVez();
	}

	@Test
	public void laPruebaSinSonidoAvisaUnaSolaVez() {
		pruebaAvisaUnaVez();
	}

	/**
	 * Test mode is set before start, so even a 30.0 °C reading sends a notification, and the flag
	 * is cleared afterwards.
	 */
	private static void pruebaAvisaUnaVez() {
		ServicioAlertaTemperatura.probarNotif();
		iniciar();
		leer(300);
		assertNotNull(notificacion());
		assertFalse(ServicioAlertaTemperatura.probar);
	}

	@Test
	public void detenidoNoAvisa() {
		registrarSonido();
		// A destroyed service must ignore later hot readings.
		iniciar().onDestroy();
		leer(450);
		assertNull(notificacion());
	}

	@Test
	public void alEncenderIniciaElServicioSoloSiSeGuardo() {
		Application app = RuntimeEnvironment.getApplication();
		encender(app);
		assertNull(shadowOf(app).getNextStartedService());
		guardar("autoIniciar", false);
		encender(app);
		assertNull(shadowOf(app).getNextStartedService());
		guardar("autoIniciar", true);
		encender(app);
		assertEquals(ServicioAlertaTemperatura.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private static void encender(Application app) {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		pasos();
	}
}
