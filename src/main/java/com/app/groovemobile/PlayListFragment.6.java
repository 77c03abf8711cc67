package com.app.groovemobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.connection.Updater;
import com.app.groovemobile.methods.UserDeletePlaylist;
import com.app.groovemobile.methods.UserRenamePlaylist;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.utils.UnCategorizedUtils;
import com.app.groovemobile.views.SearchViewCustom;
import java.util.ArrayList;

/**
 * Lists the local playlists held by MediaService and offers rename and delete popups. It also
 * checks for app updates. Work on the server is done on worker threads, and UI changes are posted
 * back through h.
 */
public class PlayListFragment extends Fragment implements SearchViewCustom.OnQueryTextListener, SearchViewCustom.OnSuggestionListener, IMediaService, DrawerLayout.DrawerListener {

    // Debug
    public String TAG = "PlayListFragment";
    private Handler h;
    private MediaService mService = null;
    /**
     * Static, so every instance shares it. AppBaseTheme selects the light colours; any other value
     * selects the dark ones.
     */
    public static int THEME = R.style.AppBaseTheme;
    private ListView lvLocalPlaylists;
    private PlaylistListAdapter LocalPlayListAdapter; // Adapters for Local Playlists
    private Dialog pwRename;
    private PopupWindow pwDeleteQuestion;
    private int screenHeight = 0, screenWidth = 0;
    private PopupWindow pwNewUpdate, pwReleaseNote;
    private Updater u;
    private String installation_id;

