/*
 * Starts ServicioAlertaTemperatura on any broadcast this receiver gets, but only when the
 * "autoIniciar" flag in the "appConfig" preferences is true; the flag defaults to false if it was
 * never saved.
 */
package ixrovan.batterysecure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive(Context context, Intent intent) {
    	SharedPreferences prefs = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
    	boolean AutoInicio = prefs.getBoolean("autoIniciar", false);
    	if(AutoInicio){
    		context.startService(new Intent(context,ServicioAlertaTemperatura.class));
    	}
     
    }
}
