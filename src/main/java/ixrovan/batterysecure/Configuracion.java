/*
 * Settings screen for the temperature alert service, its auto-start and sound, the language, the
 * temperature scale and an automatic restart option, each mirrored in a check* field. onCreate
 * applies the saved language before inflating the layout, loads stored values into the widgets and
 * fields, then fills in defaults and greys out options that depend on the alert. Click handlers
 * only change the fields and reveal tvGuardar; nothing is stored until guardarConfiguracion writes
 * every field to the "appConfig" preferences, which MainActivity and BootReceiver also read.
 * Toggling the alert checkbox starts or stops the service at once, whether or not the user saves.
 */
package ixrovan.batterysecure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class Configuracion extends Activity {
	private CheckBox alertar, autoIniciar, alertaSonora, reinicio;
	private RadioButton ingles, español, celsius, fahrenheit;
	private Button bPrueba ;
	/**
	 * Pending values that guardarConfiguracion writes; the radio handlers keep each language pair
	 * and each scale pair so that at most one of the two is true.
	 */
	private boolean checkReinicio = false, checkAlerta = false,
			checkAlertaSonora = false, checkAutoIniciar = false,
			checkIngles = false, checkEspañol = false;
	private boolean checkCelsius = false, checkFahrenheit = false;
	private TextView tvGuardar;
	/**
	 * Created in onCreate from the raw sound resource, played when the sound alert is switched on,
	 * and released in onDestroy.
	 */
	MediaPlayer mp;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale has to be applied before setContentView, or the layout would be inflated with
		// strings in the previous language.
		establecerIdioma();
		setContentView(R.layout.adios);
		alertar = findViewById(R.id.checkBox1);
		autoIniciar = findViewById(R.id.checkBox2);
		alertaSonora = findViewById(R.id.checkBox3);
		ingles = findViewById(R.id.radio0);
		español = findViewById(R.id.radio1);
		celsius = findViewById(R.id.radio2);
		fahrenheit = findViewById(R.id.radio3);
		reinicio = findViewById(R.id.checkBox4);
		bPrueba =  findViewById(R.id.botonPrueba);
		mp = MediaPlayer.create(getApplicationContext(),R.raw.sonido);
		tvGuardar = findViewById(R.id.tvGuardar);
		// Any change makes it visible to show that there are unsaved edits.
		tvGuardar.setVisibility(View.INVISIBLE);	
		
		// Lite builds (package name containing "lite") make the restart checkbox unclickable and
		// grey and reveal textView3.
		if (isLiteVersion()) {
			reinicio.setClickable(false);
			reinicio.setTextColor(Color.GRAY);
			TextView texto = findViewById(R.id.textView3);
			texto.setVisibility(View.VISIBLE);
		}
		
		// Runs after every widget has been found, because it sets their checked state as well as
		// the fields.
		cargarConfiguracion();
		
		
		
		// With no language saved, Spanish is chosen when the device language is "es", English
		// otherwise; only the radio button is checked, checkIngles and checkEspañol stay false.
		if(!checkEspañol && !checkIngles){
			if(Locale.getDefault().getLanguage().equals("es"))
				español.setChecked(true);
				else
				ingles.setChecked(true);
		}
		
		// Celsius is the default scale shown when neither scale was saved; as above, the fields
		// are left untouched.
		if(!checkCelsius && !checkFahrenheit){
			celsius.setChecked(true);
		}
		
		// Auto-start, sound and the test button are usable only while the alert is on; otherwise
		// both boxes are unchecked and greyed, though their check* fields keep whatever was
		// loaded.
		if(checkAlerta){
			autoIniciar.setClickable(true);
			autoIniciar.setTextColor(Color.WHITE);
			alertaSonora.setClickable(true);
			alertaSonora.setTextColor(Color.WHITE);
			bPrueba.setVisibility(View.VISIBLE);
		}else{
			autoIniciar.setClickable(false);
			autoIniciar.setChecked(false);
			autoIniciar.setTextColor(Color.GRAY);
			alertaSonora.setClickable(false);
			alertaSonora.setChecked(false);
			alertaSonora.setTextColor(Color.GRAY);
			bPrueba.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	protected void onDestroy() {
		mp.release();
		super.onDestroy();
	}
	
	/**
	 * Acts only when the choice actually changes: the other language flag is cleared and tvGuardar
	 * shown, so clicking the already selected option marks nothing as unsaved.
	 */
	public void inglesClicked(View v)
	{
		if(!checkIngles)
		{
			checkEspañol = false;
			checkIngles = true;
			tvGuardar.setVisibility(View.VISIBLE);
		}
	}
	
	public void españolClicked(View v)
	{
		if(!checkEspañol)
		{
			checkEspañol = true;
			checkIngles = false;
			tvGuardar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same pattern as the language handlers, for the Celsius/Fahrenheit pair.
	 */
	public void celsius(View v)
	{
		if(!checkCelsius)
		{
			checkFahrenheit = false;
			checkCelsius = true;
			tvGuardar.setVisibility(View.VISIBLE);
		}
	}
	
	public void fahrenheit(View v)
	{
		if(!checkFahrenheit)
		{
			checkFahrenheit = true;
			checkCelsius = false;
			tvGuardar.setVisibility(View.VISIBLE);
		}
	}
	
	public void reinicioAuto(View v)
	{
		// In Lite builds the box is forced back to unchecked, and neither checkReinicio nor
		// tvGuardar changes, so nothing new can be saved for this option.
		if (isLiteVersion()) {
			Toast.makeText(this, "SE REQUIERE VERSION PRO", Toast.LENGTH_LONG).show();
			((CheckBox) v).setChecked(false);
		} else { 

        
		
		
		// In Pro builds the field mirrors the box's new state and a matching toast is shown.
		if ( ( (CheckBox) v ).isChecked() ){
			checkReinicio= true;
			Toast.makeText(this, getString(R.string.reinicioMsj), Toast.LENGTH_SHORT).show();
		} else {
			checkReinicio= false;
			Toast.makeText(this, getString(R.string.reinicioMsjDes), Toast.LENGTH_SHORT).show();
		}
		
		
		tvGuardar.setVisibility(View.VISIBLE);}
	}
	
	public boolean isLiteVersion() {
		// The cast requires the application object to be a BatterySecureApp.
		return (((BatterySecureApp) getApplication()).isLiteVersion());
	}
	
	public void alertaSonoraClicked(View view) {		
		
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();
		if(checked) 
			{
			checkAlertaSonora = true;
			// Plays the sample sound only when the option is switched on.
			mp.start();
			Toast.makeText(this, getString(R.string.actSonidoMsj), Toast.LENGTH_SHORT).show();
		
			}
		else 
			{
			checkAlertaSonora = false;
			Toast.makeText(this, getString(R.string.desactSonidoMsj), Toast.LENGTH_SHORT).show();
			
			}
		tvGuardar.setVisibility(View.VISIBLE);	
	}	
	public void autoIniciarClicked(View view) {		
		
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();
		if(checked) 
			{
			checkAutoIniciar = true;
			Toast.makeText(this, getString(R.string.actEncendidoMsj), Toast.LENGTH_SHORT).show();
		
			}
		else 
			{
			checkAutoIniciar = false;
			Toast.makeText(this, getString(R.string.desactEncendidoMsj), Toast.LENGTH_SHORT).show();
			
			}
		tvGuardar.setVisibility(View.VISIBLE);	
	}	
	public void alertarClicked(View view) {		
		
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();
		// Switching on enables the dependent options and starts the service right away, before any
		// save.
		if(checked) 
			{
			checkAlerta = true;
			bPrueba.setVisibility(View.VISIBLE);
			
			autoIniciar.setClickable(true);
			autoIniciar.setTextColor(Color.WHITE);
			alertaSonora.setClickable(true);
			alertaSonora.setTextColor(Color.WHITE);
			Toast.makeText(this, getString(R.string.actServicioMsj), Toast.LENGTH_SHORT).show();
			startService(new Intent(getBaseContext(),ServicioAlertaTemperatura.class));
			}
		else 
			{

			// Switching off also clears checkAlertaSonora and checkAutoIniciar, so a later save
			// stores both as false along with the alert, and the service is stopped at once.
			checkAlerta = false;
			bPrueba.setVisibility(View.INVISIBLE);
			autoIniciar.setClickable(false);
			autoIniciar.setChecked(false);
			autoIniciar.setTextColor(Color.GRAY);
			alertaSonora.setClickable(false);
			alertaSonora.setChecked(false);
			alertaSonora.setTextColor(Color.GRAY);
			checkAlertaSonora = false;
			checkAutoIniciar = false;
			Toast.makeText(this, getString(R.string.desactServicioMsj), Toast.LENGTH_SHORT).show();
			stopService(new Intent(getBaseContext(),ServicioAlertaTemperatura.class));
			}
		tvGuardar.setVisibility(View.VISIBLE);	
	}	
	
	public void probarNotificacion(View v) {		
		// The service is stopped, the static probarNotif call runs while it is down, and the
		// service is started again.
		stopService(new Intent(this,ServicioAlertaTemperatura.class));	
		
		ServicioAlertaTemperatura.probarNotif();
		
		startService(new Intent(this, ServicioAlertaTemperatura.class ));  
		
	} 
	
	
	
	/**
	 * Spanish wins when both flags are stored as true; when neither is true the locale is left as
	 * it is.
	 */
	public void establecerIdioma(){
		SharedPreferences prefs = getSharedPreferences("appConfig",Context.MODE_PRIVATE);
        boolean español = false;
		español = prefs.getBoolean("español", español);

        boolean ingles = false;
		ingles = prefs.getBoolean("ingles", ingles);
		if(español){
			
			
    		Locale locale_es = new Locale("es");
            Locale.setDefault(locale_es);
            Configuration config_es = new Configuration();
            config_es.locale = locale_es;
            getBaseContext().getResources().updateConfiguration(config_es, getBaseContext().getResources().getDisplayMetrics());}
		else if(ingles){
			
			
			Locale locale_en = new Locale("en");
            Locale.setDefault(locale_en);
            Configuration config_en = new Configuration();
            config_en.locale = locale_en;
            getBaseContext().getResources().updateConfiguration(config_en, getBaseContext().getResources().getDisplayMetrics());}
		 
		
	}

    public void cargarConfiguracion() {
        SharedPreferences prefs = getSharedPreferences("appConfig",Context.MODE_PRIVATE);

        // Each key is read twice, once for the widget and once for the field; the default is the
        // field's current value, which is false when called from onCreate.
        ingles.setChecked(prefs.getBoolean("ingles", checkIngles));
        checkIngles = prefs.getBoolean("ingles", checkIngles);
        español.setChecked(prefs.getBoolean("español", checkEspañol));
        checkEspañol = prefs.getBoolean("español", checkEspañol);

        celsius.setChecked(prefs.getBoolean("celsius", checkCelsius));
        checkCelsius = prefs.getBoolean("celsius",checkCelsius);
        fahrenheit.setChecked(prefs.getBoolean("fahrenheit", checkFahrenheit));
        checkFahrenheit = prefs.getBoolean("fahrenheit",checkFahrenheit);

        alertar.setChecked(prefs.getBoolean("alertar", checkAlerta));
        checkAlerta = prefs.getBoolean("alertar",checkAlerta);
        autoIniciar.setChecked(prefs.getBoolean("autoIniciar", checkAutoIniciar));
        checkAutoIniciar = prefs.getBoolean("autoIniciar",checkAutoIniciar);

        alertaSonora.setChecked(prefs.getBoolean("alertaSonora", checkAlertaSonora));
        checkAlertaSonora = prefs.getBoolean("alertaSonora",checkAlertaSonora);

        reinicio.setChecked( prefs.getBoolean("reinicio", checkReinicio ) );
        checkReinicio = prefs.getBoolean("reinicio",checkReinicio);
    }

    public void guardarConfiguracion(View v) {
        SharedPreferences prefs = getSharedPreferences("appConfig",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("alertar", checkAlerta);
        editor.putBoolean("autoIniciar", checkAutoIniciar);
        editor.putBoolean("alertaSonora", checkAlertaSonora);

        editor.putBoolean("ingles", checkIngles);
        editor.putBoolean("español", checkEspañol);

        editor.putBoolean("celsius", checkCelsius);
        editor.putBoolean("fahrenheit", checkFahrenheit);

        editor.putBoolean("reinicio", checkReinicio);
        // commit writes synchronously, so the values are stored before the activity restarts
        // below.
        editor.commit();

        Locale local;
		
		// Any state other than Spanish, including neither language chosen, applies English.
		if(checkEspañol) {
     	   local =  new Locale("es");
		 } else { 
			 local = new Locale("en");
		 } 
			
			Locale.setDefault(local);
		    Configuration config = new Configuration();
		    config.locale = local;
		    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
         
		    
		    Toast.makeText(this,getString(R.string.guardado), Toast.LENGTH_SHORT).show();
		    
			// Finishing and relaunching with the same intent reruns onCreate, which reapplies the
			// stored language and rebuilds the screen from the saved values.
			this.finish();
			startActivity(getIntent());
		    
    }
	
	
	
	

    /**
     * Opens a new MainActivity and closes the old one through the static cerrarMain, if one has
     * been created since the process started.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);
        // cerrarMain still points at the older MainActivity here, since the new one started above
        // only assigns it in its own onCreate, after this method returns.
        if (MainActivity.cerrarMain != null)
            MainActivity.cerrarMain.finish();
		this.finish();
		super.onBackPressed();
    }
}
