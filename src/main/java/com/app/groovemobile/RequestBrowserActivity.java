package com.app.groovemobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.groovemobile.Enum.RequestEnum;
import com.app.groovemobile.classes.BasicRequestItem;
import com.app.groovemobile.classes.DeepSettings;
import com.app.groovemobile.connection.RequestConnection;
import com.app.groovemobile.utils.UnCategorizedUtils;
import com.app.groovemobile.views.LoadingBlockView;

import java.text.DateFormat;
import java.util.ArrayList;

public class RequestBrowserActivity extends ActionBarActivity {

	public static int LOG_IN_USER = 0;
	public static int LOG_IN_GUEST = -1;
	/**
	 * Shared by every instance; onCreate overwrites it from the theme preference before any view
	 * is built.
	 */
	public static int THEME = R.style.AppBaseTheme;
	private String TAG = "RequestBrowserActivity";
	private String IP = "203.0.113.10";
	
	private ListView lvRequests;
	Dialog dialog;
	private LinearLayout mLoadingBody;
	private TextView mLoadingText;
	private LoadingBlockView mLoading;
	
	RequestConnection rc = new RequestConnection();
	
	ArrayList<BasicRequestItem> requestItems;
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	private RequestsAdapter adapter;
	
	private int UserIndex = 0;
	private boolean LoggedIn = true;
	String id;
	AnimationDrawable ab = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String mTheme = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString(
				getString(R.string.pref_theme_key), "Light");
		// "Light" has length 5, so the default and any other five-character value select
		// AppBaseTheme. Every other length selects DarkTheme.
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme
				: R.style.DarkTheme;
				
		//SET THEME
		setTheme(THEME);
				
		// setTheme must come before super.onCreate and setContentView, or the layout is inflated
		// with the manifest theme.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.frag_request_browser);
		
		getScreenSize();
		
		lvRequests = (ListView)findViewById(R.id.lvRequests);
		lvRequests.setOnItemClickListener(lvRequest_ItemClick);
		
		// The network fetch runs off the UI thread. Adapter and dialog changes are posted back
		// with runOnUiThread because views may only be touched on the UI thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				DeepSettings ds = UnCategorizedUtils.getDeapSettingsXML();
				if(ds != null)
				{
					// Settings can replace the default server address. Later refreshes and child
					// activities reuse whatever IP holds at that moment.
					IP = ds.IP;
				}
				
