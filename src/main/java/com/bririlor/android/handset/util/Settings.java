/*
 * Callers get the single instance with getInstance, store the user and the courses after login,
 * and read them from any screen; flush empties them so the next login starts clean. Only offlineTS
 * and wiFi are volatile; the other fields have no synchronization of their own. The home list is
 * built on first use and then kept until flush.
 */
package com.bririlor.android.handset.util;

import android.content.Context;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.home.HomeNavItem;
import com.bririlor.android.handset.activities.home.IHomeNavItem;
import com.bririlor.android.handset.vo.ContactDiaryEntryTypeVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime state shared by the whole process: the logged-in user, the online state, the user's
 * courses and the home list. There is one instance; getters hand out the stored objects, so
 * changes made to them are seen everywhere.
 */
public class Settings {

	/**
	 * Created lazily under the class lock; flush touches it only if it already exists.
	 */
	private static Settings instance;

	/**
	 * The sign carries the state: positive is offline since that time, negative is online with
	 * the last success at minus that time. 0, the first state, is online.
	 */
	private volatile long offlineTS = 0;
	private volatile boolean wiFi;
	private UserVO user;
	private List<IdentityVO> identities;
	private List<ContactDiaryEntryTypeVO> diaryType;
	private List<IHomeNavItem> homeViewList;

	private Settings() { }

	/**
	 * The context is neither kept nor read, so every caller gets the same instance whatever
	 * context it passes.
	 */
	public static synchronized Settings getInstance(Context context) {
		if (instance == null)
			instance = new Settings();
		return instance;
	}

	/**
	 * Forgets what belongs to the logged-in user. The online state stays.
	 */
	public static synchronized void flush() {
		// Does nothing before the first getInstance, so flushing never creates the instance.
		if (instance != null) {
			instance.user = null;
			instance.identities = null;
			instance.diaryType = null;
			// Dropping the home list means its counts start again from 0 at the next
			// getHomeViewList.
			instance.homeViewList = null;
		}
	}

	public UserVO getUser() {
		return user;
	}

	public void setUser(UserVO user) {
		this.user = user;
	}

	/**
	 * The caller picks the sign: a positive time means offline, a negative one records an online
	 * success.
	 */
	public void setOfflineTS(long offlineTS) {
		this.offlineTS = offlineTS;
	}

	public boolean isOffline() {
		// 0 and negative values both count as online.
		return offlineTS > 0;
	}

	public void setWiFi(boolean wiFi) {
		this.wiFi = wiFi;
	}

	public void setIdentities(List<IdentityVO> identities) {
		this.identities = identities;
	}

	public int getIdentitiesSize() {
		// A null list and an empty one both count as 0.
		return identities == null ? 0 : identities.size();
	}

	/**
	 * The first course of the user, or null before the courses are loaded.
	 */
	public IdentityVO getCurrentIdentity() {
		// Goes through getIdentitiesSize, so both a null list and an empty one give null here.
		return getIdentitiesSize() == 0 ? null : identities.get(0);
	}

	public void setDiaryType(List<ContactDiaryEntryTypeVO> diaryType) {
		this.diaryType = diaryType;
	}

	/**
	 * The home screen rows: 0 to 2 the evidence in its three states (fresh, error, uploaded), 3
	 * the unread messages. Each carries a count.
	 */
	public List<IHomeNavItem> getHomeViewList() {
		// Built on the first call after start or flush; later calls return the same list object,
		// so changes made to it last until flush.
		if (homeViewList == null) {
			homeViewList = new ArrayList<IHomeNavItem>(4);
			homeViewList.add(HomeNavItem.create(R.string.home_nav_fresh, R.drawable.multimedia_evi, 0));
			homeViewList.add(HomeNavItem.create(R.string.home_nav_error, R.drawable.multimedia_broken_evi, 0));
			homeViewList.add(HomeNavItem.create(R.string.home_nav_uploaded, android.R.drawable.ic_menu_upload, 0));
			homeViewList.add(HomeNavItem.create(R.string.home_nav_messages, R.drawable.ic_messages, 0));
		}
		return homeViewList;
	}
}
