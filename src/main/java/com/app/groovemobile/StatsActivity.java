/*
 * Loads usage statistics from a server and shows them as a pie chart with a matching legend list.
 * Picking an option in the spinner calls UpdateInfo, which clears the chart and starts a worker
 * thread that fetches stats records and Android versions, then runs one of four aggregators. Each
 * aggregator groups the records into PiePiece slices, combines small groups into an "others"
 * slice, and posts a runnable on the Handler that sets the chart maximum, adds the slices and
 * dismisses the loading dialog. When the chart reports that drawing is done, the legend adapter is
 * rebuilt from the chart's pieces, and clicking a row selects the matching slice. The grouping
 * thresholds can be replaced by values from a settings file, which is read on its own thread at
 * startup.
 */
package com.app.groovemobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.groovemobile.classes.Android;
import com.app.groovemobile.classes.DeepSettings;
import com.app.groovemobile.classes.PiePiece;
import com.app.groovemobile.classes.Stats;
import com.app.groovemobile.connection.StatsConnection;
import com.app.groovemobile.listeners.OnDrawCompleteListener;
import com.app.groovemobile.utils.UnCategorizedUtils;
import com.app.groovemobile.views.LoadingBlockView;
import com.app.groovemobile.views.PieChart;

import java.util.ArrayList;

public class StatsActivity extends ActionBarActivity {

	/**
	 * Set in onCreate from the theme preference; the loading dialog, legend rows and spinner items
	 * read it later to pick light or dark colors.
	 */
	public static int THEME = R.style.AppBaseTheme;
	private ActionBarHelper mActionBar;
	private Handler h;
	private PieChart pieChart;	
	/**
	 * Server address passed to both connection calls; replaced by the "ip" intent extra when one
	 * is present.
	 */
	private String IP = "203.0.113.10";
	private StatsConnection sc = new StatsConnection();	
	private ArrayList<Stats> stats = new ArrayList<Stats>();	
	private ArrayList<Android> androids = new ArrayList<Android>();			
	private String TAG = "StatsActivity";
	/**
	 * Set to true at the end of onCreate; the spinner listener shows the loading dialog only while
	 * it is true.
	 */
	private boolean isVisible = false;		
	
	//for settings file
	int AndroidStartMin = 10;	
	int DeviceStartMin = 100;	
	int AndroidUserMin = 10;	
	int DeviceUserMin = 50;	
	
	
	//for settings file
	int AndroidStartMax; 
	int DeviceStartMax;
	int AndroidUserMax;
	int DeviceUserMax; 
	
	private ListView listView;
	private StatsAdapter listViewAdapter;
	private LinearLayout mLoadingBody;
	private TextView mLoadingText;
	private LoadingBlockView mLoading;
	Dialog dialog;	
	private int screenWidth = 0;
	private int screenHeight = 0;
	private Spinner spinner;
	StatOptionsAdapter mAdapter;	
	
	/** selects the chart piece of the clicked list item*/	
	private AdapterView.OnItemClickListener listView_Click = new AdapterView.OnItemClickListener() {
		@Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {            
	    	// The row position equals the index in pieChart.pieces, because the legend adapter is
	    	// built over that same list.
	    	pieChart.setSelectedPiece(position, true);
	     }
	 }; 
	 
	/** called when chart completed drawing*/	 
	 private OnDrawCompleteListener pieChart_DrawDone=new OnDrawCompleteListener() {
		@Override
		public void OnDrawDone() {
			// Rebuilt after each draw so the legend lists the chart's current pieces in chart
			// order, each with its own color.
			listViewAdapter = new StatsAdapter(StatsActivity.this, R.layout.list_item, pieChart.pieces);
			listView.setAdapter(listViewAdapter);
		}		 
		
	 };
	 
