/*
 * Shows a splash layout, then moves on to MainActivity. When the connectivity check passes, a
 * background thread waits about two seconds, starts MainActivity and finishes this activity. When
 * it fails, Dialog.connectionFailed is shown instead and the thread is never started.
 */
package hk.obvotix.c21deluxe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

public class SplashScreen extends Activity {

    Thread mSplashThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mSplashThread =  new Thread() {
            @Override
            public void run() {
                try {
                    synchronized(this) {
                        // A timed wait on the thread's own monitor; nothing notifies it, so it
                        // acts as a 2000 ms pause, and an interrupt only ends it early.
                        wait(2000);
                    }
                }
                catch(InterruptedException ex){                    
                }
                Intent intent = new Intent();
                intent.setClass(SplashScreen.this, MainActivity.class);
                startActivity(intent);
                SplashScreen.this.finish();
            }
        };
        
        if (checkInternetConnection() == false) {
        	Dialog.connectionFailed(this);
        } else {
        	mSplashThread.start();
        }
    }
    
    /**
     * True only when an active network exists and reports both available and connected; a null
     * active network gives false.
     */
    public boolean checkInternetConnection() {
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


        // test for connection
    	return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

}
