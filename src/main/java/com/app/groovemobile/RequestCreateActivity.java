package com.app.groovemobile;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.groovemobile.Enum.RequestEnum;
import com.app.groovemobile.connection.RequestConnection;
import com.app.groovemobile.views.LoadingBlockView;

import java.util.ArrayList;

public class RequestCreateActivity extends ActionBarActivity {
	
	public static int THEME = R.style.AppBaseTheme;
	private String TAG = "RequestCreateActivity";
	private String IP = "203.0.113.10";
	
	Button btnCancel;
	Button btnCreate;
	
	EditText etTitle;
	EditText etDescript;
	
	Spinner spType;
	
	RequestConnection rc = new RequestConnection();
	
	Dialog dialog;
	private LinearLayout mLoadingBody;
	private TextView mLoadingText;
	private LoadingBlockView mLoading;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	String AndroidVersion;
	String PhoneModel;
	
	
	String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String mTheme = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString(
				getString(R.string.pref_theme_key), "Light");
		// Same rule as the browser: a five-character preference such as "Light" picks the light
		// theme; any other length picks the dark one.
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme
				: R.style.DarkTheme;
		
		//SET THEME
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.frag_request_create);
		
		getScreenSize();
		
		Intent i = getIntent();
		// A missing extra only shows a toast. The activity stays open with the default IP or a
		// null id.
		if(i.hasExtra("ip"))
		{
			IP = i.getExtras().getString("ip");
		}
		else
		{
			Toast toast = Toast.makeText(this, getResources().getString(R.string.requestWentWrong), Toast.LENGTH_LONG);
			toast.show();
		}
		if(i.hasExtra("id"))
		{
			id = i.getExtras().getString("id");
		}
		else
		{
			Toast toast = Toast.makeText(this, getResources().getString(R.string.requestWentWrong), Toast.LENGTH_LONG);
			toast.show();
		}
		// String.valueOf keeps a missing id from throwing and logs it as "null".
		Log.e(TAG, String.valueOf(id));
		
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCreate = (Button)findViewById(R.id.btnCreate);
		
		btnCreate.setOnClickListener(btnCreate_Click);
		btnCancel.setOnClickListener(btnCancle_Click);
		
		etTitle = (EditText)findViewById(R.id.etTitle);
		etDescript = (EditText)findViewById(R.id.etDescript);
		
		etTitle.setTextColor((THEME == R.style.AppBaseTheme)?getResources().getColor(R.color.Black): getResources().getColor(R.color.white));
		etDescript.setTextColor((THEME == R.style.AppBaseTheme)?getResources().getColor(R.color.Black): getResources().getColor(R.color.white));
		
		spType = (Spinner)findViewById(R.id.spType);
		spType.setPopupBackgroundResource(
				(THEME == R.style.AppBaseTheme) ? R.color.abs__background_holo_light : R.color.abs__bright_foreground_disabled_holo_dark);
		
		PhoneModel = Build.MANUFACTURER + " "+ Build.MODEL;
		AndroidVersion = Build.VERSION.RELEASE;
	}
	
	private View.OnClickListener btnCreate_Click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Field text is read on the worker thread and checked there. The dialog and toasts are
			// posted back to the UI thread.
			new Thread(new Runnable(){
				@Override
				public void run() {
					final String Title = etTitle.getText().toString();
					final String Description = etDescript.getText().toString();
					
					// Each field needs at least one character; whitespace counts.
					if(Title.length() >= 1 && Description.length() >= 1)
					{
						// Posted before the network call. HideProgressDialog posts later from this
						// same thread, so the show always runs before the hide.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								ShowLoadingDialog();
							}
						});
						ArrayList<String> result = rc.createNewRequest(IP, Title, Description, id,
								(spType.getSelectedItemPosition() + 1), PhoneModel, AndroidVersion);
						if(result != null)
						{
							// result.get(0) holds the status and result.get(1) the message
							// returned to the caller or shown in the toast.
							if(result.get(0).contains("success"))
							{
								HideProgressDialog();
								Intent returnIntent = new Intent();
						       	returnIntent.putExtra("result",result.get(1));
						        // The result is set before finish so the browser receives
						        // RESULT_OK and refreshes its list.
						        setResult(RequestEnum.RESULT_OK,returnIntent);
						        finish();
							}
							else if(result.get(0).contains("error"))
							{
								HideProgressDialog();
								ShowToast("Error: " + result.get(1));
							}
						}
						else
						{
							HideProgressDialog();
							ShowToast(getResources().getString(R.string.requestWentWrong));
						}
					}
					else
					{
						ShowToast(getResources().getString(R.string.requestEmptyField));
					}
					
					
				}
			}).start();
		}
	};

	private View.OnClickListener btnCancle_Click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent returnIntent = new Intent();
	       	returnIntent.putExtra("result","cancel");
	        // The browser refreshes only on RESULT_OK, so cancelling leaves its list untouched.
	        setResult(RequestEnum.RESULT_CANCEL,returnIntent);
	        finish();
		}
		
	};
	
	private void getScreenSize()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay() .getMetrics(metrics);  
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
	
	private int Dip(int value)
	{
		Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                r.getDisplayMetrics());
        return (int)px;
	}
	
	private void ShowLoadingDialog()
	{
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_dialog_holo);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		mLoadingBody = (LinearLayout)dialog.findViewById(R.id.body);
		mLoadingText = 	(TextView)dialog.findViewById(R.id.message);;
		mLoading = (LoadingBlockView)dialog.findViewById(R.id.progress2);
		
		mLoadingText.setText(getResources().getString(R.string.requestContactingServer));
		mLoading.setMode(LoadingBlockView.Mode.CONTINUES);
		
		mLoadingBody.setBackgroundResource((THEME == R.style.AppBaseTheme) ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		
		dialog.show();
		Window window = dialog.getWindow();
		// Width is the screen width less 75 px; height is 70 dp converted by Dip.
		window.setLayout(screenWidth - 75, Dip(70));
	}
	
	private void HideProgressDialog()
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(dialog != null)
				{
					dialog.dismiss();
				}
			}
		});
	}
	
	private void ShowToast(final String Text)
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast toast = Toast.makeText(RequestCreateActivity.this, Text, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
}
