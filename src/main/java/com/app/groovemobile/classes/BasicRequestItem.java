/*
 * Public-field record of a request post: its ids, title and description, vote and comment counts,
 * posting date, type and list of votes.
 */
package com.app.groovemobile.classes;

import java.util.ArrayList;
import java.util.Date;

public class BasicRequestItem{
		
	public int Id;
	public String Description;
	public String Title;
	public int User_id;
	public int UpVotes;
	public int DownVotes;
	public int CommentCount;
	public int My_id;	
	public Date Posted;
	public int type;
	public ArrayList<RequestVote> Votes;

}
