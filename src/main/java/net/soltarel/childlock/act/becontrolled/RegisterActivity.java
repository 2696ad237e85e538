/*
 * Collects a device name and starts receiver enrollment with it, then hands over to the QR code
 * screen once enrollment is recorded. The name field is prefilled from the saved name. A watcher
 * keeps the register button enabled only while the trimmed text is non-empty, and the button
 * handler saves the name before starting registration.
 */
package net.soltarel.childlock.act.becontrolled;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;
import net.soltarel.childlock.crypto.ServerConfig;
import net.soltarel.childlock.crypto.Tasks;
import net.soltarel.mydejavu.Analytics;

public class RegisterActivity extends TopBarUIActivity {
	EditText usernameEdit;
	ImageView registerBtn;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register);
        
        findViewById(R.id.topBarLeftBtn).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
    	setTopBarTitle("注册");
    	
    	usernameEdit = (EditText)findViewById(R.id.usernameEdit);
    	registerBtn = (ImageView)findViewById(R.id.registerImg);
    	
    	SharedPreferences prefs = ServerConfig.getPreferences();
    	String deviceName = prefs.getString("receiver_device_name", "");
    	usernameEdit.setText(deviceName);
    	
    	// This check is needed because the watcher is attached after setText and reacts only to
    	// later edits. A saved name of only spaces also leaves the button disabled.
    	String s = usernameEdit.getText().toString().trim();
        if (s.length() <= 0)
        	registerBtn.setEnabled(false);
    	usernameEdit.addTextChangedListener(new UsernameWatcher(this));
    }
	
	@Override
	public final void refresh(){
		super.refresh();
		
		SharedPreferences prefs = ServerConfig.getPreferences();
		if(prefs.getBoolean("is_receiver_enrolled", false)){
			Intent intent = new Intent(this, QRCodeActivity.class);
			this.startActivity(intent);
			// Finishing removes this screen, so going back from the QR code screen does not return
			// here.
			this.finish();
		}	    		
    }
	
	public void onRegisterBtnClick(View view){
		String s = usernameEdit.getText().toString().trim();
		// The trimmed name is stored, and commit writes it synchronously before registration is
		// started.
		SharedPreferences.Editor editor = ServerConfig.getPreferences().edit();
		editor.putString("receiver_device_name", s);
		editor.commit();
		
		Tasks.register(this);
		Analytics.INSTANCE.trackEvent("receiver enroll");    
    }     
}
