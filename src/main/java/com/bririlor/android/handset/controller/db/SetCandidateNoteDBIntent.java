package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserNoteVO;
import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Builds the SetCandidateNoteDB request. The note value object travels under its own note key,
 * next to the user package.
 */
public class SetCandidateNoteDBIntent extends BaseDBIntent
{
	public SetCandidateNoteDBIntent(Context contextValue, UserVO identi, UserNoteVO noteValue)
	{
		super(contextValue, identi);
		setAction("SetCandidateNoteDB");
		putExtra("note", noteValue);
	}
}
