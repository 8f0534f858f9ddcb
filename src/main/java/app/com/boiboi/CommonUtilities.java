/*
 * Shared constants for push registration and logging, plus a helper that hands a text message to
 * the user interface as a broadcast instead of calling a screen directly.
 */
package app.com.boiboi;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
	
	/**
	 * URL the device registers with to receive notifications.
	 */
	static final String SERVER_URL = "http://app-server.example/app/notifications/register.php";
	
	

	/**
	 * Google API project id registered to use GCM.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "BoiBoi GCM";

	/**
	 * Intent used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION =
			"app.com.boiboi.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Receivers have to filter on DISPLAY_MESSAGE_ACTION and read the text under
		// EXTRA_MESSAGE; sendBroadcast returns at once and delivery happens later on the
		// receiver's side.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
