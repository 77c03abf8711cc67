/*
 * Shows playlist names in a spinner, building each row from playlist_list_item for both the closed
 * view and the drop-down list. The adapter keeps the list it was given, so changes the caller
 * makes to that list appear once forceReload calls notifyDataSetChanged.
 */
package com.app.groovemobile.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.groovemobile.R;
import com.app.groovemobile.classes.Playlist;

import java.util.ArrayList;
import java.util.List;

public class SpinnerListAdapter extends BaseAdapter 
{
 private List<Playlist> playlists;
 private Activity c;
 public SpinnerListAdapter(ArrayList<Playlist> pls, Activity c)
 {
  this.playlists = pls;
  this.c = c;
 }
 public void forceReload()
 {
  notifyDataSetChanged();
 }
 
 
 @Override
 public int getCount() 
 {
  return playlists.size();
 }

 @Override
 public Object getItem(int position) 
 {
  return playlists.get(position);
 }

 @Override
 public long getItemId(int position) 
 {
  // The position serves as the id, so ids follow order, not playlist identity.
  return position;
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent) 
 {   
  
  // A new row is inflated on each call; convertView is not reused.
  View view = c.getLayoutInflater().inflate(R.layout.playlist_list_item, null);
  TextView playlistName = (TextView)view.findViewById(R.id.tbSongName);
  
  // A null name leaves whatever text the layout defines.
  if(playlists.get(position).getName() !=  null)
  {
      playlistName.setText(playlists.get(position).getName());
      playlistName.setTextColor(Color.BLACK);
  }
  
  return view;
 }
@Override
public View getDropDownView(int position, View convertView, ViewGroup parent) {
	  View view = c.getLayoutInflater().inflate(R.layout.playlist_list_item, null);
	  TextView playlistName = (TextView)view.findViewById(R.id.tbSongName);
	  
	  if(playlists.get(position).getName() !=  null)
	  {
	      playlistName.setText(playlists.get(position).getName());
	      playlistName.setTextColor(Color.BLACK);
	  }
	  
	  return view;}
 
}
