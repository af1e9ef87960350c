/*
 * Watches the battery temperature from battery-changed broadcasts and raises an alert once it
 * exceeds 43 degrees, or once when a test is requested. onStartCommand must run first, because it
 * creates the player, notification manager and notification that the receiver uses, registers the
 * receiver, and loads the sound and reboot preferences. With sound on, the receiver plays the
 * sound and starts a one-second handler loop. The loop replays the sound at intervals set by the
 * temperature and, above 49 degrees with the reboot preference on, reboots through su. onDestroy
 * clears the timer state, stops the loop, releases the player and unregisters the receiver.
 */
package ixrovan.batterysecure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.DataOutputStream;
import java.io.IOException;

public class ServicioAlertaTemperatura extends Service {
	
	private class BatInfoReceiver extends BroadcastReceiver{    	  
	    @Override
	    public void onReceive(Context arg0, Intent intent){  
	        temp = intent.getIntExtra( BatteryManager.EXTRA_TEMPERATURE, 0);  
	        // reported in tenths of a degree
	        temp = temp/10;
	        context = getApplicationContext();
	        // The probar flag forces one alert at any temperature as a test, and it is cleared
	        // after that alert, with or without sound.
	        if(temp > 43 || probar){
	        	 // The lite build's notification opens MainActivity and the full build's opens
	        	 // Reiniciar.
	        	 if(isLiteVersion()){
	        		    Intent notificacionIntent = new Intent(getApplicationContext(),MainActivity.class);
						PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
								notificacionIntent, 0);
						notificacion.setLatestEventInfo(
								context,
								context.getString(R.string.notificacionTitulo),
								context.getString(R.string.notificacion),
								contentIntent);
						// Both branches post under ID 1, so each alert replaces the previous
						// notification instead of adding another.
						notificador.notify(1, notificacion);
	        	 }
	        	 else{
	        	 Intent notificacionIntent = new Intent(getApplicationContext(),Reiniciar.class);
	        	 PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
	        			 notificacionIntent, 0);
				 notificacion.setLatestEventInfo(
						 context,
						 context.getString(R.string.notificacionTitulo),
						 context.getString(R.string.reiniciarNot),
						 contentIntent);
				 notificador.notify(1, notificacion);
				 reinicio = false;
	        	 }
				 if(sonar){
					 // tiempo stays 0 until the loop's first replay, so until then every broadcast
					 // above 43 restarts the player here; after that, playback is left to the
					 // loop.
					 if(tiempo == 0  ){
						 mp.start();
					 }
					 // A test alert never starts the repeat timer, and a running timer keeps its count.
					 if(!probar && startTime == 0L){
						 startTime = SystemClock.uptimeMillis();
						 customHandler.postDelayed(updateTimerThread, 0);
					 }
				 }
				 if (probar){ 
					 probar = false;
				 }

	         } 
	    }
	}
	
	static Context asd;
	Context context;
	private NotificationManager notificador;
	private Notification notificacion;
	private BatInfoReceiver myBatInfoReceiver;
	private int temp = 0;
	private MediaPlayer mp;
	static boolean probar=false;
	private long startTime = 0L;
	private Handler customHandler = new Handler();
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;
	int tiempo = 0;
	boolean reinicio=false;
	boolean sonar=false;
	
	
	 // repeats the alarm sound more often the hotter the battery gets
	 private Runnable updateTimerThread = new Runnable() {
	 	    public void run() {
	 	      timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
	 	      // timeSwapBuff is never changed from 0 here, so updatedTime is the uptime elapsed
	 	      // since startTime.
	 	      updatedTime = timeSwapBuff + timeInMilliseconds;
	 	      int secs = (int) (updatedTime / 1000 );
	 	      // temp is the value from the latest broadcast. At 44 degrees with tiempo at 0, the
	 	      // sound plays at second 30 and again at 60. At 43 or below nothing plays, but the
	 	      // loop keeps running.
	 	      if (temp > 46){
	 	    	  // Seconds count from startTime and tiempo holds the second of the last play, so
	 	    	  // the sound repeats every 15 seconds.
	 	    	  if (secs >= tiempo + 15){
	 	    		  mp.start();
	 	    		  tiempo = secs;
	 	    	  }
	 	    	 
	 	    }
	 	      else if ( temp > 43){
	 	    	  if (secs >= tiempo + 30){
	 	    		  mp.start();
	 	    		  tiempo = secs;
	 	    	  }
	 	      }
	 	      if(temp>49){
	 	    	 SharedPreferences prefs = getSharedPreferences("appConfig", Context.MODE_PRIVATE);
	 	    	// The preference is read again on each tick above 49, so a changed setting applies
	 	    	// without restarting the service.
	 	    	reinicio = prefs.getBoolean("reinicio", reinicio);
	 	      	if(reinicio){
	 	      		reiniciar();
	 	      	}
	 	      }
	 	     // Runs again every second until onDestroy removes the callback.
	 	     customHandler.postDelayed(this, 1000);      
	 	    }


	 	  };
	public boolean isLiteVersion(){
		   return ((BatterySecureApp)getApplication()).isLiteVersion();
	   }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	asd=context;
    	mp = MediaPlayer.create(getApplicationContext(), R.raw.sonido);
    	myBatInfoReceiver = new BatInfoReceiver();
    	registerReceiver(myBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    	notificador = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	notificacion = new Notification(R.drawable.ic_launcher, getString(R.string.notificacionTitulo), System.currentTimeMillis());
    	SharedPreferences prefs = getSharedPreferences("appConfig", Context.MODE_PRIVATE);
    	sonar = prefs.getBoolean("alertaSonora", sonar);
    	reinicio = prefs.getBoolean("reinicio", reinicio);
    	// START_STICKY asks the system to recreate the service if it is killed.
    	return Service.START_STICKY;
    }
    
    /**
     * Static, so other components can request a test, which takes effect on the next battery
     * broadcast.
     */
    public static void probarNotif(){
    	probar = true;
    }
    
    public static void reiniciar(){
    	 try
   	  	{
   	 	   // Writes the reboot command to the su process's input, which needs a rooted device.
   	 	   // Closing the stream ends that input, and an IOException is only printed.
   	 	   Process proc = Runtime.getRuntime().exec("su");

   	 	   DataOutputStream os = new DataOutputStream(proc.getOutputStream());
   	 	   os.writeBytes("reboot \n");
   	 	   os.close();
   	 	   
   	 	}
   	  	catch (IOException e) 
   	  	{
   	  		e.printStackTrace();
   	  	}	
    }

    @Override
    public IBinder onBind(Intent intencion) {
     return null;
    }

    @Override
    public void onDestroy(){
    	// A zero startTime lets the receiver start the loop again after a restart, and a zero
    	// tiempo brings back the first immediate play.
    	startTime = 0L;
    	timeInMilliseconds = 0L;
    	timeSwapBuff = 0L;
    	updatedTime = 0L;
    	tiempo = 0;
    	temp = 0;
    	customHandler.removeCallbacks(updateTimerThread);
    	mp.release();
    	unregisterReceiver(myBatInfoReceiver);
     super.onDestroy();
    }



}
