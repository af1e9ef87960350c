/*
 * Shows the battery temperature from ACTION_BATTERY_CHANGED broadcasts in the saved scale, and
 * runs a once-a-second Handler loop that colours the reading and the icon by temperature band and
 * shows that band's message for about twenty seconds. BatInfoReceiver writes temp and the runnable
 * reads it, both on the main thread. Language and scale come from the "appConfig" preferences
 * before the layout is inflated. The static cerrarMain lets Configuracion finish this activity,
 * and the menu opens settings or closes the screen.
 */
package ixrovan.batterysecure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class MainActivity extends Activity {

	private ImageView iconoFondo;
	private BatInfoReceiver myBatInfoReceiver;
	/**
	 * Assigned in onCreate to the newest instance and read by Configuracion.onBackPressed to
	 * finish it.
	 */
	public static Activity cerrarMain;
	/**
	 * Whole degrees Celsius from the last battery broadcast; 0 until the first one arrives.
	 */
	int temp = 0;
	private TextView text1, text3, text4, text5, version;
	private long startTime = 0L;
	private Handler customHandler = new Handler();
	long timeInMilliseconds = 0L;
	/**
	 * Stays 0 in this code, so updatedTime equals the milliseconds since onCreate.
	 */
	long timeSwapBuff = 0L;
	long updatedTime = 0L;
	private LinearLayout visorTemp, visorTempparent;
	/**
	 * secs counts whole seconds since onCreate; tiempo is the second after which the current
	 * band's message hides, with 0 meaning not yet set.
	 */
	int secs = 0;
	int tiempo = 0;
	/**
	 * 'F' or 'C', read once in onCreate by establecerEscala.
	 */
	char escala;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both must run before setContentView, so the layout uses the chosen language and
		// textChanged knows the scale.
		establecerIdioma();
		establecerEscala();
		setContentView(R.layout.activity_main);
		cerrarMain = this;
		Typeface fuente = Typeface.createFromAsset(getAssets(), "digib.ttf");
		text3 = findViewById (R.id.textView3);
		text4 = findViewById (R.id.textView4);
		text5 = findViewById (R.id.textView5);
		text1 = findViewById(R.id.textView1);
		version = findViewById(R.id.textView6);
		text1.setTypeface(fuente);
		iconoFondo = findViewById(R.id.imageView3);
		visorTempparent = findViewById(R.id.linearLayout1);
		visorTemp = findViewById(R.id.linearLayout2);

		myBatInfoReceiver = new BatInfoReceiver();
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state to
		// the receiver right away.
		this.registerReceiver(this.myBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// Portrait stacks the reading vertically aligned left, landscape side by side aligned
		// right; onConfigurationChanged repeats the same choice.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			visorTempparent.setOrientation(LinearLayout.VERTICAL);
			visorTemp.setGravity(Gravity.LEFT);
		} else {
			visorTempparent.setOrientation(LinearLayout.HORIZONTAL);
			visorTemp.setGravity(Gravity.RIGHT);
		}

		startTime = SystemClock.uptimeMillis();
		// A delay of 0 runs the first tick as soon as the main thread is free; each tick then
		// reposts itself.
		customHandler.postDelayed(updateTimerThread, 0);

		try {
			PackageInfo packInfo;
			packInfo = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0);
			String textoVersion;
			// The label is "Lite v" or "Pro v" followed by versionName, for example "Pro v1.2".
			if (isLiteVersion()) {
				textoVersion = "Lite v" + packInfo.versionName;
			} else {
				textoVersion = "Pro v" + packInfo.versionName;
			}
			version.setText(textoVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// An intent carrying CERRAR=true makes the activity finish right after it is created.
			if (extras.getBoolean("CERRAR", false)) {
				finish();
			}
		}

	}

	public boolean isLiteVersion() {
		return (((BatterySecureApp) getApplication()).isLiteVersion());
	}

	public void configClick(View view) {
		Intent intent = new Intent(this, Configuracion.class);
		startActivity(intent);
	}

	public class BatInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The extra is in tenths of a degree Celsius; integer division truncates, so 437
			// becomes 43, and a missing extra gives 0.
			temp = intent.getIntExtra("temperature", 0);
			temp = temp / 10;
			textChanged(temp);

		}

	}

	@Override
	protected void onDestroy() // se llama cuando la activity está por morir
	{
		// Unregistering and removing the callbacks stops both updates once the activity is gone.
		MainActivity.this.unregisterReceiver(this.myBatInfoReceiver);
		customHandler.removeCallbacks(updateTimerThread);
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			visorTempparent.setOrientation(LinearLayout.VERTICAL);
			visorTemp.setGravity(Gravity.LEFT);
		} else {
			visorTempparent.setOrientation(LinearLayout.HORIZONTAL);
			visorTemp.setGravity(Gravity.RIGHT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Same rule as in Configuracion: Spanish first, then English, otherwise the locale is
	 * untouched.
	 */
	public void establecerIdioma() {
		SharedPreferences prefs = getSharedPreferences("appConfig",
				Context.MODE_PRIVATE);
		boolean español = false;
		español = prefs.getBoolean("español", español);

		boolean ingles = false;
		ingles = prefs.getBoolean("ingles", ingles);
		if (español) {

			Locale locale_es = new Locale("es");
			Locale.setDefault(locale_es);
			Configuration config_es = new Configuration();
			config_es.locale = locale_es;
			getBaseContext()
					.getResources()
					.updateConfiguration(config_es,
							getBaseContext().getResources().getDisplayMetrics());
		} else if (ingles) {

			Locale locale_en = new Locale("en");
			Locale.setDefault(locale_en);
			Configuration config_en = new Configuration();
			config_en.locale = locale_en;
			getBaseContext()
					.getResources()
					.updateConfiguration(config_en,
							getBaseContext().getResources().getDisplayMetrics());
		}

	}

	public void establecerEscala() {
		SharedPreferences prefs = getSharedPreferences("appConfig",
				Context.MODE_PRIVATE);
		boolean fahrenheit = false;
		fahrenheit = prefs.getBoolean("fahrenheit", fahrenheit);

		// Only a stored "fahrenheit" true selects F; anything else, including nothing saved, gives
		// C.
		if (fahrenheit) {
			escala = 'F';
		} else {
			escala = 'C';
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean devolver = true;
		int id1 = item.getItemId();
		// action_settings is consumed without doing anything; item1 opens settings, item2 closes
		// this screen, and other items return false.
		if (id1 == R.id.action_settings) {
			return devolver;
		} else {
			Intent intent = new Intent();
			if (item.getItemId() == R.id.item1) {
				intent.setClass(this, Configuracion.class);
				startActivity(intent);
				return devolver;
			}else if (item.getItemId() == R.id.item2) {
				this.finish();
				return devolver;			
		}
			else 
				return false;
		}
		
	}

	public void textChanged(float valor) {

		if (escala == 'F') {
			// Fahrenheit is 9·C/5+32, rounded: 34 gives 93.2, shown as "93.F"; Celsius values are
			// already whole, so rounding keeps them as they are.
			text1.setText(Math.round((9 * valor) / 5 + 32) + "." + escala);
		} else {
			text1.setText(Math.round(valor) + "." + escala);
		}
	}

	public Runnable updateTimerThread = new Runnable() {

		public void run() {

			// secs is measured from startTime, not counted by ticks, so a late tick still sees the
			// true elapsed time.
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

			updatedTime = timeSwapBuff + timeInMilliseconds;

			secs = (int) (updatedTime / 1000);
			// Orange band for 37 to 43 inclusive, using text5. On entry tiempo becomes secs+20, so
			// entering at second 100 shows the message through second 120 and hides it from 121
			// until the band changes.
			if (temp >= 37 && temp <= 43) {
				// A band whose colour is not shown yet is new, so its message gets a new window.
				if (text1.getCurrentTextColor() != Color.rgb(250, 123, 7))
					tiempo = 0;
				text1.setTextColor(Color.rgb(250, 123, 7));
				text3.setVisibility(View.INVISIBLE);
				text4.setVisibility(View.INVISIBLE);
				if (tiempo == 0)
					tiempo = secs + 20;
				if ((secs) > tiempo) {
					text5.setVisibility(View.INVISIBLE);

				} else {
					if (text5.getVisibility() == View.INVISIBLE) {
						tiempo = secs + 20;
					}

					text5.setVisibility(View.VISIBLE);

				}

				iconoFondo.setImageResource(R.drawable.ic_app_naranja);

			} else {

				// Red band above 43 uses text3, with the same twenty-second window.
				if (temp > 43) {
					if (text1.getCurrentTextColor() != Color.RED)
						tiempo = 0;
					text1.setTextColor(Color.RED);

					if (tiempo == 0)
						tiempo = secs + 20;
					if (secs > tiempo) {
						text3.setVisibility(View.INVISIBLE);
					} else {
						if (text3.getVisibility() == View.INVISIBLE) {
							tiempo = secs + 20;
						}
						text3.setVisibility(View.VISIBLE);
					}
					text4.setVisibility(View.INVISIBLE);
					text5.setVisibility(View.INVISIBLE);
					iconoFondo.setImageResource(R.drawable.ic_app_rojo);

				} else {
					// Below 37 the reading is white and text4 follows the same twenty-second
					// window.
					if (text1.getCurrentTextColor() != Color.WHITE)
						tiempo = 0;
					text1.setTextColor(Color.WHITE);
					text3.setVisibility(View.INVISIBLE);
					if (tiempo == 0)
						tiempo = secs + 20;
					if ((secs) > tiempo) {
						text4.setVisibility(View.INVISIBLE);
					} else {
						if (text4.getVisibility() == View.INVISIBLE) {
							tiempo = secs + 20;
						}

						text4.setVisibility(View.VISIBLE);
					}
					text5.setVisibility(View.INVISIBLE);
					iconoFondo.setImageResource(R.drawable.ic_app);

				}

			}

			// The runnable runs again a second later.
			customHandler.postDelayed(this, 1000);
		}

	};

}
