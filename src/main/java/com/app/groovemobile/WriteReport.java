/*
 * Builds a report from a typed title and message and sends it, together with the device maker and
 * model, the Android release, the app's version name and today's date, to a server through
 * ReportConnection. The device details and date are filled into read-only fields in onCreate. On
 * submit, a progress dialog is shown and a worker thread sends the report. The worker then posts
 * the dialog's dismissal to the UI thread and finishes the activity with result code 1. The server
 * address and the id come from optional intent extras.
 */
package com.app.groovemobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.groovemobile.connection.ReportConnection;

import java.util.Calendar;

public class WriteReport extends Activity{
	
	public static int THEME = R.style.AppBaseTheme;    
    TextView mDevice;
    TextView mA_version;
    TextView mGm_Version;
    TextView mDate;
    EditText mTitle;
    EditText mMessage;
    Button mSubmit;
    String id;
    ProgressDialog dialog;

    String PhoneModel;
    String AndroidVersion;
    String versionName;
    
    String TAG = "WriteReport";
    ReportConnection rc;
    String IP = "203.0.113.10";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	String mTheme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		// A stored value of exactly five characters, such as the default "Light", selects the
		// light theme; any other value selects the dark one.
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme : R.style.DarkTheme;		
        setTheme(THEME);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.report_write_layout);
        
        mMessage =(EditText) findViewById(R.id.tb_wrtie_message);
        mTitle =(EditText) findViewById(R.id.tb_write_title);
        mDevice =(TextView) findViewById(R.id.tv_write_device);
        mA_version =(TextView) findViewById(R.id.tv_write_a_version);
        mGm_Version =(TextView) findViewById(R.id.tv_write_gm_version);
        mDate =(TextView) findViewById(R.id.tv_write_date);
        mSubmit = (Button) findViewById(R.id.btn_write_submit);
        mSubmit.setOnClickListener(Submit);
        rc = new ReportConnection();
        
        Intent i=getIntent();
        if (i.hasExtra("ip")){
			IP = i.getStringExtra("ip");
		}
        if (i.hasExtra("id")){
			// id stays null when the extra is missing and is passed on unchanged.
			id = i.getExtras().getString("id");   
		}
        try {
        	
  	      // If the package lookup fails, versionName stays null, the version field shows empty,
  	      // and null is sent.
  	      versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
  	    } catch (PackageManager.NameNotFoundException e) {
  	      e.printStackTrace();
  	    }
        PhoneModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        AndroidVersion = android.os.Build.VERSION.RELEASE;
        
        
        mGm_Version.setText(versionName);
        mA_version.setText(AndroidVersion);
        mDevice.setText(PhoneModel);
        
        Calendar c = Calendar.getInstance(); 	 	
     	int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1; no field is zero-padded, so month index 2
        // prints as 3.
        int month = c.get(Calendar.MONTH) + 1;
     	int day = c.get(Calendar.DAY_OF_MONTH);
     	mDate.setText(year + "-" + month + "-" + day);
    }
    
   
    
    
    
    private View.OnClickListener Submit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			  dialog = ProgressDialog.show(WriteReport.this, "",
		                getResources().getString(R.string.requestContactingServer), true);
		        if(mMessage.getText().toString() != null && mTitle.getText().toString() != null){		        	  		             		               		                
		        	    new Thread(new Runnable()
		        	        {
		        	            public void run()
		        	            {
		        	            	// When the title or the message is empty, the request is
		        	            	// skipped, but the dialog still closes and the activity still
		        	            	// finishes.
		        	            	if (!mTitle.getText().toString().isEmpty() && !mMessage.getText().toString().isEmpty()){
		        	            		// The fifth argument is always the literal "Unknown", and
		        	            		// the date sent is the text shown in mDate.
		        	            		rc.set_report(mTitle.getText().toString(), PhoneModel, AndroidVersion, versionName,
		                            			"Unknown", mMessage.getText().toString(), mDate.getText().toString(),id,IP);
		                          
		        	            	}
		        	              
		                            runOnUiThread(new Runnable()
		                            {
		                                public void run()
		                                {
		                                    if(dialog != null){dialog.dismiss();}
		                                }
		                            });
		                            // The caller receives result code 1 with an empty intent
		                            // whether or not a report was sent.
		                            Intent in = new Intent();
		                            setResult(1,in);                  
		                            finish();
		        	            }
		        	        }).start();	                                                                                    	               
		          }
			
		}
	};
}
