/*
 * Shows one request loaded from a server, with its title, description, post time, the current
 * user's vote and its comments, and lets the user vote on the request or on single comments and
 * post new comments. onCreate reads the server address and ids from the launching intent and
 * starts a worker thread. That thread loads the request and then, if the request has comments,
 * loads the comment list, passing view updates back through runOnUiThread. Fields such as
 * thisRequest, comments and adapter are written on worker threads and read by the click handlers.
 * A successful post or vote sets hasChanged, which makes the back key hand RequestEnum.RESULT_OK
 * to the caller.
 */
package com.app.groovemobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.groovemobile.Enum.RequestEnum;
import com.app.groovemobile.classes.BasicRequestItem;
import com.app.groovemobile.classes.RequestComment;
import com.app.groovemobile.classes.RequestVote;
import com.app.groovemobile.connection.RequestConnection;
import com.app.groovemobile.utils.UnCategorizedUtils;
import com.app.groovemobile.views.LoadingBlockView;

import java.text.DateFormat;
import java.util.ArrayList;

public class RequestViwerActivity extends ActionBarActivity {

	private String TAG = "RequestViwerActivity";
	/**
	 * Default server address, replaced in onCreate by the "ip" extra; every RequestConnection call
	 * in this class receives it.
	 */
	private String IP  = "203.0.113.10";

	/**
	 * Filled by getScreenSize; both dialogs are sized to screenWidth - 75 pixels wide.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	/**
	 * Comes from the "UIndex" extra. Any value above -1, including the default 0, makes the
	 * request lookup send User_id; otherwise null is sent.
	 */
	private int UserIndex = 0;
	
	private TextView tvTitle;
	private TextView tvDescript;
	private TextView tvPosted;
	private TextView tvNoComments;
	private ListView lvComments;
	private LinearLayout llLoadingComments;
	private ImageView btnLike;
	private ImageView btnDislike;
	private ImageView btnPostComment;
	
	String PhoneModel;
	String AndroidVersion;
	
	private ProgressBar ppLoading;
	private EditText etComment;

	/**
	 * Chosen once in onCreate and compared with AppBaseTheme throughout to pick light or dark
	 * drawables; anything other than AppBaseTheme gets the dark set.
	 */
	public static int THEME = R.style.AppBaseTheme;
	
	/**
	 * The single connection object that every worker thread here uses for server calls.
	 */
	RequestConnection rc = new RequestConnection();
	/**
	 * Stays null until the first lookup returns a result. The post and request vote handlers
	 * return early while it is null.
	 */
	private BasicRequestItem thisRequest;
	
	/**
	 * Both are replaced on each comment load; the list click and the comment popup read
	 * adapter.comList, the list currently shown.
	 */
	CommentsAdapter adapter;
	private ArrayList<RequestComment> comments;

	String User_id;
	int Post_id;

	/**
	 * Copied from the EditText on the UI thread before the post thread starts, so the thread never
	 * reads the view.
	 */
	private String commentText = "";
	
	/**
	 * Set after a successful post or vote; onKeyDown reads it to decide whether to return a
	 * result.
	 */
	private boolean hasChanged = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	String mTheme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		// Only the stored string's length decides: any five-character value, such as the default
		// "Light", selects AppBaseTheme, and any other length selects DarkTheme.
		THEME = mTheme.length() == "Light".length()?R.style.AppBaseTheme:R.style.DarkTheme;
		// The theme is applied before super.onCreate and setContentView so the layout below is
		// inflated with it.
		setTheme(THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_request_viewer);
        // Runs before any dialog is shown, because ShowLoadingDialog and the comment popup size
        // their windows from screenWidth.
        getScreenSize();
        
		// Intent
		Intent i = getIntent();
		// A missing extra only shows a toast. The field keeps its default and loading continues.
		if(i.hasExtra("ip"))
			this.IP = i.getExtras().getString("ip");
		else
			Toast.makeText(this, this.getResources().getString(R.string.requestWentWrong), Toast.LENGTH_LONG).show();
		
