package com.app.groovemobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.app.groovemobile.classes.AccountInfo;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.connection.ReportConnection;
import com.app.groovemobile.methods.UserCreatePlaylist.CreatePlaylistResponse;
import com.app.groovemobile.methods.UserDeletePlaylist.UserDeletePlaylistResponse;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.utils.UnCategorizedUtils;
import com.app.groovemobile.views.SearchViewCustom;
import java.util.ArrayList;
import java.util.Calendar;

public class PlayListFragment  extends Fragment implements
	SearchViewCustom.OnQueryTextListener,SearchViewCustom.OnSuggestionListener,IMediaService, DrawerLayout.DrawerListener {
	
	public static int THEME = R.style.AppBaseTheme;
	
	public String TAG = "PlayListFragment";
	private MediaService mService = null;
	
	private int screenWidth = 0;	

	private int UserIndex = 0;

	String UserID;
	private String installation_id;
	private Handler h;
	
	private Dialog diaSyncing;
	private Dialog pwCreatePlaylist;
	private PopupWindow pwMenuDropdown, pwAccountMenu, pwDeletePrivatePlaylist;
	
	private TextView tvSongCount;
	private TextView tvFavoritesCount;
	private TextView tvPlaylistCount;
	private TextView tvFollowingCount;
	private TextView tvFollowersCount;
	
	private int Dip(int dip)
	{
		Resources r = getActivity().getResources();
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	    // The fraction is truncated, e.g. 150 dp at density 1.5 gives 225 px.
	    return (int)px;
	}	
	//----------------------------------------------------------------------
	private void ShowDropdownMenu(Rect location)
	{
		LayoutInflater layoutInflater 
            = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.menu_playlist_dropdown, null);
		pwMenuDropdown = new PopupWindow(
          		layout, Dip(150), LayoutParams.WRAP_CONTENT, true); 		
		pwMenuDropdown.setOutsideTouchable(true);
		// A PopupWindow needs a background drawable for outside touches and Back to dismiss it.
		pwMenuDropdown.setBackgroundDrawable(new BitmapDrawable());
		// The x offset roughly right-aligns the 150 dp popup with the anchor. At density 1, an
		// anchor at left 300 and width 40 gives x = 300 - (140 - 40) = 200, so the popup spans 200
		// to 350, just past the anchor's right edge at 340. The popup sits 8 dp below the anchor.
		pwMenuDropdown.showAtLocation(layout, Gravity.TOP|Gravity.LEFT, location.left - (Dip(140) - location.width()), location.bottom + Dip(8));

		TextView mnuSettings = (TextView)layout.findViewById(R.id.mnuSettings);
		TextView mnuEqualizer = (TextView)layout.findViewById(R.id.mnuEqualizer);
		TextView mnuLogIn = (TextView)layout.findViewById(R.id.mnuLogIn);
		TextView mnuAbout = (TextView)layout.findViewById(R.id.mnuAbout);
		final TextView mnuShutDown = (TextView)layout.findViewById(R.id.mnuShutDown);
		
		LinearLayout llMain = (LinearLayout)layout.findViewById(R.id.llMain);
		// AppBaseTheme picks the light background; any other theme gets the dark one.
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme)?R.drawable.dropdown_bg_light:R.drawable.dropdown_bg_dark); 
		
		mnuShutDown.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mService != null)
					mService.ShutMeDown();
			}
		});		
		
		mnuAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				String s = getResources().getString(R.string.menuAbout);
				// The title is wrapped in a black font tag so it renders black whatever the
				// dialog's default title colour is.
				final String s1 = "<font color='#000000'>"+s+"</font>";
				builder.setMessage(getResources().getString(R.string.aboutApp))
				       .setTitle(Html.fromHtml(s1))
				       .setCancelable(true)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();						
			}
		});	
		
		mnuLogIn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwMenuDropdown.dismiss();
				ShowLogIn_Popup();
			}
		});	
		
		mnuSettings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwMenuDropdown.dismiss();
				getActivity().startActivityForResult((new Intent(getActivity(), PreferencesActivity.class))
				.putExtra("ip", mService.IP)
				.putExtra("id", UserID)
				.putExtra("UIndex", UserIndex)
				, 0);
			}
		});	
		
		mnuEqualizer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwMenuDropdown.dismiss();
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), EqualizerActivity.class);
				getActivity().startActivity(intent);
			}
		});			
	}
	//-----------------------------------------------------------------------
	public static Rect locateView(View v)
	{
	    int[] loc_int = new int[2];
	    if (v == null) return null;
	    try
	    {
	        v.getLocationOnScreen(loc_int);
	    } catch (NullPointerException npe)
	    {
	        return null;
	    }
	    Rect location = new Rect();
	    location.left = loc_int[0];
	    location.top = loc_int[1];
	    location.right = location.left + v.getWidth();
	    location.bottom = location.top + v.getHeight();
	    return location;
	}		
	
	private void UpdateStat() {
		String PModel = (Build.MANUFACTURER + " " + Build.MODEL);
		if (PModel.length() < 1)
			PModel = "Unknown";
		final String PhoneModel = PModel;
		
		String AVersion = Build.VERSION.RELEASE;
		if (AVersion.length() < 1) 
			AVersion = "Unknown";
		final String AndroidVersion = AVersion;
		
		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added. Month and day are not zero-padded in the
		// string built below.
		final int month = c.get(Calendar.MONTH) + 1;
		final int day = c.get(Calendar.DAY_OF_MONTH);
		
		final ReportConnection rc = new ReportConnection();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The network call runs off the UI thread, and UserIndex is set from that thread;
				// the settings menu later passes whatever value it holds.
				UserIndex = rc.UpdateServerStat(installation_id, AndroidVersion, PhoneModel, 
						getString(R.string.version), 
						year + "-" + month + "-" + day, mService.IP);
			}
		}).start();
		
	}	
	
	private void ShowNewList_Popup(){ 
	    pwCreatePlaylist = new Dialog(getActivity());
	    pwCreatePlaylist.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    pwCreatePlaylist.setContentView(R.layout.popup_new_playlist);
	    pwCreatePlaylist.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
		final EditText txtNewList_Name = (EditText)pwCreatePlaylist.findViewById(R.id.txtNewList_Name);
		final Button btnNewList_Create = (Button)pwCreatePlaylist.findViewById(R.id.btnNewList_Create);	
		LinearLayout llMain = (LinearLayout)pwCreatePlaylist.findViewById(R.id.llMain);
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme)?R.drawable.dropdown_bg_light:R.drawable.dropdown_bg_dark); 
		
		
		btnNewList_Create.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						final CreatePlaylistResponse result = mService.TryCreate(txtNewList_Name.getText().toString());
						
						// The dialog is dismissed before the result is checked, so it closes on
						// success and on failure. A null result closes it with no message.
						h.post(new Runnable() {
							
							@Override
							public void run() {
								pwCreatePlaylist.dismiss();
							}
						});
						
						if (result != null)
						if (result.result != 0) {
							UpdatePrivatePlaylist();
						} else {
							h.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getActivity(), 
									getResources().getString(R.string.createOnAccUnsuccessful), 
									Toast.LENGTH_LONG).show();
									
									Log.e(TAG,result.result + "");
								}
							});
						}
					}
				}).start();
			}
		});     	
		
		txtNewList_Name.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				// Back is consumed for both key-down and key-up events, and the dialog is closed
				// on the first one.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (pwCreatePlaylist != null)
							pwCreatePlaylist.dismiss();
					res = true;
				}
				return res;
			}
		});        	
		
		pwCreatePlaylist.show();	      	
	    Window window = pwCreatePlaylist.getWindow();
	    // The width is set after show() and is screenWidth minus 75 raw pixels, not dp.
	    window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}		
	
	private void ShowAccountMenu()
	{
		LayoutInflater layoutInflater 
            = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.popup_account_menu, null);
		pwAccountMenu = new PopupWindow(
          		layout, Dip(250), LayoutParams.WRAP_CONTENT, true); 		
		pwAccountMenu.setOutsideTouchable(true);
		pwAccountMenu.setBackgroundDrawable(new BitmapDrawable());
		pwAccountMenu.showAtLocation(layout, Gravity.CENTER, 0, 0);		
		TextView mnuCreateNew = (TextView)layout.findViewById(R.id.mnuCreateNew);
		TextView mnuLogOut = (TextView)layout.findViewById(R.id.mnuLogOut);
		LinearLayout llMain = (LinearLayout)layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme)?R.drawable.dropdown_bg_light:R.drawable.dropdown_bg_dark); 
		
		mnuCreateNew.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new-playlist dialog is opened before the account menu is dismissed.
				ShowNewList_Popup();
				pwAccountMenu.dismiss();
				
			}
		});	
		
		mnuLogOut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logout();
				pwAccountMenu.dismiss();
				
			}
		});			
	}	
	
	private void SyncPlaylists() {
		// Sync counters are reset before the worker starts so each run reports only its own
		// changes.
		mService.mSyncNewPlaylistsOnDevice = 0;
		mService.mSyncNewPlaylistsOnServer = 0;
		mService.mSyncPlaylistsOutOfSync = 0;
		
		ShowSyncingDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The loop below walks the list obtained before GetPlaylists runs.
				ArrayList<AwesomePlaylist> allLists = mService.getPlaylists();
				mService.GetPlaylists(mService.getUserID());
				
				for (AwesomePlaylist pl : allLists) {
					long SyncTimeDif = pl.getGSModified() - pl.getAppModified();
					// A negative difference is turned into its absolute value, so -5000 plus 10000
					// gives 5000 and only the size of the gap matters from here on.
					if (SyncTimeDif < 0)
						SyncTimeDif += -(SyncTimeDif * 2);
					
					Log.e(TAG, pl.getName() + " " + SyncTimeDif + " - " + 
							pl.getGSModified() + " - " + pl.getAppModified());
					
					// 43200000 ms is 12 h; a gap of, say, 3600000 ms (one hour) counts as in sync
					// and neither side is touched.
					if (SyncTimeDif >= 0 && SyncTimeDif < 43200000) {
						// within 12 hours: treated as in sync
					} else if (SyncTimeDif > 43200000 && SyncTimeDif < System.currentTimeMillis()) {
						boolean ToServer;
						
						// The newer timestamp wins: a newer app copy is pushed to the server,
						// otherwise the server copy is pulled. Equal stamps cannot reach here
						// because the gap exceeds 12 h.
						if (pl.getAppModified() > pl.getGSModified() )
							ToServer = true;
						else
							ToServer = false;							
						
						if (ToServer)
							mService.SyncToServer(pl);
						else
							mService.SyncToDevice(pl);							
					}
					
					// This check runs for every playlist regardless of the branches above, so a
					// list with a zero app timestamp or zero ID may also have been synced before
					// being added.
					if (pl.getAppModified() == 0 || pl.getPlaylistID() == 0) {
						mService.SyncAddToServer(pl);
					}										
				}				
				
				mService.SyncFindNewServerLists();
				final AccountInfo ai = mService.SyncUpdateInfo();
				
				// Views are touched only inside the runnable posted through h, never on the worker
				// thread; the syncing dialog closes only after the counts are filled.
				h.post(new Runnable() {
					
					@Override
					public void run() {
						
				        tvSongCount.setText(UnCategorizedUtils.intToKFormat(ai.getSongCount()));
				        tvFavoritesCount.setText(UnCategorizedUtils.intToKFormat(ai.getFavCount()));
				        tvPlaylistCount.setText(UnCategorizedUtils.intToKFormat(ai.getPlaylistCount()));
				        tvFollowingCount.setText(UnCategorizedUtils.intToKFormat(ai.getFollowing()));
				        tvFollowersCount.setText(UnCategorizedUtils.intToKFormat(ai.getFollowers()));
						
				        if (diaSyncing != null)
				        	diaSyncing.dismiss();
					}
				});
			}
		}).start();
		
		// The account menu is dismissed right away; the sync thread keeps running after this
		// method returns.
		if (pwAccountMenu != null)
			pwAccountMenu.dismiss();
	}	
	
	private void ShowDeletePrivatePlaylist(final AwesomePlaylist pl)
	{
		LayoutInflater layoutInflater 
            = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.popup_delete_private_playlist, null);
		pwDeletePrivatePlaylist = new PopupWindow(
          		layout, Dip(250), LayoutParams.WRAP_CONTENT, true); 		
		pwDeletePrivatePlaylist.setOutsideTouchable(true);
		pwDeletePrivatePlaylist.setBackgroundDrawable(new BitmapDrawable());
		pwDeletePrivatePlaylist.showAtLocation(layout, Gravity.CENTER, 0, 0);		
		
		Button btnQNo = (Button)layout.findViewById(R.id.btnQNo);
		Button btnQYes = (Button)layout.findViewById(R.id.btnQYes);
		LinearLayout llMain = (LinearLayout)layout.findViewById(R.id.llMain);
		btnQNo.setBackgroundColor((THEME == R.style.AppBaseTheme)?getResources().getColor(R.color.abs__background_holo_light):getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		btnQYes.setBackgroundColor((THEME == R.style.AppBaseTheme)?getResources().getColor(R.color.abs__background_holo_light):getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme)?R.drawable.dropdown_bg_light:R.drawable.dropdown_bg_dark); 
		
		btnQYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The ID and name are read on the worker thread at the moment Yes is
						// tapped.
						int id = pl.getPlaylistID();
						final UserDeletePlaylistResponse result = mService.DeletePlaylist(id, pl.getName());
						h.post(new Runnable() {
							
							@Override
							public void run() {
								pwDeletePrivatePlaylist.dismiss();
							}
						});
						
						
						if (result != null) {
							
							// Only a result of exactly 1 counts as success; a null result only
							// closes the popup.
							if (result.result == 1) {
								h.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getActivity(), getResources().getString(R.string.deletePrivateSuccessful)
												, Toast.LENGTH_SHORT).show();
									}
								});
								
								UpdatePrivatePlaylist();
							} else {
								h.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getActivity(), getResources().getString(R.string.deletePrivateUnsuccessful)
												, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}
				}).start();						
			}
		});				
	}	
	
}