				requestItems = rc.getRequestList(0, null, null, null, IP);
				if(requestItems != null)
	       		{
					adapter = new RequestsAdapter(RequestBrowserActivity.this, 0, requestItems);
		       		
		       		// This runnable is queued from a worker thread, so it cannot run before
		       		// onCreate returns. By then ShowLoadingDialog below has assigned dialog.
		       		runOnUiThread(new Runnable(){
		       			@Override
		       			public void run() {
		       				lvRequests.setAdapter(adapter);
		       				if(dialog != null)
		       				{
		       					dialog.dismiss();
		       				}
		       			}
		       		});
	       		}
				else
				{
					runOnUiThread(new Runnable(){
		       			@Override
		       			public void run() {
	       				ShowToast(getResources().getString(R.string.requestErrorNonFound));
	       				if(dialog != null)
	       				{
	       					dialog.dismiss();
	       				}
		       			}
		       		});
				}
			}
		}).start();
		
		
		
		Intent i = getIntent();
		// The worker thread does not read these extras, so reading them after starting it is safe.
		if(i.hasExtra("id"))
		{
			id = i.getExtras().getString("id");
		}
		if(i.hasExtra("UIndex"))
		{
			UserIndex = i.getExtras().getInt("UIndex");
		}
		if(i.hasExtra("login_id"))
		{
			LOG_IN_USER = i.getExtras().getInt("login_id");
		}
		
		
		// Shown last so its width uses the screen size read above.
		ShowLoadingDialog();
	}
	
	private void getScreenSize()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay() .getMetrics(metrics);  
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
	
	/**
	 * Converts dp to pixels, truncating the fraction: at density 1.5, 70 gives 105; at 0.75, 70
	 * gives 52.
	 */
	private int Dip(int value)
	{
		Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                r.getDisplayMetrics());
        return (int)px;
	}
	
	/**
	 * Each call builds a new dialog and replaces the dialog field. Only the newest one can be
	 * dismissed through that field.
	 */
	private void ShowLoadingDialog()
	{
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_dialog_holo);
		// The window is transparent, so only the body's own background drawable shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		mLoadingBody = (LinearLayout)dialog.findViewById(R.id.body);
		mLoadingText = 	(TextView)dialog.findViewById(R.id.message);;
		mLoading = (LoadingBlockView)dialog.findViewById(R.id.progress2);
		
		mLoadingText.setText(getResources().getString(R.string.statsLoading));
		mLoading.setMode(LoadingBlockView.Mode.CONTINUES);
		
		mLoadingBody.setBackgroundResource((THEME == R.style.AppBaseTheme) ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		
		dialog.show();
		Window window = dialog.getWindow();
		// Width is the screen width less 45 px (1080 px gives 1035 px). Height is 70 dp (140 px at
		// density 2.0).
		window.setLayout(screenWidth - 45, Dip(70));
	}
	
	private void UpdateRequestsList()
	{
		// The dialog is shown before the thread starts, so the dismiss posted by the thread
		// targets this dialog.
		ShowLoadingDialog();
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Reuses the current IP; settings are not read again here.
				requestItems = rc.getRequestList(0, null, null, null, IP);
				if(requestItems != null)
	       		{
					 adapter = new RequestsAdapter(RequestBrowserActivity.this, 0, requestItems);
		    
		       		
		       		runOnUiThread(new Runnable(){
		       			@Override
		       			public void run() {
		       				lvRequests.setAdapter(adapter);
		       				if(dialog != null)
		       				{
		       					dialog.dismiss();
		       				}
		       			}
		       		});
	       		}
				else
				{
					runOnUiThread(new Runnable(){
		       			@Override
		       			public void run() {
	       				ShowToast(getResources().getString(R.string.requestErrorNonFound));
	       				if(dialog != null)
	       				{
	       					dialog.dismiss();
	       				}
		       			}
		       		});
				}
			}
		}).start();
	}
	
	private void ShowToast(final String Text)
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast toast = Toast.makeText(RequestBrowserActivity.this, Text, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items have no ids. onOptionsItemSelected tells them apart by these title strings, so the
		// titles must stay identical in both places.
		MenuItem item1 = menu.add("New").setIcon(
				(THEME == R.style.AppBaseTheme) ? R.drawable.ic_action_new_light: R.drawable.ic_action_new_dark);
		MenuItemCompat.setShowAsAction(item1, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		MenuItem item2 = menu.add("Refresh").setIcon(
				(THEME == R.style.AppBaseTheme) ? R.drawable.ic_action_refresh_light: R.drawable.ic_action_refresh_dark);
		MenuItemCompat.setShowAsAction(item2, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		MenuItem item3 = menu.add("About").setIcon(
				(THEME == R.style.AppBaseTheme) ? R.drawable.ic_action_about_light: R.drawable.ic_action_about_dark);
		MenuItemCompat.setShowAsAction(item3, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getTitle() == "New")
		{
			Intent i = new Intent(this, RequestCreateActivity.class);
			i.putExtra("ip", IP);
			i.putExtra("id", id);
			// Request code 1 is shared with the viewer activity, so either child returning
			// RESULT_OK triggers a refresh.
			startActivityForResult(i, 1);
		}
		else if(item.getTitle() == "Refresh")
		{
			UpdateRequestsList();
		}
		else if(item.getTitle() == "About")
		{
			OpenInfoDialog();
		}
		return true;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // check which request we're responding to
       if (requestCode == 1) {
    	  Log.e(TAG, "Activity closed");
          // make sure the request was successful
          if (resultCode == RequestEnum.RESULT_OK) {
       		UpdateRequestsList();
          }
       }
    }
	
	private AdapterView.OnItemClickListener lvRequest_ItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			Intent i = new Intent(RequestBrowserActivity.this, RequestViwerActivity.class);
			i.putExtra("ip", IP);
			i.putExtra("user_id", id);
			// The request is read from the row the list shows, so a refresh that failed or has
			// not been shown yet does not change which request the tap opens.
			i.putExtra("post_id", ((BasicRequestItem) arg0.getItemAtPosition(index)).Id);
			i.putExtra("UIndex", LOG_IN_USER);
			startActivityForResult(i, 1);
		}
	};
	
	private void OpenInfoDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.requestBroswerInfo))
		       .setCancelable(true)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Rows are recycled through the ViewHolder stored as the view tag, so findViewById runs only
	 * when a new row is inflated.
	 */
	private class RequestsAdapter extends BaseAdapter {
		 
	    private ArrayList<BasicRequestItem> reqList;
		private LayoutInflater inflator = null;
	 
	    public RequestsAdapter(Context context, int resource, ArrayList<BasicRequestItem> reqList) {
	        this.reqList = reqList;
	        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	if(convertView == null)
	    	{
	    		convertView = inflator.inflate(R.layout.request_item, null);
	    		
	    		holder = new ViewHolder();
	    		holder.tvType = (TextView)convertView.findViewById(R.id.tvType);
	    		holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
	    		holder.tvCommentCount = (TextView)convertView.findViewById(R.id.tvCommentCount);
	    		holder.tvPosted = (TextView)convertView.findViewById(R.id.tvPosted);
	    		holder.tvLikes = (TextView)convertView.findViewById(R.id.tvLikes);
	    		holder.tvDislikes = (TextView)convertView.findViewById(R.id.tvDislikes);
	    		
	    		convertView.setTag(holder);
	    	}
	    	else
	    	{
	    		holder = (ViewHolder) convertView.getTag();
	    	}
	    	BasicRequestItem req = this.reqList.get(position);
	    	// Only types 1 and 2 set a label. Any other type keeps whatever text the recycled row
	    	// last showed.
	    	if(req.type == 1)
	    	{
	    		holder.tvType.setText("A");
	    		
	    	}
	    	else if(req.type == 2)
	    	{
	    		holder.tvType.setText("C");
	    		
	    	}
	    	
	    	holder.tvTitle.setText(req.Title);
	    	holder.tvCommentCount.setText((req.CommentCount)+"");
	    	// Formatted in the device's default locale and time zone; the suffix is appended as
	    	// fixed text with no zone conversion.
	    	holder.tvPosted.setText(DateFormat.getDateTimeInstance().format(req.Posted) + " CET");
	    	holder.tvLikes.setText((req.UpVotes)+"");
	    	holder.tvDislikes.setText((req.DownVotes)+"");
	    	
	    	return convertView;
	    
	    }
	 
	    @Override
	    public int getCount() {
	        return this.reqList.size();
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        return this.reqList.get(position);
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        // The position doubles as the id, so ids are only stable while the list is unchanged.
	        return position;
	    }
	    
	    
	    
	    class ViewHolder {
		    		public TextView tvType;
		    		public TextView tvTitle;
		    		public TextView tvCommentCount;
		    		public TextView tvPosted;
		    		public TextView tvLikes;
		    		public TextView tvDislikes;
	    }
	}
}