		if(i.hasExtra("user_id"))
			this.User_id = i.getExtras().getString("user_id");
		else
			Toast.makeText(this, this.getResources().getString(R.string.requestWentWrong), Toast.LENGTH_LONG).show();
		
		if(i.hasExtra("post_id"))
			this.Post_id = i.getExtras().getInt("post_id");
		else
			Toast.makeText(this, this.getResources().getString(R.string.requestWentWrong), Toast.LENGTH_LONG).show();
		
		if(i.hasExtra("UIndex"))
			this.UserIndex = i.getExtras().getInt("UIndex");
		else
			Toast.makeText(this, this.getResources().getString(R.string.requestWentWrong), Toast.LENGTH_LONG).show();
                
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvDescript = (TextView) this.findViewById(R.id.tvDescript);
        tvPosted = (TextView) this.findViewById(R.id.tvPosted);
        tvNoComments = (TextView) this.findViewById(R.id.tvNoComments);
        lvComments = (ListView) this.findViewById(R.id.lvComments);
        llLoadingComments = (LinearLayout) this.findViewById(R.id.llLoadingComments);
        btnLike = (ImageView) this.findViewById(R.id.btnLike);
        btnDislike = (ImageView) this.findViewById(R.id.btnDislike);
        btnPostComment = (ImageView) this.findViewById(R.id.btnPostComment);
        
        // Like and dislike use left and right background halves, so the two buttons read as one
        // split control in either theme.
        btnLike.setBackgroundResource(THEME==R.style.AppBaseTheme?R.drawable.request_vote_bakground_left_light:R.drawable.request_vote_bakground_left_dark);
     	btnLike.setImageResource(THEME==R.style.AppBaseTheme?R.drawable.ic_action_good_light:R.drawable.ic_action_good_dark);
     	btnDislike.setBackgroundResource(THEME==R.style.AppBaseTheme?R.drawable.request_vote_bakground_right_light:R.drawable.request_vote_bakground_right_dark);
     	btnDislike.setImageResource(THEME==R.style.AppBaseTheme?R.drawable.ic_action_bad_light:R.drawable.ic_action_bad_dark);
     	
        this.ppLoading = (ProgressBar) this.findViewById(R.id.pbLoading);
        this.etComment = (EditText) this.findViewById(R.id.etComment);
        etComment.setTextColor(THEME==R.style.AppBaseTheme?getResources().getColor(R.color.Black):getResources().getColor(R.color.white));
        
        // Device maker, model and Android release are sent with the request lookup.
        this.PhoneModel = Build.MANUFACTURER+" "+Build.MODEL;
		this.AndroidVersion = Build.VERSION.RELEASE;
		
        // EVENTS -----------------------------
	    this.lvComments.setOnItemClickListener(lvComments_ItemClick);
	    this.btnLike.setOnClickListener(btnLike_Click);
	    this.btnDislike.setOnClickListener(btnDislike_Click);
	    this.btnPostComment.setOnClickListener(btnPostComment_Click);
	    this.btnPostComment.setImageResource(THEME==R.style.AppBaseTheme?R.drawable.ic_action_send_now_light:R.drawable.ic_action_send_now_dark);
	    
