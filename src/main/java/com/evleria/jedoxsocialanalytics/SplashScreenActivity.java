package com.evleria.jedoxsocialanalytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		LoginLogoutTask loginLogoutTask = new LoginLogoutTask(this, 1);
		loginLogoutTask.execute();

		// run() executes on the calling UI thread, so the Handler binds to the main looper and the
		// delayed block runs there after 3000 ms.
		Thread thread = new Thread(){
			@Override
			public void run() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Put object into static content of Global to enable access throughout the application
						Global.evleriaApi = new EvleriaApi();
						Global.settings = new Settings();
						// SettingsCache reads Global.evleriaApi in its constructor, so EvleriaApi must
						// be created first.
						Global.settingsCache = new SettingsCache(Global.settings);
						Global.queryHandler = new QueryHandler();

						// Check if connection is available
						if (Global.checkConnection(SplashScreenActivity.this)) {
							startActivity(new Intent(SplashScreenActivity.this, MainScreenActivity.class));
							overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
						}
						else {
							// Without a connection the app exits instead of opening the main
							// screen.
							System.exit(0);
						}
					}
				}, 3000);
			}
		};
		thread.run();
	}
	
}