	/** called when a statistic option is selected */
	 private AdapterView.OnItemSelectedListener spinner_selected = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the spinner position, which UpdateInfo uses as the number of the
				// statistic to compute.
				UpdateInfo(arg2);
				if(isVisible){
					// The dialog is shown after the worker starts, but the worker's dismiss is
					// posted to this same main thread, so it cannot run until this callback has
					// returned and the dialog exists.
					ShowLoadingDialog();
				}
		    	 	
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
			
	 }; 
	 	 
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String mTheme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		// Any stored value with exactly five characters, such as the default "Light", selects the
		// light theme; every other value selects the dark one.
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme : R.style.DarkTheme;		
		mAdapter = new StatOptionsAdapter(this,0,getResources().getStringArray(R.array.array_stats_actoins));
		// The theme has to be set before super.onCreate and setContentView so that the inflated
		// views use it.
		setTheme(THEME);
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.frag_stats);	
		// The cached width is used later by ShowLoadingDialog to size the dialog.
		getScreenSize();
		// A Handler created with no arguments binds to the looper of the current thread, which is
		// the main thread here; the aggregators post their chart updates through it.
		h=new Handler();
		Intent i=getIntent();
					
		if (i.hasExtra("ip")){
			IP = i.getStringExtra("ip");
		}
		// The settings file is read off the main thread. Until it finishes, or when it cannot be
		// read, the minimums keep their field defaults and the maximums stay 0, so a statistic
		// picked early uses those values.
		new Thread(new Runnable() {
			@Override
			public void run() {				
			DeepSettings ds = UnCategorizedUtils.getDeapSettingsXML();							
			if(ds == null)
				return;
			AndroidStartMin = ds.AndroidStartMin;	
			DeviceStartMin = ds.DeviceStartMin;	
			AndroidUserMin = ds.AndroidUserMin;	
			DeviceUserMin = ds.DeviceUserMin;	
			AndroidStartMax = ds.AndroidStartMax; 
			DeviceStartMax = ds.DeviceStartMax;
			AndroidUserMax = ds.AndroidUserMax;
			DeviceUserMax = ds.DeviceUserMax; 
			}
		}).start();
		pieChart = (PieChart) findViewById(R.id.pieStats);	
		listView = (ListView)findViewById(R.id.lvStats);
		spinner = (Spinner)findViewById(R.id.spStatsOptions);
	    listView.setOnItemClickListener(listView_Click);  
		pieChart.setOnDrawCompleteListener(pieChart_DrawDone);
		spinner.setAdapter(mAdapter);
		spinner.setOnItemSelectedListener(spinner_selected);
	    mActionBar = createActionBarHelper();
	    // init has to run before setTitle, because init overwrites the stored title with the
	    // activity's own title.
	    mActionBar.init(); 
	    mActionBar.setTitle(getResources().getString(R.string.statsTitle));
	    isVisible = true; 		
	}
	
	/** A dialog still loading is closed with the screen; a dismiss the worker posts later finds it closed. */
	@Override
	protected void onDestroy() {
		if(dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}
	 
	 /** Get the window size in pixels*/ 
	  private void getScreenSize()
	  {
	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        screenWidth = metrics.widthPixels;
	        screenHeight = metrics.heightPixels;
	  }

	 
	  /** Convert Dp to pixels*/ 
		private int Dip(int value)
		{
		  Resources r = getResources();
		  // For example, 70 dp on a screen with density 2.0 gives 140 px; the cast drops any
		  // fraction.
		  float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
		  return (int) px;
		}
		
		 /** Show progress dialog*/		 
		private void  ShowLoadingDialog() {
			// A statistic picked while another loads replaces the earlier dialog, so that one is
			// closed first; every later dismiss reaches the newest.
			if(dialog != null)
				dialog.dismiss();
			dialog = new Dialog(this);
			// Window features have to be requested before setContentView, or Android rejects the
			// request.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progress_dialog_holo);
			// The transparent window lets only the body's own background, set below, show.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        mLoadingBody = (LinearLayout) dialog.findViewById(R.id.body);
	        mLoadingText = (TextView) dialog.findViewById(R.id.message);							        
	        mLoading =  (LoadingBlockView) dialog.findViewById(R.id.progress2);
	        mLoadingText.setText(getResources().getString(R.string.statsLoading));
			mLoading.setMode(LoadingBlockView.Mode.CONTINUES);
			mLoadingBody.setBackgroundResource((THEME == R.style.AppBaseTheme) ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
			dialog.show();			
			Window window = dialog.getWindow();
			// The size is set after show(). The width is the screen width less 45 px and the
			// height is 70 dp, so on a screen 1080 px wide the dialog is 1035 px wide.
			window.setLayout(screenWidth - 45, Dip(70));
		}
		
		
		private void UpdateInfo(final int action){
			// The chart is cleared before the fetch, so the posted runnable adds the new slices to
			// an empty chart.
			pieChart.clearPieces();		
	    	new Thread(new Runnable() {
				public void run() {
					// Both requests block only this worker thread; stats can come back null, and
					// the branch below handles that.
					stats = sc.getStats(0,IP);					
					androids = sc.getAndroid(0,IP);
					// The action is the spinner position and follows the order of the options
					// array: 0 users per version, 1 launches per version, 2 users per device, 3
					// launches per device. With no stats every action goes to getUsersPerAndroid,
					// which then only closes the dialog.
					if(action == 0 || stats == null){
						getUsersPerAndroid();
					}else if(action == 1){
						getStartupPerAndroid();
					}else if(action == 2){
						getUsersPerDevice();
					}else if(action == 3){
						getStartupsPerDevice();
					}					
				}
			}).start();
		}
		

    
	 /** Show users per android version*/
		 private void getUsersPerAndroid(){			
			if(stats != null){	
				int total = 0;
				final ArrayList<PiePiece> all = new ArrayList<PiePiece>();			
				// Counts records per Android version by matching android_id to the version id, one
				// record per user. A version with at most AndroidUserMin records (10 by default)
				// goes into the single others piece: versions with 4 and 7 records form one others
				// piece of 11, while a version with 25 gets its own piece.
				for(Android a:androids){
					ArrayList<Stats> A_stats = new ArrayList<Stats>();
					for(Stats st:stats){
						if(st.android_id == a.id){
							A_stats.add(st);
						}
					}
					if(A_stats.size() <= AndroidUserMin){
						int index = -1;
						String Text = getResources().getString(R.string.statsOthers);
						// Looks for an existing others piece and appends one only if none exists
						// yet, so the list holds at most one others piece.
						for(PiePiece pie:all){
							if(Text.equals(pie.Text)){
								index = all.indexOf(pie);
							}
						}
						if(index > -1){
						all.get(index).value += A_stats.size();	
						}else{
						final PiePiece p = new PiePiece();
						p.value = A_stats.size();
						p.Text = getResources().getString(R.string.statsOthers);
						all.add(p);
						}	
					}else{
					final PiePiece p = new PiePiece();
					p.value = A_stats.size();
					p.Text = a.name;
					all.add(p);	
					}		
					total += A_stats.size();			
				}
				
					// Chart changes run on the main thread. setMax receives the running sum after
					// each piece, and its flag is false only while the chart holds no pieces;
					// pieces of 11 and 25 give setMax(11, false) and then setMax(36, true).
					h.post(new Runnable() {
					public void run() {		
						int total=0;
						for(PiePiece pie:all){
						total += pie.value;
						if(pieChart.pieces.size() > 0){
						pieChart.setMax(total,true);
						}else{
						pieChart.setMax(total,false);	
						}						
						pieChart.addPiece(pie);
						}						
						dialog.dismiss();
					}
				});	
									
			}else{
				h.post(new Runnable() {
					public void run() {					
						dialog.dismiss();
					}
				});	
			}
			
		}
		 
		/** Show launches per android version*/
		 public void getStartupPerAndroid(){
				int total = 0;
				final ArrayList<PiePiece> all = new ArrayList<PiePiece>();			
				for(Android a:androids){
					ArrayList<Stats> A_stats = new ArrayList<Stats>();
					for(Stats st:stats){
						if(st.android_id == a.id){
							A_stats.add(st);
						}
					}
					// Sums the launches over this version's records. A total at or below
					// AndroidStartMin goes into others, and a total above it gets its own piece:
					// with the default of 10, totals of 10 and 3 merge into an others piece of 13,
					// while a total of 11 stands alone.
					int startUPs = 0;					
					for(Stats st:A_stats){startUPs += st.startups;}
					if(startUPs > AndroidStartMin){
				    final PiePiece p = new PiePiece();					
					for(Stats st:A_stats){p.value += st.startups;}
					p.Text = a.name;
					all.add(p);
					}else{
						int index = -1;
						String Text = getResources().getString(R.string.statsOthers);
						for(PiePiece pie:all){
							if(Text.equals(pie.Text)){index = all.indexOf(pie);}					
						}
						if(index > -1){
						for(Stats st:A_stats){all.get(index).value += st.startups;}
						}else{
						final PiePiece p = new PiePiece();
						for(Stats st:A_stats){p.value += st.startups;}
						p.Text = getResources().getString(R.string.statsOthers);
						all.add(p);
						}
					}
					for(Stats st:A_stats){total += st.startups;}			
				}
				h.post(new Runnable() {				
				public void run() {		
					int total=0;
					for(PiePiece pie:all){
					total += pie.value;
					if(pieChart.pieces.size() > 0){
					pieChart.setMax(total,true);
					}else{
					pieChart.setMax(total,false);	
					}						
					pieChart.addPiece(pie);
					}
					dialog.dismiss();
				}
			});		
			}

		 
		 
	/** Show users per device model*/
	 private void getUsersPerDevice(){
			final ArrayList<PiePiece> all = new ArrayList<PiePiece>();
			int total = 0;
			// Groups records by device name without regard to case, counting one per record and
			// keeping the spelling of the first record seen; "Nexus 5", "nexus 5" and "Pixel" give
			// Nexus 5 = 2 and Pixel = 1.
			for(Stats s:stats){
				PiePiece NewP;
				 if(all.size() > 0){ 
					 int index = -1;
					 // The scan does not stop at a match, but only one piece per name can exist,
					 // because a new piece is added only when no name matches.
					 for(PiePiece p:all){if(p.Text.toLowerCase().equals(s.device.toLowerCase())){index = all.indexOf(p);} }
					 if(index >-1){
						 all.get(index).value += 1;
						 total+=1; 
					 }else{
						 NewP = new PiePiece();	
						 NewP.value= 1;
						 NewP.Text = s.device;
						 all.add(NewP);
						 total+=1;
					 }
																 
				 }else{
					 NewP = new PiePiece();	
					 NewP.value= 1;
					 NewP.Text = s.device;
					 all.add(NewP);
					 total+=1;
				 }			 
		 }
		 // Devices with counts below DeviceUserMin (50 by default) are summed into a new others
		 // piece appended at the end; the small pieces themselves also stay in the list.
		 PiePiece NewP = new PiePiece();	
		 for(PiePiece pie:all){
			 if(pie.value < DeviceUserMin){
				 NewP.value += pie.value;
			 }
		 }
		 NewP.Text = getResources().getString(R.string.statsOthers);
		 all.add(NewP);
		 h.post(new Runnable() {
		public void run() {	
			int total=0;
			for(PiePiece pie:all){
			
				// Only pieces above DeviceUserMin are drawn, and the others piece is tested the
				// same way: with counts of 80, 30 and 25, others is 55, so the chart shows 80 and
				// 55.
				if(pie.value > DeviceUserMin){
					total+=pie.value;
					if(pieChart.pieces.size() > 0){
						pieChart.setMax(total,true);
					}else{
						pieChart.setMax(total,false);	
					}						
						pieChart.addPiece(pie);
				}
			}
			dialog.dismiss();   	
		}
	});
	}
	 
	/** Show launches per device model*/
	private void getStartupsPerDevice(){		
		// Uses the same case-insensitive grouping by device as the users-per-device view, but each
		// record adds its launch count instead of 1.
		final ArrayList<PiePiece> all = new ArrayList<PiePiece>();
		int total = 0;
		for(Stats s:stats){
			PiePiece NewP;
			 if(all.size() > 0){
				 int index = -1;
				 for(PiePiece p:all){if(p.Text.toLowerCase().equals(s.device.toLowerCase())){index = all.indexOf(p);} }
				 if(index >-1){
					 all.get(index).value += s.startups;
					 total+=s.startups; 
				 }else{
					 NewP = new PiePiece();	
					 NewP.value= s.startups;
					 NewP.Text = s.device;
					 all.add(NewP);
					 total+=s.startups;
				 }
																 
			 }else{
				 NewP = new PiePiece();	
				 NewP.value= s.startups;
				 NewP.Text = s.device;
				 all.add(NewP);
				 total+=s.startups;
			 }			 
	 }
		pieChart.setMax(total+1,false);
		PiePiece NewP = new PiePiece();	
		 for(PiePiece pie:all){
			 // Devices with fewer than DeviceStartMin launches (100 by default) feed the others
			 // piece, and only pieces above it are drawn: launches of 150, 60 and 70 give others
			 // 130, so the chart shows 150 and 130.
			 if(pie.value < DeviceStartMin){
				 NewP.value += pie.value;
			 }
		 }
		 NewP.Text = getResources().getString(R.string.statsOthers);
		 all.add(NewP);
		 h.post(new Runnable() {
			public void run() {	
				int total=0;
				for(PiePiece pie:all){
				
					if(pie.value > DeviceStartMin){
						total+=pie.value;
						if(pieChart.pieces.size() > 0){
							pieChart.setMax(total,true);
						}else{
							pieChart.setMax(total,false);	
						}						
							pieChart.addPiece(pie);
					}
				}
				dialog.dismiss();   	
			}
		});
	 
		
	}	
	
	
	private ActionBarHelper createActionBarHelper() {
		    return new ActionBarHelper();
		}
	
	/**
	 * Wraps the support action bar. setTitle updates both the visible title and mTitle, and
	 * onDrawerClosed restores mTitle.
	 */
	private class ActionBarHelper {
	    private final ActionBar mActionBar;
	    private CharSequence mDrawerTitle;
	    private CharSequence mTitle;

		public ActionBarHelper() {
			mActionBar = getSupportActionBar();
		}

		public void init() {
			// Shows the up arrow on the home button.
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mTitle = mDrawerTitle = getTitle();
		}

		/**
		 * When the drawer is closed we restore the action bar state reflecting
		 * the specific contents in view.
		 */
		public void onDrawerClosed() {
			Log.e("TAG", "Closed");
			mActionBar.setTitle(mTitle);
		}

		/** When the drawer is open we set the action bar to a generic title. */
		public void onDrawerOpened() {
			Log.e("TAG", "Opened");
			mActionBar.setTitle(mDrawerTitle);
		}

		public void setTitle(CharSequence title) {
			mTitle = title;
			mActionBar.setTitle(title);
		}
	}
	   

	 
	 
	 
	 /**
	  * Legend rows for the chart's pieces. It keeps the list it is given, not a copy, so the count
	  * and rows come from whatever that list holds.
	  */
	 private class StatsAdapter extends BaseAdapter{	 
		    	private ArrayList<PiePiece> pies;	    	
		  		private LayoutInflater inflator=null;
		  		
		  		public StatsAdapter(Context context, int resource, ArrayList<PiePiece> pieces){	  		   			  		   			  			
		  			pies = pieces;
		  			inflator=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	  			
		  	}
		    	
		  	
		  	@Override
			public View getView(int position, View convertView, ViewGroup parent) {
		  	ViewHolder holder;
		  	// Each row is inflated once and then reused; the ViewHolder stored in the tag saves
		  	// the view lookups on reuse.
		  	if(convertView == null){		  		   		
		  		convertView =inflator.inflate(R.layout.stats_item, null);	  		
				TextView TitleText = (TextView)convertView.findViewById(R.id.tvTitle);
				LinearLayout cached = (LinearLayout)convertView.findViewById(R.id.lvCached);
				holder = new ViewHolder();
				holder.title = TitleText;	
				holder.cached = cached;
				convertView.setTag(holder);									    		
		    	}else{
		    		holder=(ViewHolder)convertView.getTag();
		 }
		   try { 	             		  
				    PiePiece piece =   pies.get(position);
				    // A row reads as name and value, so a piece named "X" with value 25 shows "X -
				    // 25"; the cached layout shows the piece's color as a swatch.
				    holder.title.setText(piece.Text + " - " + piece.value);
				    holder.title.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black): getResources().getColor(R.color.gray));
				    holder.cached.setBackgroundColor(piece.color);
						   	
		   	}catch(Exception ex){
		   		
		   	}		   	
		  	return convertView;
	      }      	

		@Override
			public int getCount() {			
				return pies.size();
		}
		
			@Override
			public Object getItem(int position) {
				return pies.get(position);
		}
		
		@Override
			public long getItemId(int position) {
				return position;
		}				
		
		class ViewHolder{
			public TextView title;
			private LinearLayout cached;
		}
     }
	 
	 
	 
	 