	    // The network work runs off the UI thread. The loading dialog shown at the end of onCreate
	    // is dismissed by the runnable below once the request arrives.
	    new Thread(new Runnable(){
			@Override
			public void run() {
				// The request is looked up by Post_id and the first entry of the result is taken;
				// a failed or empty lookup leaves no request. User_id is only sent when UserIndex
				// is above -1.
				ArrayList<BasicRequestItem> found = rc.getRequestList((Post_id), UserIndex>-1?User_id:null, PhoneModel, AndroidVersion, IP);
				thisRequest = (found != null && found.size() > 0) ? found.get(0) : null;
				if(thisRequest != null)
				{
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							tvTitle.setText(thisRequest.Title);
			        		tvDescript.setText(thisRequest.Description);
			        		// Posted is formatted with the default locale's date-and-time style.
			        		tvPosted.setText(DateFormat.getDateTimeInstance().format(thisRequest.Posted));
			        		if(dialog != null)
			        			dialog.dismiss();
			        		// With zero comments the "no comments" text replaces the loading row.
			        		// Otherwise the loading row stays visible while the second fetch below
			        		// runs.
			        		if(thisRequest.CommentCount == 0)
			        		{
			        			llLoadingComments.setVisibility(View.GONE);
			        			tvNoComments.setVisibility(View.VISIBLE);
			        		}
			        		else
			        		{
			        			llLoadingComments.setVisibility(View.VISIBLE);
			        			tvNoComments.setVisibility(View.GONE);
			        		}
			        		
			        		// UpdateVoteStatus posts its own runnable, so calling it from inside
			        		// this UI runnable only queues one more step.
			        		UpdateVoteStatus(btnLike, btnDislike, thisRequest.Votes);
						}
					});
					
					// The comment fetch runs on the same worker thread, after the request fields
					// have been queued for display. When getComments returns null nothing is
					// posted, and the loading row keeps showing.
					if(thisRequest.CommentCount > 0)
		        	{
		        		comments = rc.getComments(IP, Post_id);
		        		
		        		if(comments != null)
		        		runOnUiThread(new Runnable(){
		        			@Override
		        			public void run() 
		        			{
		        				llLoadingComments.setVisibility(View.GONE);
		        				// The position argument of 0 is accepted and ignored by the
		        				// adapter constructor.
		        				adapter = new CommentsAdapter(RequestViwerActivity.this, 0, comments);
		        				lvComments.setAdapter(adapter);	
		        				UnCategorizedUtils.setListViewHeightBasedOnChildren(lvComments);
		        			}
		        		});
		        	}
				}
			}}).start();

	    // -----------------------------------
	    
	    ShowLoadingDialog(getResources().getString(R.string.statsLoading));

    }
    
	/**
	 * Holds the most recent loading dialog; each ShowLoadingDialog call replaces it, and every
	 * dismiss acts on that latest one.
	 */
	Dialog dialog;
	private TextView mLoadingText;
	private LoadingBlockView mLoading;
	private LinearLayout mLoadingBody;
	
	/**
	 * Builds a new untitled dialog on each call, holding a themed body, the given message and a
	 * continuously animating LoadingBlockView.
	 */
	private void ShowLoadingDialog(String messange)
	{
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_dialog_holo);
		// A transparent window background leaves only the themed body drawable visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		mLoadingBody = (LinearLayout) dialog.findViewById(R.id.body);
		mLoadingText = (TextView) dialog.findViewById(R.id.message);
		mLoading = (LoadingBlockView) dialog.findViewById(R.id.progress2);

		mLoadingText.setText(messange);
		mLoading.setMode(LoadingBlockView.Mode.CONTINUES);
		mLoadingBody.setBackgroundResource(THEME==R.style.AppBaseTheme?R.drawable.dropdown_bg_light:R.drawable.dropdown_bg_dark);
        dialog.show();
        Window window = dialog.getWindow();
        // The size is set after show(). On a 1080-pixel-wide screen with density 3.0, the window
        // is 1005 pixels wide and 210 pixels (70dp) tall.
        window.setLayout(screenWidth - 75, Dip(70));
	}
	
    @Override // First init of the menu
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	super.onCreateOptionsMenu(menu);
		// Both items are forced into the action bar and are matched by title in
		// onOptionsItemSelected.
		menu.add("Refresh").setIcon(THEME==R.style.AppBaseTheme?R.drawable.ic_action_refresh_light:R.drawable.ic_action_refresh_dark)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("About").setIcon(THEME==R.style.AppBaseTheme?R.drawable.ic_action_about_light:R.drawable.ic_action_about_dark)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The superclass result is ignored and true is always returned, including for items that
    	// neither branch matches.
    	super.onOptionsItemSelected(item);
		
		// Handle item selection
        if (item.getTitle() == "Refresh")
        {
        	// Refresh reloads only the comments; the request text and its votes are not fetched
        	// again.
        	UpdateCommentList();
        }
        else if(item.getTitle() == "About")
        {
        	OpenInfoDialog();
        }
		
        return true;
    }
    
    /**
     * Only the width is read; the display metrics are in pixels.
     */
    private void getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
	}
    
    /**
     * Shows the loading row, then fetches comments on a worker thread. On success the adapter is
     * rebuilt; on a null result the old rows are emptied. For example, if three rows are shown and
     * the fetch fails, the adapter's list is cleared, getCount returns 0 and the "no comments"
     * text appears.
     */
    private void UpdateCommentList() 
    {
    	llLoadingComments.setVisibility(View.VISIBLE);
    	new Thread(new Runnable(){
			@Override
			public void run() 
			{
				comments = rc.getComments(IP, Post_id);
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() 
					{
	        			if(comments != null)
	        			{
	        				llLoadingComments.setVisibility(View.GONE);
	        				tvNoComments.setVisibility(View.GONE);
	        				adapter = new CommentsAdapter(RequestViwerActivity.this, 0, comments);
	        				lvComments.setAdapter(adapter);	
	        				UnCategorizedUtils.setListViewHeightBasedOnChildren(lvComments);
	        			}
	        			else
	        			{
	        				llLoadingComments.setVisibility(View.GONE);
	        				tvNoComments.setVisibility(View.VISIBLE);
	        				// Skips the clearing when no earlier load ever created an adapter.
	        				if(adapter != null && lvComments.getAdapter() != null)
	        				{
	        					// Clears the list object the adapter still holds, which is the
	        					// previous result, since comments has just been set to null.
	        					adapter.comList.clear();
	        					adapter.notifyDataSetChanged();
	        				}
	        			}
					}});
				
			}}).start();
	}
    
    /**
     * Scans the vote list for entries whose UserID equals thisRequest.My_id, keeps the Type of the
     * last match, and lights one icon: 0 the dislike icon, 1 the like icon. For example, with
     * votes (user 5, type 1) and (user 9, type 0) and My_id 9, the dislike icon turns active.
     * Icons are only ever switched to active here, never reset.
     */
    private void UpdateVoteStatus(final ImageView like, final ImageView dislike, final ArrayList<RequestVote> TheVotes)
    {
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				boolean hasVoted = false;
				int voteType = -1;
				// A null list counts as no votes and leaves both icons as they are.
				if(TheVotes != null)
				{
					for(RequestVote rv : TheVotes)
					{
						if(rv.UserID == thisRequest.My_id)
						{
							hasVoted = true;
							voteType = rv.Type;
						}
					}
				}
				
        		if(hasVoted)
        		{
        			if(voteType == 0)
        			{
        				// Dislike was voted
        				dislike.setImageResource(R.drawable.ic_action_bad_active);
        			}
        			else if(voteType == 1)
        			{
        				// Like was voted
        				like.setImageResource(R.drawable.ic_action_good_active);
        			}
        		}
			}});
		
    }
     
    /*
     * EVENT Methods
     */
    private View.OnClickListener btnPostComment_Click = new View.OnClickListener(){
		// Posts the EditText's text as a new comment on a worker thread while the loading dialog
		// is shown, then refreshes the list on success.
		@Override
		public void onClick(View v) 
		{
			// Nothing is posted before the request has loaded.
			if(thisRequest == null)
				return;
			// Attempt to post
			ShowLoadingDialog(getResources().getString(R.string.requestContactingServer));
			// The text is read here on the UI thread; the thread below uses commentText.
			commentText = etComment.getText().toString();
			
			new Thread(new Runnable(){
				@Override
				public void run() 
				{
					// The first entry of the result carries the status text. On an error the
					// second entry carries the message shown to the user.
					ArrayList<String> result = rc.setNewComment(IP, thisRequest.Id, thisRequest.My_id, commentText);
					if(result != null) // Something got through
					{
						// "success" is tested before "error". A first entry that contains neither
						// runs neither branch.
						if(result.get(0).contains("success"))
						{
							// ShowToast posts to the UI thread itself, so it can be called from
							// this worker thread.
							ShowToast(getResources().getString(R.string.requestCommentPosted));
							
							// Success
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if(dialog != null)
										dialog.dismiss();
									
									tvNoComments.setVisibility(View.GONE);
						        
									// Update comment list
									UpdateCommentList();
									
									// The input is cleared only after a successful post, so the
									// text stays in place after a failure.
									etComment.setText("");
									etComment.clearFocus();
									
									hasChanged = true;
									
								}});
						}
						else if(result.get(0).contains("error"))
						{
							// Something went wrong
							ShowToast("Error: "+result.get(1));
							
							if(dialog != null)
								dialog.dismiss();
						}
					}
					else // Went really wrong
					{
						ShowToast(getResources().getString(R.string.requestWentWrong));
						
						if(dialog != null)
							dialog.dismiss();
					}
				}}).start();
		}};
		
    /**
     * Checks run in this order: the user's own request is refused, then any earlier vote by My_id
     * of either type is refused, and only then is a like sent.
     */
    private View.OnClickListener btnLike_Click = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
			// No vote is taken before the request has loaded.
			if(thisRequest == null)
				return;
			boolean hasVoted = false;
			if(thisRequest.Votes != null)
			{
				for(RequestVote rv : thisRequest.Votes)
				{
					if(rv.UserID == thisRequest.My_id)
						hasVoted = true;
				}
			}
			
			// Check if the request was posted by the current user
			if(thisRequest.User_id == thisRequest.My_id)
	        {
	        	Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.reqeustVoteDeniedYourReq), Toast.LENGTH_SHORT).show();
	        }
			else
			{
				if(hasVoted)
				{
					// Denied
					Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.requestVoteDenied), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Success
					Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.requestVoted), Toast.LENGTH_SHORT).show();

					// The "voted" toast is shown before the server answers, and nothing is shown
					// if the call returns null.
					new Thread(new Runnable(){
						@Override
						public void run() {
							// Sends the request id, an empty comment id, My_id and "1" for a like.
							// The returned list replaces the request's votes.
							ArrayList<RequestVote> votes = (rc.setNewVote(IP, (thisRequest.Id) + "", "", thisRequest.My_id + "", "1"));
							if(votes != null)
							{
								Log.e(TAG, "successful");
								hasChanged = true;
								thisRequest.Votes = votes;
								// The new vote list is repainted at once; UpdateVoteStatus moves
								// the work onto the UI thread.
								UpdateVoteStatus(btnLike, btnDislike, thisRequest.Votes);
							}
							else
							{
								// couldn't vote
							}
						}}).start();
				}
			}
		}};
		
	/**
	 * Same checks and flow as btnLike_Click, but the vote type sent is "0" for a dislike.
	 */
	private View.OnClickListener btnDislike_Click = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		
		// No vote is taken before the request has loaded.
		if(thisRequest == null)
			return;
		boolean hasVoted = false;
		if(thisRequest.Votes != null)
		{
			for(RequestVote rv : thisRequest.Votes)
			{
				if(rv.UserID == thisRequest.My_id)
					hasVoted = true;
			}
		}
		
		// Check if the request was posted by the current user
		if(thisRequest.User_id == thisRequest.My_id)
        {
			Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.reqeustVoteDeniedYourReq), Toast.LENGTH_SHORT).show();
        }
		else
		{
			if(hasVoted)
			{
				// Denied
				Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.requestVoteDenied), Toast.LENGTH_SHORT).show();

			}
			else
			{
				// Success
				Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.requestVoted), Toast.LENGTH_SHORT).show();

				new Thread(new Runnable(){
					@Override
					public void run() {
						// Only the final argument differs from the like call: "0" marks a dislike.
						ArrayList<RequestVote> votes = rc.setNewVote(IP, (thisRequest.Id) + "", "", thisRequest.My_id + "", "0");
						if(votes != null)
						{
							Log.e(TAG, "successful");
							hasChanged = true;
							thisRequest.Votes = votes;
							UpdateVoteStatus(btnLike, btnDislike, thisRequest.Votes);
						}
						else
						{
							// couldn't vote
						}
					}}).start();
			}
		}
		}};
 	
	/**
	 * Opens the popup for the row at the clicked position in the list the adapter currently holds.
	 */
	private AdapterView.OnItemClickListener lvComments_ItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
			ShowCommentViewerPopup(adapter.comList, position);
		}
	};
    
    /*
     * System Methods
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
        // Back always finishes the activity. A result is set only when something was posted or
        // voted, so otherwise the caller gets the default result.
        if (keyCode == KeyEvent.KEYCODE_BACK)   
        { 
        	if(hasChanged)
        	{
        		Intent returnIntent = new Intent();
        		setResult(RequestEnum.RESULT_OK, returnIntent);  
        	}
        	
        	finish();
        } 
        return super.onKeyDown(keyCode, event);
    } 
	
	
    /*
     * HELPER CLASSES
     */
	private class CommentsAdapter extends BaseAdapter {

		private LayoutInflater inflator = null;
		/**
		 * The same list object that was passed in, not a copy. UpdateCommentList clears it in
		 * place, and the popup vote handlers write into it.
		 */
		private ArrayList<RequestComment> comList;
		
		/**
		 * @param context
		 * @param textViewResourceId
		 * @param comList
		 */
		public CommentsAdapter(Context context, int textViewResourceId,
				ArrayList<RequestComment> comList) {
			// The context is used only to obtain the layout inflater.
			this.comList = comList;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return comList.size();
		}

		@Override
		public Object getItem(int position) {
			return comList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they change when the list changes.
			return position;
		}

		// Build the row view for a comment
		public View getView(int position, View convertView, ViewGroup parent) {
			
			RequestComment c = comList.get(position);
			View row = convertView;

			ViewHolder holder;
			// New rows are inflated once and tagged with a ViewHolder; recycled rows reuse the
			// holder's views.
			if (convertView == null) {
				row = inflator.inflate(R.layout.request_comment_item, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) row.findViewById(R.id.tvTitle);
				holder.tvPosted = (TextView) row.findViewById(R.id.tvPosted);
				holder.tvLikes = (TextView) row.findViewById(R.id.tvLikes);
				holder.tvDislikes = (TextView) row.findViewById(R.id.tvDislikes);
				holder.tvReadMore = (TextView) row.findViewById(R.id.tvReadMore);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			
			Paint p = new Paint();
			Rect bounds = new Rect();
			p.setTextSize(Dip(20));
			
			// The comment's width is measured at a 20dp text size. If it fits in 190dp it is shown
			// whole and "read more" is hidden; otherwise it is truncated.
			if(p.measureText(c.Comment) <= Dip(190))
			{
				holder.tvTitle.setText(c.Comment);
				holder.tvReadMore.setVisibility(View.GONE);
			}
			else
			{
				holder.tvReadMore.setVisibility(View.VISIBLE);
				// A 120-character comment is first cut to 70 characters, then ShortenString
				// removes two characters at a time until it fits 190dp, and "..." is appended.
				if(c.Comment.length() > 70)
				holder.tvTitle.setText(ShortenString(c.Comment.substring(0, 70),190)+"...");
				else
				holder.tvTitle.setText(ShortenString(c.Comment,190)+"...");
			}

			// " CET" is only appended to the formatted text; no time-zone conversion is done here.
			holder.tvPosted.setText(DateFormat.getDateTimeInstance()
					.format(c.Posted) + " CET");

			// Counts likes (Type 1) and dislikes (Type 0); any other type is ignored. Votes of
			// types 1, 1 and 0 show 2 and 1.
			int upV = 0;
			int downV = 0;

			if(c.Votes != null)
			{
				for (RequestVote rv : c.Votes) {
					//  0 = dislike
					//  1 = like
					if (rv.Type == 1) {
						upV++;
					} else if (rv.Type == 0) {
						downV++;
					}
				}
			}

			holder.tvLikes.setText(upV + "");
			holder.tvDislikes.setText(downV + "");
			
			return row;
		}

		class ViewHolder {
			public TextView tvTitle;
			public TextView tvPosted;
			public TextView tvDislikes;
			public TextView tvLikes;
			public TextView tvReadMore;
		}

	}


	/**
	 * Safe to call from any thread, since the toast is created inside a UI-thread runnable.
	 */
	private void ShowToast(final String Text)
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(RequestViwerActivity.this, Text, Toast.LENGTH_LONG).show();	
			}});
	}
	
	/**
	 * Converts density-independent pixels to pixels with the display metrics and truncates. 20dp
	 * at density 1.33 gives 26.6, returned as 26; 70dp at density 1.5 gives 105.
	 */
	private int Dip(int value)
	{
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
		return (int)px;		
	}
	
	
	/**
	 * Returns text unchanged if it measures within dip (given in dp) at a 20dp text size.
	 * Otherwise it calls itself with the last two characters removed. From the adapter the text is
	 * at most 70 characters, so at most 35 calls are made.
	 */
	public String ShortenString(String text, int dip)
	{
		Paint p = new Paint();
		Rect bounds = new Rect();
		p.setTextSize(Dip(20));
		float pWidth = Dip(dip);
		
		if(p.measureText(text) <= (pWidth))
		{
			return text;
		}
		else
		{
			return ShortenString(text.substring(0, text.length() - 2),dip);
		}
	}
	
	/**
	 * Refers to the latest comment popup; the close button dismisses whichever popup this field
	 * holds.
	 */
	private Dialog pwCommentViewer;
	
	/**
	 * Opens a popup for comList.get(commentIndex), building a new dialog on each call. Votes cast here
	 * send the comment id with an empty request id and update the row in the main list.
	 */
	private void ShowCommentViewerPopup(final ArrayList<RequestComment> comList, final int commentIndex)
	{
        pwCommentViewer = new Dialog(this);
        pwCommentViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pwCommentViewer.setContentView(R.layout.request_comment_viewer_popup);
        pwCommentViewer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView btnViewLike = (ImageView) pwCommentViewer.findViewById(R.id.btnLike);
        final ImageView btnViewDislike = (ImageView) pwCommentViewer.findViewById(R.id.btnDislike);
        LinearLayout llMain = (LinearLayout) pwCommentViewer.findViewById(R.id.llMain);
        llMain.setBackgroundResource(THEME==R.style.AppBaseTheme?R.drawable.request_comment_viewer_background_light:R.drawable.request_comment_viewer_background_dark);
        // In the dark theme the popup buttons use the "mid" backgrounds rather than the "dark"
        // ones the main screen uses.
        btnViewLike.setBackgroundResource(THEME==R.style.AppBaseTheme?R.drawable.request_vote_bakground_left_light:R.drawable.request_vote_bakground_left_mid);
        btnViewLike.setImageResource(THEME==R.style.AppBaseTheme?R.drawable.ic_action_good_light:R.drawable.ic_action_good_dark);
        btnViewDislike.setBackgroundResource(THEME==R.style.AppBaseTheme?R.drawable.request_vote_bakground_right_light:R.drawable.request_vote_bakground_right_mid);
        btnViewDislike.setImageResource(THEME==R.style.AppBaseTheme?R.drawable.ic_action_bad_light:R.drawable.ic_action_bad_dark);
        ImageView btnClose = (ImageView) pwCommentViewer.findViewById(R.id.btnClose);
        TextView tvComment = (TextView) pwCommentViewer.findViewById(R.id.tvComment);
        final TextView tvUser = (TextView) pwCommentViewer.findViewById(R.id.tvUser);
        // The user name starts empty and is filled once the lookup thread below returns.
        tvUser.setText("");
        final RequestComment com = comList.get(commentIndex);
        new Thread(new Runnable(){
			@Override
			public void run() {
		        ArrayList<String> result = rc.getUserInfo(IP, com.UserID+"");
		        // The result is read by position: a second entry of "GUEST" shows "Guest", and any
		        // other value shows the fourth entry.
		        final String User = result.get(1).equals("GUEST")?"Guest":result.get(3);
		        
				runOnUiThread(new Runnable(){
					@Override
					public void run() 
					{
						tvUser.setText(User);
					}});
			}}).start();

        
        tvComment.setText(com.Comment);
        
		// The popup's icons start from the comment's own votes, matched against thisRequest.My_id.
		UpdateVoteStatus(btnViewLike, btnViewDislike, com.Votes);

		// Same rules as the request buttons, except that the author check uses the comment's
		// UserID, and the vote is sent with an empty request id and the comment's ID.
		btnViewLike.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				boolean hasVoted = false;
				if(com.Votes != null)
				{
					for(RequestVote rv : com.Votes)
					{
						if(rv.UserID == thisRequest.My_id)
							hasVoted = true;
					}
				}
				
				// Check if the comment was posted by the current user
				if(com.UserID == thisRequest.My_id)
		        {
		        	Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.reqeustVoteDeniedYourCom), Toast.LENGTH_SHORT).show();
		        }
				else
				{
					if(hasVoted)
					{
						// Denied
						Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.requestVoteDenied), Toast.LENGTH_SHORT).show();

					}
					else
					{
						// Success
						Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.requestVoted), Toast.LENGTH_SHORT).show();

						new Thread(new Runnable(){
							@Override
							public void run() {
								ArrayList<RequestVote> votes = rc.setNewVote(IP, "", (com.ID)+"", thisRequest.My_id + "", "1");
								if(votes != null)
								{
									Log.e(TAG, "successful");
									// The comment's votes are replaced here on the worker thread.
									// The UI runnable then writes the comment back into comList
									// and points the adapter at it, so the row's counts are
									// redrawn.
									com.Votes = votes;
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											comList.set(commentIndex, com);
											adapter.comList = comList;
											adapter.notifyDataSetChanged();
										}});
									
									UpdateVoteStatus(btnViewLike, btnViewDislike, com.Votes);
								}
								else
								{
									// couldn't vote
								}
							}}).start();;
					}
				}	
			}});

		// Mirrors the like handler above, sending "0" for a dislike.
		btnViewDislike.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				boolean hasVoted = false;
				if(com.Votes != null)
				{
					for(RequestVote rv : com.Votes)
					{
						if(rv.UserID == thisRequest.My_id)
							hasVoted = true;
					}
				}
				
				// Check if the comment was posted by the current user
				if(com.UserID == thisRequest.My_id)
		        {
					Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.reqeustVoteDeniedYourCom), Toast.LENGTH_SHORT).show();
		        }
				else
				{
					if(hasVoted)
					{
						// Denied
						Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.requestVoteDenied), Toast.LENGTH_SHORT).show();

					}
					else
					{
						// Success
						Toast.makeText(RequestViwerActivity.this, getResources().getString(R.string.requestVoted), Toast.LENGTH_SHORT).show();

						new Thread(new Runnable(){
							@Override
							public void run() {
								ArrayList<RequestVote> votes = rc.setNewVote(IP, "", (com.ID)+"", thisRequest.My_id + "", "0");
								if(votes != null)
								{
									Log.e(TAG, "successful");
									com.Votes = votes;
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											comList.set(commentIndex, com);
											adapter.comList = comList;
											adapter.notifyDataSetChanged();
										}});
									
									UpdateVoteStatus(btnViewLike, btnViewDislike, com.Votes);
								}
								else
								{
									// couldn't vote
								}
							}}).start();;
					}
				}	
			}});

		
        // The close button dismisses the dialog held in pwCommentViewer.
        btnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(pwCommentViewer != null)
					pwCommentViewer.dismiss();
			}});
        
        pwCommentViewer.show();
        Window window = pwCommentViewer.getWindow();
        // Width matches the loading dialog, screenWidth - 75 pixels; the height wraps the content.
        window.setLayout(screenWidth - 75, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
    /**
     * The dialog cannot be cancelled with back or an outside tap. The OK listener is empty, and
     * the positive button dismisses the dialog by default.
     */
    private void OpenInfoDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setMessage(getResources().getString(R.string.requestViewerInfo))
        
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        
                   }
               });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    
};
