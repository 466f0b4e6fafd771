/*
 * Collects a feedback category from a spinner and free text from an edit box, then sends both for
 * the current user on a background thread. A click runs checkFeedback, which either posts
 * SEND_NOINFO for empty text or calls submitFeedback. submitFeedback shows a progress dialog and
 * posts the web call's return code to handler. handler dismisses the dialog and maps the code to a
 * toast, closing the screen only on success.
 */
package com.midelix.tutu.activity.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;

public class FeedbackActivity extends Activity {
	
	private Spinner userfeedback_spinner;
	private EditText edit_userfeedback;
	private Button button_userfeedback;
	private ArrayAdapter<CharSequence> adapter;
	private ProgressDialog pd;
	private TutuApplication tutuApp;
	/**
	 * These are the message codes handler switches on, and WSUser.userFeedBack's return value is
	 * posted unchanged as the code. So a return of 1 means success and 0 means failure, while any
	 * other value only dismisses the dialog.
	 */
	private static final int SEND_ERROR = 0;
	private static final int SEND_OK = 1;
	private static final int SEND_NOINFO = 2;
	
	/**
	 * Set by feedbackListener and kept at 0 if no selected entry parses.
	 */
	private int feedbackType = 0; //反馈类型
	private String feedbackContent = "";
	
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		// This only ever enables the button, so clearing the text afterwards leaves it enabled.
		// That is why checkFeedback tests for empty text again.
		public void afterTextChanged(Editable s) {
			if (!"".equals(edit_userfeedback.getText().toString())) {
				button_userfeedback.setEnabled(true);
			}
		}
	};
	
	private AdapterView.OnItemSelectedListener feedbackListener = new AdapterView.OnItemSelectedListener(){		
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			try{
				// Labels shown come from R.array.userfeedback, but the type code is read at the
				// same position in R.array.userfeedbacktype. Both arrays must keep the same order
				// and length, and a non-numeric entry is logged while the previous type is kept.
				feedbackType = Integer.parseInt(getResources().getStringArray(R.array.userfeedbacktype)[position]);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	private View.OnClickListener sendListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			checkFeedback();
		}	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback);
		tutuApp = (TutuApplication)getApplication();
		findView();
	}
	
	private void findView(){
		userfeedback_spinner = (Spinner)findViewById(R.id.userfeedback_spinner);
		edit_userfeedback = (EditText)findViewById(R.id.edit_userfeedback);
		button_userfeedback = (Button)findViewById(R.id.button_userfeedback);
		button_userfeedback.setOnClickListener(sendListener);
		
		adapter = ArrayAdapter.createFromResource(this, R.array.userfeedback, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		userfeedback_spinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		userfeedback_spinner.setOnItemSelectedListener(feedbackListener);
		
		edit_userfeedback.addTextChangedListener(textWatcher);
		
		TextView toptitle = (TextView)findViewById(R.id.title);
		toptitle.setText(R.string.text_userfeedback);
	}
	
	private void checkFeedback(){
		feedbackContent = edit_userfeedback.getText().toString();
		// Only the exact empty string is rejected; text made only of spaces is still sent.
		if("".equals(feedbackContent)){
			handler.sendEmptyMessage(SEND_NOINFO);
		}else{
			submitFeedback();	
		}		
	}
	
	private void submitFeedback(){
		pd = ProgressDialog.show(this, null, getResources().getString(R.string.send_loading), true);
  	  	new Thread(){
  			public void run() {
  				try {  					
  					User user = tutuApp.getCurrentUser();		
  					// Runs off the UI thread, and any exception, including a
  					// NumberFormatException, is reported as SEND_ERROR.
  					int callbackId = WSUser.userFeedBack(user,feedbackType,feedbackContent); 
  		          	handler.sendEmptyMessage(callbackId);
  				} catch (NumberFormatException e) {
  					e.printStackTrace();
  					handler.sendEmptyMessage(SEND_ERROR);
  				} catch (Exception e) {
  					e.printStackTrace();
  					handler.sendEmptyMessage(SEND_ERROR);
  				}
  			}
  		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// pd is still null when an empty submit posts SEND_NOINFO before any send.
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case SEND_ERROR:
				toastMsg(R.string.text_sendfeedback_error);
				break;
			case SEND_OK:
				toastMsg(R.string.text_sendfeedback_ok);
				// Success is the only case that closes the screen; after an error the typed text
				// stays for another try.
				finish();
				break;
			case SEND_NOINFO:
				toastMsg(R.string.text_sendfeedback_noinfo);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void toastMsg(int resId){
		Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}
}
