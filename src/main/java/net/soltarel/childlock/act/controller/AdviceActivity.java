/*
 * Lets the user type feedback of at most 512 characters and sends it to the server through
 * submitAdvice.
 */
package net.soltarel.childlock.act.controller;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;
import net.soltarel.childlock.crypto.ServerTasks;

public class AdviceActivity extends TopBarUIActivity {
	private EditText adviceEdit;
	
	/**
	 * Caps the advice length. The LengthFilter applies it as the user types, so longer input,
	 * pasted text included, is cut to this many characters.
	 */
	private static int maxLength = 512;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_advice);
        
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.topBarLeftBtn)).setImageResource(R.drawable.return_btn_bg);
    	setTopBarTitle("发送建议");
    	
        adviceEdit = (EditText)findViewById(R.id.adviceEdit);
        
        // setFilters replaces any filters the layout declared, leaving only this length cap.
        adviceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
	
	/**
	 * The advice text goes through submitAdvice with the other three fields passed as empty
	 * strings.
	 */
	public void onSendAdviceBtnClick(View view){		
        ServerTasks.submitAdvice(this, 
        		adviceEdit.getText().toString(),
				"", 
				"",
				"");
    }
}
