package com.app.groovemobile.classes;

import java.util.ArrayList;
import java.util.Date;

/**
 * A comment on a feature request, with the votes on it. Votes is null until assigned.
 */
public class RequestComment {
	public int ID;
	public int UserID;
	public String Comment;
	public Date Posted;
	public ArrayList<RequestVote> Votes;
}
