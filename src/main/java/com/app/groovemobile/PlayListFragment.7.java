package com.app.groovemobile;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.app.groovemobile.classes.Account;
import com.app.groovemobile.methods.UserEmailAvailable;
import com.app.groovemobile.methods.UserForgotPassword;
import com.app.groovemobile.methods.UserRegister;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.views.SearchViewCustom;

/**
 * Fragment that shows the account dialogs (log in, register, reset password) and the playlist sync
 * dialog. Every dialog picks light or dark colours and backgrounds from THEME.
 */
public class PlayListFragment extends Fragment implements
		SearchViewCustom.OnQueryTextListener,SearchViewCustom.OnSuggestionListener, IMediaService, DrawerLayout.DrawerListener{

	private MediaService mService = null;

	private Handler h;
	
	
	private Account GsAccount;
	/**
	 * Static, so one value is shared by every instance. AppBaseTheme selects the light resources;
	 * any other value selects the dark ones.
	 */
	public static int THEME = R.style.AppBaseTheme;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private Thread mSyncUpdatingThread;

	
	private void ShowResetPw_Popup(String username) {
		LayoutInflater layoutInflater = (LayoutInflater) 
				getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.popup_reset_password, null);  
		// screenWidth must be set before this runs. For example, 720 gives a popup 645 px wide; at
		// its initial 0 the width would be -75.
		int width = screenWidth - 75;
		int height = screenHeight - 100;
		pwResetPw = new PopupWindow(
				popupView,
				width,
				LayoutParams.WRAP_CONTENT,true);
		pwResetPw.setOutsideTouchable(true);
		// On older platform versions a PopupWindow closes on outside touch or back only when it
		// has a non-null background, so an empty BitmapDrawable is set.
		pwResetPw.setBackgroundDrawable(new BitmapDrawable());
		pwResetPw.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		final EditText txbResetName = (EditText) popupView.findViewById(R.id.txbResetName);
		final TextView tvResetStatus = (TextView) popupView.findViewById(R.id.tvResetStatus);
		Button btnClose = (Button) popupView.findViewById(R.id.btnClose);
		Button btnReset = (Button) popupView.findViewById(R.id.btnReset);
		LinearLayout llMain = (LinearLayout) popupView.findViewById(R.id.LL_Login);
		btnClose.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		btnReset.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light: R.drawable.dropdown_bg_dark);
		txbResetName.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		tvResetStatus.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		btnClose.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		btnReset.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		txbResetName.setText(username);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pwResetPw != null) {
					pwResetPw.dismiss();
				}

			}
		});
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Thread t = new Thread(new Runnable() {
					
					public void run() {
						
						// The reset request runs on this worker thread. All view changes go
						// through h.post instead of being made here.
						final UserForgotPassword.UserForgotPasswordResponse URR = mService.ResetPassword(txbResetName.getText().toString());
						h.post(new Runnable() {
							
							@Override
							public void run() {
								if (URR.result) {
									tvResetStatus.setText(getResources().getString(R.string.resetPwSuccessful));
								}
								else{
									tvResetStatus.setText(getResources().getString(R.string.resetPwUnsuccessful));
								}
							}
						});
						try {
							// The status text stays visible for 2 seconds before the popup is
							// dismissed.
							Thread.sleep(2000);
							h.post(new Runnable() {
								
								@Override
								public void run() {
									if (pwResetPw != null) {
										pwResetPw.dismiss();
									}
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			}
		});
		
	}
	
	private void ShowRegister_Popup() {
		pwCreateAccount = new Dialog(getActivity());
		pwCreateAccount.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwCreateAccount.setContentView(R.layout.popup_register);
		pwCreateAccount.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final EditText txbLoginName = (EditText) pwCreateAccount.findViewById(R.id.txbLoginName);
		final EditText txbLoginPass = (EditText) pwCreateAccount.findViewById(R.id.txbLoginPass);
		final Button btnRegister = (Button) pwCreateAccount.findViewById(R.id.btnRegister);
		txbLoginName.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		txbLoginPass.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		Button btnClose = (Button) pwCreateAccount.findViewById(R.id.btnClose);
		LinearLayout llMain = (LinearLayout) pwCreateAccount.findViewById(R.id.llMain);
		btnRegister.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		btnClose.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light: R.drawable.dropdown_bg_dark);
		btnRegister.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		btnClose.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		
		txbLoginPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final String mail = txbLoginName.getText().toString();
				// The availability check starts only when the name has at least 5 characters. It
				// runs whenever the password field gains or loses focus.
				if (mail.length() >= 5) {
					Thread checkMailThread =  new Thread(new Runnable() {
					
						@Override
						public void run() {
							
							final Drawable d = getResources().getDrawable(
									R.drawable.email_check_progress);
							// setCompoundDrawables draws with the drawable's own bounds, so they
							// are set explicitly here.
							d.setBounds(0, 0, Dip(25), Dip(25));
							// set the animated progress icon
							h.post(new Runnable() {
							
								@Override
								public void run() {
									
									txbLoginName.setCompoundDrawables(null, null, d, null);
									
									try {
										// The cast sits in a try block so that a non-animated
										// email_check_progress drawable only logs an error and
										// stays static.
										ab = (AnimationDrawable) d;
										ab.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							UserEmailAvailable.UserEmailAvailableResponse result = mService.CheckEmailAvailable(mail);
							try {
								// The progress icon stays up for the request time plus one more
								// second.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ab.stop();
							if (result != null) {
								// A true email flag means the address is free, so the icon is
								// cleared and focus moves to the password field.
								if (result.result.email) {
									//E-Mail is available
									
									h.post(new Runnable() {
										
										@Override
										public void run() {
											txbLoginName.setCompoundDrawables(null, null, null, null);
											txbLoginName.clearFocus();
											txbLoginPass.requestFocus();
										}
									});
									
								}
								else if (!result.result.email) {
									//E-Mail is not available
									h.post(new Runnable() {
										
										@Override
										public void run() {
											// A taken address clears the name field and disables
											// registering. Nothing in this dialog enables the
											// button again.
											btnRegister.setEnabled(false);
											txbLoginName.setText("");
											txbLoginName.setError(getResources().getString(R.string.registerEmailNotAvailable));
											txbLoginPass.clearFocus();
											txbLoginName.requestFocus();
										}
									});
									
								}
							}
							
						
						}
					});
					checkMailThread.start();
				}
			}
		});
		
		txbLoginName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME "next" action starts a check, and here there is no 5-character
				// minimum. Returning false lets the default next-field handling still run.
				if(actionId == EditorInfo.IME_ACTION_NEXT) {
					final String mail = txbLoginName.getText().toString(); 
					Thread checkMailThread =  new Thread(new Runnable() {
					
						@Override
						public void run() {
							
							final Drawable d = getResources().getDrawable(
									R.drawable.email_check_progress);
							d.setBounds(0, 0, Dip(25), Dip(25));
							// set the animated progress icon
							h.post(new Runnable() {
							
								@Override
								public void run() {
									
									txbLoginName.setCompoundDrawables(null, null, d, null);
									
									// Index 2 of getCompoundDrawables is the right-hand drawable,
									// which was just set. Unlike the focus listener, the cast here
									// has no try block.
									ab = (AnimationDrawable) txbLoginName.getCompoundDrawables()[2];
									ab.start();
								}
							});
							UserEmailAvailable.UserEmailAvailableResponse result = mService.CheckEmailAvailable(mail);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ab.stop();
							if (result != null) {
								if (result.result.email) {
									//E-Mail is available
									
									h.post(new Runnable() {
										
										@Override
										public void run() {
											txbLoginName.setCompoundDrawables(null, null, null, null);
										}
									});
									
								}
								else if (!result.result.email) {
									//E-Mail is not available
									h.post(new Runnable() {
										
										@Override
										public void run() {
											btnRegister.setEnabled(false);
											txbLoginName.setText("");
											txbLoginName.setError(getResources().getString(R.string.registerEmailNotAvailable));
											txbLoginName.requestFocus();
										}
									});
									
								}
							}
							
						
						}
					});
					checkMailThread.start();
				}
				return false;
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pwCreateAccount.dismiss();
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Thread t = new Thread(new Runnable() {
					
					public void run() {
						
						final UserRegister.UserRegisterResponse result = mService.RegisterUser(txbLoginName.getText().toString(), txbLoginPass.getText().toString());
						if (result != null) {
							// Only authRealm == 1 closes the dialog. Any other value, or a null
							// response, leaves it open with no message.
							if (result.result.authRealm == 1) {
								h.post(new Runnable() {
									
									@Override
									public void run() {
										pwCreateAccount.dismiss();
									}
								});
							}
						}
					}
				});
				t.start();
			}
		});
		pwCreateAccount.show();
		Window window = pwCreateAccount.getWindow();
		// The size is applied after show(), because a dialog window's layout can be reset when it
		// is shown.
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}
	/**	
	 * For registering a new account
	 */
	private Dialog pwCreateAccount;
	/**
	 * For logging in
	 */
	private Dialog pwLogin;
	/**
	 * Synchronizing Dialog 
	 */
	private Dialog diaSyncing;

	/**
	 * Shared by both email-check listeners; each new check overwrites it.
	 */
	private PopupWindow pwResetPw;
	AnimationDrawable ab = null;

	private void ShowSyncingDialog(){
		diaSyncing = new Dialog(getActivity());
		diaSyncing.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diaSyncing.setContentView(R.layout.popup_syncing_playlists);
		diaSyncing.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final ImageView image = (ImageView) diaSyncing.findViewById(R.id.imgSyncing);
		image.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.syncing_light : R.drawable.syncing_dark);
		final TextView txtStatus = (TextView) diaSyncing.findViewById(R.id.txtStatus);
		txtStatus.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		LinearLayout llMain = (LinearLayout) diaSyncing.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light: R.drawable.dropdown_bg_dark);
		final AnimationDrawable animation = (AnimationDrawable) image
				.getDrawable();

        
		// Back and outside touches cannot close this dialog, so it has to be dismissed from code.
		diaSyncing.setCancelable(false);
		//On show, start the animation and set up the thread that posts the sync status
		
		diaSyncing.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				animation.start();
				txtStatus.setText("Syncing");
				mSyncUpdatingThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						h.post(new Runnable() {
							
							@Override
							public void run() {
								// The service's sync counters are read inside the posted runnable,
								// at the moment it runs.
								txtStatus.setText("Status: " + "\nNew on server: "
										+ mService.mSyncNewPlaylistsOnServer + "\nNew on device: "
										+ mService.mSyncNewPlaylistsOnDevice + "\nOut of sync: "
										+ mService.mSyncPlaylistsOutOfSync);
							}
						});
					}
				});
				
			}
		});
		diaSyncing.show();
	}
	private void ShowLogIn_Popup() {
		pwLogin = new Dialog(getActivity());
		pwLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwLogin.setContentView(R.layout.popup_login);
		pwLogin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final EditText txbLoginName = (EditText) pwLogin
				.findViewById(R.id.txbLoginName);
		final EditText txbLoginPass = (EditText) pwLogin
				.findViewById(R.id.txbLoginPass);
		final TextView tvForgotPassword = (android.widget.TextView) pwLogin
				.findViewById(R.id.tvForgotPassword);
		LinearLayout llMain = (LinearLayout) pwLogin.findViewById(R.id.LL_Login);
		txbLoginName.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		txbLoginPass.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light: R.drawable.dropdown_bg_dark);

		// Underline the text
		tvForgotPassword.setPaintFlags(tvForgotPassword.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// The remember-login flag defaults to false. The fields are prefilled only when it is true
		// and the service holds an account.
		boolean login = pref.getBoolean(getString(R.string.pref_rememberLogin),
				false);

		if (mService.getAccount() != null) {
			if (login) {
				txbLoginName.setText(mService.getAccount().getUsername());
				txbLoginPass.setText(mService.getAccount().getPassword());
			}
		}
		Button btnLogIn = (Button) pwLogin.findViewById(R.id.btnLogin);
		Button btnReg = (Button) pwLogin.findViewById(R.id.btnReg);
		btnLogIn.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		btnReg.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		btnLogIn.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		btnReg.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		
		final CheckBox CBRememberMe = (CheckBox) pwLogin
				.findViewById(R.id.CBRememberMe);
		CBRememberMe.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		CBRememberMe.setChecked(login);

		tvForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login dialog closes first, and the typed name is carried into the reset
				// popup.
				pwLogin.dismiss();
				ShowResetPw_Popup(txbLoginName.getText().toString());

			}
		});

		btnReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowRegister_Popup();
				pwLogin.dismiss();
				
			}
		});

		btnLogIn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// LogIn runs with the typed values whether or not "remember me" is checked. The
				// account is stored only when it is checked.
				LogIn(txbLoginName.getText().toString(), txbLoginPass.getText()
						.toString());
				pwLogin.dismiss();
				if (CBRememberMe.isChecked()) {
					Account acc = new Account();
					acc.setUsername(txbLoginName.getText().toString());
					acc.setPassword(txbLoginPass.getText().toString());
					GsAccount = acc;
					// Only this call is guarded against a null mService.
					if (mService != null) {
						mService.setAccount(acc);
					}
					SaveAccount();
				}
				// The flag is written on every login. Unchecking stores false, which stops the
				// next prefill, but the account already set on mService is not cleared here.
				SharedPreferences.Editor prefEditor = pref.edit();
				prefEditor.putBoolean(getString(R.string.pref_rememberLogin), CBRememberMe
						.isChecked());
				// commit writes synchronously on the calling thread; its success result is
				// ignored.
				prefEditor.commit();

			}
		});

		pwLogin.show();
		Window window = pwLogin.getWindow();
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}
}
