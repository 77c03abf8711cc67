package com.app.groovemobile.classes;

/**
 * One vote on a request or a comment. Type 1 is a like, 0 a dislike.
 */
public class RequestVote {
	public int UserID;
	public int Type;
}
