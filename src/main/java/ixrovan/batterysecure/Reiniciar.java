package ixrovan.batterysecure;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from the Pro alert notification: reboots the device as the service does (su, then
 * reboot), and closes.
 */
public class Reiniciar extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ServicioAlertaTemperatura.reiniciar();
		finish();
	}
}
