package com.app.groovemobile;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.methods.GetAutoCompleteEx.GetAutoCompleteSeperator;
import com.app.groovemobile.methods.GetAutoCompleteEx.getAutoCompleteBase;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.views.SearchViewCustom.OnQueryTextListener;
import com.app.groovemobile.views.SearchViewCustom.OnSuggestionListener;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags.TagInfo;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PlayListFragment extends Fragment implements OnQueryTextListener, OnSuggestionListener,IMediaService,DrawerListener 
{
	/**
	 * Static, so a change here applies to every instance and to all adapters that read it.
	 */
	public static int THEME = R.style.AppBaseTheme;

	// Customer layout of miniplayer that will open up when a song is being
	// played
	private LinearLayout llMiniPlayer;

	// When checked, the user has opened Radio
	private ToggleButton tgbRadio;

	public String TAG = "PlayListFragment";
	
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
		}
	}
	
	// -------------------------------------------------------------------------------
	// The Adapter for the expiandable listview
	// -------------------------------------------------------------------------------

	// For PlayListItems
	class PlaylistListAdapter extends ArrayAdapter<AwesomePlaylist> 
	{
		private List<AwesomePlaylist> Playlists = null;
		private LayoutInflater inflator = null;

		public PlaylistListAdapter(Context context, int resource,
				List<AwesomePlaylist> Playlists) 
		{
			super(context, resource, Playlists);
			this.Playlists = Playlists;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			ViewHolder holder;
			if (convertView == null) 
			{
				// Inflating with a null parent means the root layout params from the XML are not
				// applied.
				convertView = inflator.inflate(R.layout.playlist_item, null);

				TextView tvChild = (TextView) convertView
						.findViewById(R.id.tvChild);

				TextView tvCount = (TextView) convertView
						.findViewById(R.id.tvChildCount);

				ImageView imgMenu = (ImageView) convertView
						.findViewById(R.id.imgMenu);

				ImageView imgNote = (ImageView) convertView
						.findViewById(R.id.imgNote);
				
				

				LinearLayout llMenu = (LinearLayout) convertView
						.findViewById(R.id.llMenu);
				
				ImageView imgSyncStatus = (ImageView)convertView.findViewById(R.id.imgSyncStatus);

				holder = new ViewHolder();
				holder.tvChild = tvChild;
				holder.tvCount = tvCount;
				holder.imgMenu = imgMenu;
				holder.imgNote = imgNote;
				holder.imgSyncStatus = imgSyncStatus;
				holder.llMenu = llMenu;
				convertView.setTag(holder);

			} 
			else 
			{
				// Rows created here always carry a ViewHolder tag, so the cast holds for views
				// this adapter inflated.
				holder = (ViewHolder) convertView.getTag();
			}

			AwesomePlaylist pl = Playlists.get(position);

			holder.tvChild.setText(pl.getName());

			Resources res = getResources();
			// The song count is passed twice: once to choose the plural form, and once as the
			// format argument.
			String TrackText = res.getQuantityString(R.plurals.PlayListPlural,
					pl.getSongs().size(), pl.getSongs().size());
			holder.tvCount.setText(TrackText);
			
			// The default AppBaseTheme pairs the dark note icon with the light arrow. Any other
			// THEME value swaps both.
			holder.imgNote
					.setImageResource(THEME == R.style.AppBaseTheme ?R.drawable.ic_media_note_dark
							: R.drawable.ic_media_note_light);
			holder.imgMenu
					.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.btn_quick_action_arrow_light
							: R.drawable.btn_quick_action_arrow_dark);
			
			// Sync status icon from the difference between the server and app modification times
			int imageResource = 0;
			// Signed gap between the server and app modification times. A negative gap becomes its
			// absolute value below: -5000 gives dif = 10000, so the result is 5000.
			long SyncTimeDif = pl.getGSModified() - pl.getAppModified();
			if(SyncTimeDif < 0)
			{
				long dif = -SyncTimeDif * 2;
				SyncTimeDif += dif;
			}
				
			// Any gap under one day (86,400,000 ms) shows as synced. A gap of exactly one day, or
			// one not below the current time, matches neither branch and leaves imageResource at
			// 0.
			if(SyncTimeDif >= 0 && SyncTimeDif < 24*60*60*1000)
				imageResource = R.drawable.sync_status_synced;
			else if(SyncTimeDif > 24*60*60*1000 && SyncTimeDif < System.currentTimeMillis())
				imageResource = R.drawable.sync_status_unsynced;
			
			// A zero app modification time or a zero playlist ID overrides the time check and
			// always shows not-synced.
			if(pl.getAppModified() == 0 || pl.getPlaylistID() == 0)
				imageResource = R.drawable.sync_status_not_synced;
			
			
			holder.imgSyncStatus.setImageResource(imageResource);
			// The tag is reset on every bind because rows are reused for other positions.
			holder.llMenu.setTag(pl);
			holder.llMenu.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					// The playlist is read from the tag at click time, so a recycled row reports
					// the playlist it was last bound to.
					AwesomePlaylist pl = (AwesomePlaylist) v.getTag();
					ShowPlaylistMenu(pl);
				}
			});
			return convertView;
		}
		
		public int getCount() 
		{
			// A null list shows as empty instead of throwing.
			return Playlists != null ? Playlists.size() : 0;
		}

		private class ViewHolder {
			public TextView tvChild;
			public TextView tvCount;
			public ImageView imgMenu;
			public ImageView imgNote;
			public ImageView imgSyncStatus;

			public LinearLayout llMenu;

		}
	}

	//For private playlists
	
	class PrivatePlaylistListAdapter extends ArrayAdapter<AwesomePlaylist> {
		private List<AwesomePlaylist> Playlists = null;
		private LayoutInflater inflator = null;

		public PrivatePlaylistListAdapter(Context context, int resource,
				List<AwesomePlaylist> Playlists) {
			super(context, resource, Playlists);
			this.Playlists = Playlists;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.playlist_item, null);

				TextView tvChild = (TextView) convertView
						.findViewById(R.id.tvChild);

				TextView tvCount = (TextView) convertView
						.findViewById(R.id.tvChildCount);

				ImageView imgMenu = (ImageView) convertView
						.findViewById(R.id.imgMenu);

				ImageView imgNote = (ImageView) convertView
						.findViewById(R.id.imgNote);

				holder = new ViewHolder();
				holder.tvChild = tvChild;
				holder.tvCount = tvCount;
				holder.imgMenu = imgMenu;
				holder.imgNote = imgNote;
				convertView.setTag(holder);

			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			AwesomePlaylist pl = Playlists.get(position);

			holder.tvChild.setText(pl.getName());

			Resources res = getResources();
			String TrackText = res.getQuantityString(R.plurals.PlayListPlural,
					pl.getSongs().size(), pl.getSongs().size());
			holder.tvCount.setText(TrackText);
			
			holder.imgNote
					.setImageResource(THEME == R.style.AppBaseTheme ?R.drawable.ic_media_note_dark
							: R.drawable.ic_media_note_light);
			holder.imgMenu
					.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.btn_quick_action_arrow_light
							: R.drawable.btn_quick_action_arrow_dark);
			
			holder.imgMenu.setTag(pl);
			holder.imgMenu.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					AwesomePlaylist pl = (AwesomePlaylist) v.getTag();
					ShowPrivatePlaylistMenu2(pl);

				}
			});
			return convertView;

		}

		public int getCount() {
			// A null list shows as empty instead of throwing.
			return Playlists != null ? Playlists.size() : 0;
		}

		private class ViewHolder {
			public TextView tvChild;
			public TextView tvCount;
			public ImageView imgMenu;
			public ImageView imgNote;
		}
	}

	
	// -------------------------------------------------------------------------------
	// This is the adapater for the song list
	// -------------------------------------------------------------------------------

	private class SongsAdapter extends BaseAdapter {
		private ArrayList<Song> songlist;

		private LayoutInflater inflator = null;

		public SongsAdapter(Context context, int resource,
				ArrayList<Song> songlist) {
			this.songlist = songlist;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.radio_item, null);

				TextView TitleText = (TextView) convertView
						.findViewById(R.id.tvTitle);
				TextView ArtistAlbum = (TextView) convertView
						.findViewById(R.id.tvArtistAndAlbum);
				ImageView imgMenus = (ImageView) convertView
						.findViewById(R.id.imgMenu);
				LinearLayout llBackground = (LinearLayout) convertView
						.findViewById(R.id.llBackground);
				LinearLayout cached = (LinearLayout) convertView
						.findViewById(R.id.lvCached);

				holder = new ViewHolder();
				holder.title = TitleText;
				holder.cached = cached;
				holder.ArtistAlbum = ArtistAlbum;
				holder.imgMenu = imgMenus;
				holder.llBackground = llBackground;
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Song song = (Song) songlist.get(position);
			holder.imgMenu.setTag(song);

			holder.title.setText(song.getTitle());
			holder.title
					.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
							.getColor(R.color.Black) : getResources().getColor(
							R.color.white));
			holder.ArtistAlbum.setText(song.getArtistName());
			holder.ArtistAlbum
					.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
							.getColor(R.color.ExpandGroupBackground)
							: getResources().getColor(R.color.light_gray));
			holder.llBackground
					.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
							.getColor(R.color.abs__background_holo_light)
							: getResources().getColor(
									R.color.abs__bright_foreground_disabled_holo_dark));
			holder.imgMenu
					.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_light
							: R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);

			int backgroundDraw = R.drawable.song_checked_xml;
			if (isAlreadyCached(song)) {
				holder.cached.setBackgroundDrawable(inflator.getContext()
						.getResources().getDrawable(backgroundDraw));
				holder.cached.setBackgroundColor(getResources().getColor(
						R.color.green_cache));
			} else {
				// A recycled row that showed a cached song must have its green background cleared
				// here.
				int color = Color.parseColor("#00000000");
				holder.cached.setBackgroundColor(color);
			}
			holder.imgMenu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					ImageView view = (ImageView) v;
					Log.e(TAG, ((Song) view.getTag()).getTitle());

					// The listener is replaced on every bind, so the position it passes is the one
					// this row currently shows.
					ShowSongMenu2((Song) view.getTag(), position,
							tgbRadio.isChecked());
				}
			});
			return convertView;

		}

		public int getCount() {
			// Unlike the playlist adapters, this has no null guard, so songlist must be non-null.
			return songlist.size();
		}

		@Override
		public Object getItem(int position) {
			return songlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across list changes.
			return position;
		}

		class ViewHolder {
			public TextView ArtistAlbum;
			public TextView title;
			public ImageView imgMenu;
			private LinearLayout cached;
			private LinearLayout llBackground;

		}
	}

	private class MySuggestionAdapter extends BaseAdapter {
		private ArrayList<getAutoCompleteBase> songlist;

		private LayoutInflater inflator = null;

		public MySuggestionAdapter(Context context, int resource,
				ArrayList<getAutoCompleteBase> songlist) {
			this.songlist = songlist;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			getAutoCompleteBase song = songlist.get(position);
			// Rows are inflated fresh on every call instead of reusing convertView. A recycled
			// separator view is therefore never rebound as an item, or the reverse.
			if (songlist.get(position) instanceof GetAutoCompleteSeperator) {
				convertView = inflator.inflate(R.layout.suggestion_seperator,
						null);
				Log.e(TAG, song.Name);
			} else
				convertView = inflator.inflate(R.layout.suggestion_item, null);

			ViewHolder holder;
			holder = new ViewHolder();
			holder.Name = (TextView) convertView.findViewById(R.id.tvName);
			holder.item = (getAutoCompleteBase) song;
			convertView.setTag(holder);

			holder.Name.setText(song.Name);
			holder.Name.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
					.getColor(R.color.Black) : getResources()
					.getColor(R.color.white));
			return convertView;

		}

		public int getCount() {
			return songlist.size();
		}

		@Override
		public Object getItem(int position) {
			return songlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public TextView Name;
			public getAutoCompleteBase item;
		}
	}

	private class SuggestionsAdapter extends CursorAdapter {
		public SuggestionsAdapter(Context context, Cursor c) {
			// Flags 0 registers no content observer and never auto-requeries; the cursor is only
			// refreshed when it is swapped.
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tv = (TextView) view;
			// getColumnIndex returns -1 when the cursor has no SUGGEST_COLUMN_TEXT_1 column.
			final int textIndex = cursor
					.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
			tv.setText(cursor.getString(textIndex));
		}
	}
	
	public class RadioSorter implements Comparator<TagInfo> 
	{

		@Override
		public int compare(TagInfo o1, TagInfo o2) 
		{
			// Channels are ordered by the natural compareTo of their Tag. A null Tag on o1 throws.
			return o1.Tag.compareTo(o2.Tag);
		}

	}
	
	// When the user wants to change radio channel
		class RadioChannelListAdapter extends ArrayAdapter<TagInfo> {
			public RadioChannelListAdapter(Context context, int resource,
					List<TagInfo> EqPresetList) {
				super(context, resource, EqPresetList);
				this.channelList = EqPresetList;
				inflator = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			private List<TagInfo> channelList = null;
			private LayoutInflater inflator = null;

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = inflator.inflate(R.layout.radio_channel_list_item,
							null);

					TextView TitleText = (TextView) convertView
							.findViewById(R.id.tbRadioName);

					holder = new ViewHolder();
					holder.title = TitleText;
					convertView.setTag(holder);

				} else
					holder = (ViewHolder) convertView.getTag();

				TagInfo RadioInfo = channelList.get(position);
				// The TagInfo is kept on the title view so handlers can recover the channel from
				// the view.
				holder.title.setTag(RadioInfo);

				holder.title.setText(RadioInfo.Tag);
				return convertView;
			}

			private class ViewHolder {
				public TextView title;
			}
		}

	// Hide or show miniplayer animation by changing its height
	class ani extends Animation
	{
		/**
		 * Defaults to opening; the constructor argument decides which direction is applied.
		 */
		private boolean AnimOpen = true;

		public ani(boolean Open)
		{
			AnimOpen = Open;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			// Height grows from Dip(0) to Dip(66) as interpolatedTime runs from 0 to 1. The
			// argument is rounded to a whole number first, so 66 * 0.5 passes 33.
			int newHeight = Dip(Math.round(66.0f * interpolatedTime));
			ViewGroup.LayoutParams lp = llMiniPlayer.getLayoutParams();
			if (!AnimOpen)
			{
				// While closing, the height is only ever lowered toward Dip(66) minus the grown
				// amount, never raised. At interpolatedTime 0.5, newHeight is Dip(33), so the
				// target is Dip(66) - Dip(33).
				if (lp.height >= Dip(66) - newHeight)
				{
					lp.height = Dip(66) - newHeight;
					Log.e(TAG, "" + (Dip(66) - newHeight));
				}
			}
			else
			{
				// Opening sets the height every frame, whatever it was before.
				lp.height = newHeight;
				Log.e(TAG, "" + newHeight);
			}
			// Re-applying the layout params is what makes the new height take effect on each
			// frame.
			llMiniPlayer.setLayoutParams(lp);
			llMiniPlayer.invalidate();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight)
		{
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds()
		{
			return true;
		}
	}
}
