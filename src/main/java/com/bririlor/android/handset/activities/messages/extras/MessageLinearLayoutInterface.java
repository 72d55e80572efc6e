/*
 * Lets the adapter tell a row's wrapper view whether its message is read.
 */
package com.bririlor.android.handset.activities.messages.extras;

public interface MessageLinearLayoutInterface {

	void setRead(boolean read);
}