/**
 * Inner adapter for the statistic names. Each option's position is the action number that
 * UpdateInfo receives, and getLayoutInflater and getResources here are the activity's methods.
 */
class StatOptionsAdapter extends ArrayAdapter<String>{
		 
    private LayoutInflater inflator=null;
    private String[] options;
	 
	 public StatOptionsAdapter(Context context, int resource, String[] options){
	   	super(context, resource, options);
	   	this.options = options;
	 }


	public View getCustomViewDrop(int position, View convertView, ViewGroup parent){ 		
		ViewHolder holder;
		if(convertView == null){		  		   		
			convertView =getLayoutInflater().inflate(R.layout.custom_spinner_item, null);
			TextView TitleText = (TextView)convertView.findViewById(R.id.tvText);
			LinearLayout llSpinnerItem = (LinearLayout)convertView.findViewById(R.id.llSpinnerItem);
			holder = new ViewHolder();
			holder.title = TitleText;	
			holder.background = llSpinnerItem;
			convertView.setTag(holder);									    		
	    }else{
	    		holder=(ViewHolder)convertView.getTag();
	    } 
     String option = options[position];
     holder.title.setText(option);          
     // Dropdown rows get a solid background that depends on the theme, while the closed spinner
     // view from getCustomViewSelected stays transparent.
     holder.background.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark) );  	 
		return convertView;
 }
	

	public View getCustomViewSelected(int position, View convertView, ViewGroup parent){ 		
		ViewHolder holder;
		if(convertView == null){		  		   		
			convertView =getLayoutInflater().inflate(R.layout.custom_spinner_item, null);
			TextView TitleText = (TextView)convertView.findViewById(R.id.tvText);
			LinearLayout llSpinnerItem = (LinearLayout)convertView.findViewById(R.id.llSpinnerItem);
			holder = new ViewHolder();
			holder.title = TitleText;	
			holder.background = llSpinnerItem;
			convertView.setTag(holder);									    		
	    }else{
	    		holder=(ViewHolder)convertView.getTag();
	   } 
     String option = options[position];
     holder.title.setText(option);          
     holder.background.setBackgroundColor(Color.TRANSPARENT);  	 
		return convertView;
}
		



@Override
public View getDropDownView(int position, View convertView, ViewGroup parent) {
	return getCustomViewDrop(position, convertView, parent);
}
	
	
@Override
   public View getView(int position, View convertView, ViewGroup parent) {
	return getCustomViewSelected(position, convertView, parent);
   }

   private class ViewHolder {
        public TextView title;
        public LinearLayout background;
    }
}

}