    /**
     * Shows a rename dialog for pl. Server playlists are renamed remotely first; local ones are
     * renamed at once. Both paths save and refresh the list.
     */
    private void ShowRename_Popup(final AwesomePlaylist pl)
    {
        pwRename = new Dialog(getActivity());
        pwRename.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pwRename.setContentView(R.layout.popup_rename);
        pwRename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText txtRename_Name = (EditText)pwRename.findViewById(R.id.txtRename_Name);
        LinearLayout llMain = (LinearLayout)pwRename.findViewById(R.id.llMain);
        txtRename_Name.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
        llMain.setBackgroundResource(THEME== R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

        Button btnRename_Save = (Button)pwRename.findViewById(R.id.btnRename_Save);
        btnRename_Save.setBackgroundColor(THEME== R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
        btnRename_Save.setBackgroundColor(THEME== R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
        btnRename_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is rejected; a name of only spaces passes.
                if(txtRename_Name.getText().toString() == "" || txtRename_Name.getText().toString().isEmpty())
                {
                    Toast.makeText(getActivity(), "You must enter a new name for the playlist", Toast.LENGTH_LONG).show();
                    return;
                }

                // Do the rename
                final int index = mService.getPlaylists().indexOf(pl);
                // Playlists with a positive ID exist on the server and are renamed there first.
                // Others are renamed only in memory.
                if(pl.getPlaylistID() > 0)
                {
                    // For server playlists this thread starts and the save below runs at once. The
                    // save stores the old name, and the new name is applied later on the handler
                    // only if the server agrees.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Do the rename on the server
                            int id = pl.getPlaylistID();
                            UserRenamePlaylist.UserRenamePlaylistResponse result = mService.RenameServerPlaylist(id, txtRename_Name.getText().toString());

                            // A null response shows no message; the dialog is still dismissed
                            // below.
                            if (result != null) {
                                if (result.result) {
                                    // Update the local playlists
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pl.setName(txtRename_Name.getText().toString());
                                            // Seconds are truncated and "000" appended, so the
                                            // stamp is in milliseconds rounded down to a whole
                                            // second. For example, 1234567 ms gives 1234, then
                                            // 1234000.
                                            pl.setAppModified(Long.parseLong(System.currentTimeMillis() / 1000  + "000"));
                                            // Same stamp with "100" appended, so GS-modified is
                                            // always 100 ms after app-modified. For example,
                                            // 1234567 ms gives 1234100.
                                            pl.setGSModified(Long.parseLong(System.currentTimeMillis() / 1000  + "100"));
                                            Toast.makeText(getActivity(), getResources().getString(R.string.renameSuccessful), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // Report to the user that the rename was not successful
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.renameUnsuccessful), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                            // Dismissal is posted whatever the server answered.
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    pwRename.dismiss();
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    pl.setName(txtRename_Name.getText().toString());
                    // Local-only playlists get the same pair of stamps as a server rename, with
                    // GS-modified 100 ms after app-modified.
                    pl.setAppModified(Long.parseLong(System.currentTimeMillis() / 1000  + "000"));
                    pl.setGSModified(Long.parseLong(System.currentTimeMillis() / 1000  + "100"));
                }

                // Update the service and trigger a save
                mService.getPlaylists().set(index, pl);
                mService.SavePlayList();
                pwRename.dismiss();
                UpdatePlaylistView();
            }
        });

        pwRename.show();

        Window window = pwRename.getWindow();
        // The dialog is 75 px narrower than the screen. Its width is set after show so it applies
        // to the shown window.
        window.setLayout(screenWidth - 75, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks before deleting pl. Server playlists are removed locally only after the server reports
     * result 1.
     */
    private void ShowDeleteQuestion_Popup(final AwesomePlaylist pl)
    {
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_delete_question, null);

        int width = screenWidth - 75;
        int height = screenHeight - 100;
        // Focusable, so the popup takes key events.
        pwDeleteQuestion = new PopupWindow(
                popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        pwDeleteQuestion.setOutsideTouchable(true);
        // A background drawable is set so the popup can be closed by touching outside it or
        // pressing back.
        pwDeleteQuestion.setBackgroundDrawable(new BitmapDrawable());
        pwDeleteQuestion.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        Button btnQYes = (Button) popupView.findViewById(R.id.btnQYes);
        Button btnQNo = (Button) popupView.findViewById(R.id.btnQNo);
        LinearLayout llMain = (LinearLayout)popupView.findViewById(R.id.llMain);

        btnQYes.setBackgroundColor(THEME== R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
        btnQNo.setBackgroundColor(THEME== R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
        llMain.setBackgroundResource(THEME== R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

        btnQYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<AwesomePlaylist> myPlaylists = mService.getPlaylists();
                // The index is taken at click time, and the posted removal below uses it later.
                // The list must not change order in between, or a different playlist is removed.
                final int index = myPlaylists.indexOf(pl);

                // If the playlist is already gone, nothing happens and the question stays open.
                if(index != -1)
                {
                    if(pl.getPlaylistID() > 0)
                    {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Delete the playlist on the server
                                int id = pl.getPlaylistID();
                                UserDeletePlaylist.UserDeletePlaylistResponse result = mService.DeletePlaylist(id, pl.getName());

                                // The question is closed as soon as the server replies, whatever
                                // the result.
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pwDeleteQuestion != null)
                                            pwDeleteQuestion.dismiss();
                                    }
                                });

                                // A null response removes nothing and shows no message.
                                if (result != null) {
                                    if (result.result == 1) {
                                        // Delete the local playlists and save
                                        h.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs on the handler thread, so the list is only
                                                // changed on the thread that posts through h.
                                                myPlaylists.remove(index);
                                                mService.setPlaylists(myPlaylists);
                                                mService.SavePlayList();
                                                UpdatePlaylistView();

                                                Toast.makeText(getActivity(), getResources().getString(R.string.deletePrivateSuccessful), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        // Report to the user that the delete was not successful
                                        h.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(),  getResources().getString(R.string.deletePrivateUnsuccessful), Toast.LENGTH_LONG).show();
                                                if (pwDeleteQuestion != null)
                                                    pwDeleteQuestion.dismiss();
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                    }
                    else
                    {
                        myPlaylists.remove(index);
                        mService.setPlaylists(myPlaylists);
                        mService.SavePlayList();
                        UpdatePlaylistView();
                    }

                    // Dismiss the popup
                    if(pwDeleteQuestion != null)
                        pwDeleteQuestion.dismiss();
                }
            }
        });

        btnQNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup
                pwDeleteQuestion.dismiss();
            }
        });
    }

    /**
     * Rebuilds the playlist list from the service's current playlists.
     */
    private void UpdatePlaylistView()
    {
        // With playlists, a fresh adapter replaces the old one. With none, the old adapter is
        // emptied instead. If no adapter was ever made, the list view is left as it is.
        if(mService.getPlaylists().size() > 0)
        {
            LocalPlayListAdapter =
                    new PlaylistListAdapter(getActivity(), R.layout.playlist_item, mService.getPlaylists());

            // The adapter is built on the calling thread, but it is attached and measured on the
            // handler thread.
            h.post(new Runnable() {
                @Override
                public void run() {
                    lvLocalPlaylists.setAdapter(LocalPlayListAdapter);
                    if(lvLocalPlaylists.getAdapter().getCount() > 0)
                        UnCategorizedUtils.setListViewHeightBasedOnChildren(lvLocalPlaylists);
                }
            });
        }
        else
        {
            if(LocalPlayListAdapter != null)
            {
                LocalPlayListAdapter.clear();
                LocalPlayListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks for an update on a worker thread and offers it on the handler thread.
     */
    private void CheckForUpdates()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The version stays empty if the package lookup fails, and it is still passed to
                // the updater.
                String version = "";
                try {
                    // getActivity() returns null once the fragment is detached, so this thread
                    // relies on the fragment staying attached.
                    version = getActivity().getPackageManager()
                            .getPackageInfo(getActivity().getPackageName(), 0).versionName;

                } catch (PackageManager.NameNotFoundException e) {
                    e.fillInStackTrace();
                    e.printStackTrace();
                }

                // A null result would throw when unboxed at the if.
                Boolean b = u.CheckForUpdates(getActivity(), version);
                // The update offer is only shown when the updater reports one, and always on the
                // handler thread.
                if(b) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            ShowUpdatePopup();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows the page from pref_whats_new_url in a dialog.
     */
    private void ShowWhatsNew()
    {
        // Show a web dialog
        WebView webView = new WebView(getActivity());
        webView.loadUrl(getString(R.string.pref_whats_new_url));

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        String title = getResources().getString(R.string.pref_whats_new);
        // Forces the title text to black whatever the theme.
        String html = "<font color='#000000'>" + title + "</font>";
        dialog.setTitle(Html.fromHtml(html));
        dialog.setView(webView);
        dialog.setPositiveButton(getString(R.string.renameOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the OK button clears the updated flag. Closing the dialog any other way
                // leaves it set, so it can be shown again.
                final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                edit.putBoolean(getActivity().getString(R.string.pref_updated_key), false);
                edit.commit();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Offers a found update. Yes opens the release note; No only closes the popup.
     */
    private void ShowUpdatePopup()
    {
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_new_update, null);

        int width = screenWidth - 75;
        int height = screenHeight - 100;
        pwNewUpdate = new PopupWindow(
                popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        pwNewUpdate.setOutsideTouchable(true);
        pwNewUpdate.setBackgroundDrawable(new BitmapDrawable());
        pwNewUpdate.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        Button btnQYes = (Button) popupView.findViewById(R.id.btnYesPlease);
        Button btnQNo = (Button) popupView.findViewById(R.id.btnNoThanks);
        LinearLayout llMain = (LinearLayout)popupView.findViewById(R.id.llMain);

        llMain.setBackgroundResource(THEME== R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

        btnQYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The release note opens before this popup closes. Both are sized from the same
                // screen width.
                ShowReleaseNotePopup();
                pwNewUpdate.dismiss();
            }
        });

        btnQNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup
                pwNewUpdate.dismiss();
            }
        });
    }

    /**
     * Shows the update's note with install and cancel buttons of equal width.
     */
    private void ShowReleaseNotePopup()
    {
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_whats_new, null);

        int width = screenWidth - 75;
        int height = screenHeight - 100;
        pwReleaseNote = new PopupWindow(
                popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        pwReleaseNote.setOutsideTouchable(true);
        pwReleaseNote.setBackgroundDrawable(new BitmapDrawable());
        pwReleaseNote.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        Button btnInstall = (Button) popupView.findViewById(R.id.btnInstall);
        Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
        LinearLayout llMain = (LinearLayout)popupView.findViewById(R.id.llMain);

        llMain.setBackgroundResource(THEME== R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
        // Each button gets half the popup width less 9 px. For example, a 720 px popup gives 720 /
        // 2 - 9 = 351 px per button.
        btnCancel.setWidth(pwReleaseNote.getWidth() / 2 - 9);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pwReleaseNote.getWidth() / 2 - 9, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = pwReleaseNote.getWidth() / 2 - 9;
        // One LayoutParams instance is shared by both buttons, so changing it changes both.
        btnCancel.setLayoutParams(lp);
        btnInstall.setWidth(pwReleaseNote.getWidth() / 2 - 9);
        btnInstall.setLayoutParams(lp);

        TextView tvReleaseNote = (TextView)popupView.findViewById(R.id.tvReleaseNote);
        // Reached only through ShowUpdatePopup after CheckForUpdates returned true; u.update is
        // read from the same updater.
        tvReleaseNote.setText(u.update.getNote());
        Log.d(TAG, "Note: " + tvReleaseNote.getText());

        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Begin downloading update
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The download runs off the main thread. The handler and screen size are
                        // passed on to the updater.
                        u.DownloadUpdate(getActivity(), h, screenWidth, screenHeight, u.update.getVersion(), installation_id);
                    }
                }).start();

                // Dismiss the popup
                pwReleaseNote.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup
                pwReleaseNote.dismiss();
            }
        });
    }
}
