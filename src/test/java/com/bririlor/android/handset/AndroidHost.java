/*
 * Tests call start and then act with click, row, menu, back, home and answer, each of which ends
 * in settle, and read the front screen through top and view. settle loops: it idles the main
 * looper, runs started services, opens started activities and finishes a finishing front activity,
 * until a round finds nothing left. open and finishTop keep stack in step with the lifecycle calls
 * Android would make, and app code always receives parcelled copies of Intents. exit must end one
 * run before the next start in the same JVM.
 */
package com.bririlor.android.handset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.bririlor.android.handset.util.Settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's part of running the app under Robolectric, which only records what the app starts:
 * the manifest's launcher activity is opened; each started service (an IntentService) handles its
 * Intent; started activities are created on a back stack, the one below is paused and stopped,
 * and a finished one hands its result back; the main looper is idled so local broadcasts and
 * AsyncTask results arrive. Intents cross a Parcel, as they do between processes. Holds no app
 * logic.
 */
public class AndroidHost {

	/** An activity on the back stack, with the Intent and request code it was started with. */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent started;
		/**
		 * -1 for a plain start; otherwise the result goes back to the entry below when this one
		 * finishes.
		 */
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Intent started, int requestCode) {
			this.controller = controller;
			this.started = started;
			this.requestCode = requestCode;
		}
	}

	/**
	 * Ordered bottom to top; the last entry is the front screen.
	 */
	private final List<Entry> stack = new ArrayList<Entry>();
	/** Intents for activities outside the app (mail, dialer, camera ...), in order. */
	public final List<Intent> external = new ArrayList<Intent>();
	public final Application app = RuntimeEnvironment.getApplication();

	/** Opens the launcher activity as a device would. */
	public static AndroidHost start() {
		// AsyncTask work runs when started, its result arrives when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				// Runs the task on the calling thread at once, so doInBackground has finished
				// before the call that started it returns.
				command.run();
			}
		});
		// A new process: no singletons left from an earlier run in this JVM. The local broadcast
		// manager goes when a run exits (see exit): the Application, created before this, has
		// registered on a new one, which took the earlier run's application as its context.
		ReflectionHelpers.setStaticField(Settings.class, "instance", null);
		AndroidHost host = new AndroidHost();
		LocalBroadcastManager local = ReflectionHelpers.getStaticField(LocalBroadcastManager.class, "mInstance");
		if (local != null)
			ReflectionHelpers.setField(local, "mAppContext", host.app);
		// The launcher Intent comes from the manifest, and open builds it as the first entry with
		// no request code.
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		host.open(launch, -1);
		host.settle();
		return host;
	}

	public Activity top() {
		// Null when the stack is empty, as it is after close.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		Activity top = top();
		// Fails naming both classes, which tells a test more than a ClassCastException would.
		if (!type.isInstance(top))
			throw new AssertionError("front screen is " + (top == null ? "none" : top.getClass().getName()) + ", not " + type.getName());
		return (T) top;
	}

	public <T extends View> T view(int id) {
		// Searches only the front activity's views.
		T view = top().findViewById(id);
		if (view == null)
			throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + top().getClass().getSimpleName());
		return view;
	}

	public void click(int viewId) {
		view(viewId).performClick();
		settle();
	}

	/** Taps a row of a list on the front screen. */
	public void row(int listId, int position) {
		row(this.<AdapterView<?>>view(listId), position);
	}

	public void row(AdapterView<?> list, int position) {
		// No view is passed; the list's click listener gets the position and the adapter's id for
		// that row.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		settle();
	}

	public void menu(int itemId) {
		// Runs the front activity's menu handling for the item id, as a tap on the menu would.
		shadowOf(top()).clickMenuItem(itemId);
		settle();
	}

	public void back() {
		// The activity decides what back does; if it finishes, settle turns that into finishTop.
		top().onBackPressed();
		settle();
	}

	/** The user leaves the app for the home screen: the front activity is paused and stopped. */
	public void home() {
		// The entry stays on the stack, stopped but not destroyed.
		stack.get(stack.size() - 1).controller.pause().stop();
		settle();
	}

	/** An activity outside the app answers the front screen's last request. */
	public void answer(int resultCode, Intent data) {
		Intent request = external.get(external.size() - 1);
		// Robolectric finds the request code by matching this Intent with what the front activity
		// started for a result.
		shadowOf(top()).receiveResult(request, resultCode, data);
		settle();
	}

	/** Runs what the app started until nothing is left to do. */
	public void settle() {
		// The cap turns an endless chain of starts into a test failure rather than a hang.
		for (int round = 0; round < 10000; round++) {
			// Idling first delivers posted work such as broadcasts, AsyncTask results and handler
			// messages, and that work may start more services or activities.
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> services = new ArrayList<Intent>();
			// Drains every pending start at once, so each service class handles all of them on one
			// instance.
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
				services.add(service);
			if (!services.isEmpty()) {
				runServices(services);
				// Starts a new round, because a service may have posted work that needs the looper
				// again.
				continue;
			}
			Intent activity = shadowOf(app).getNextStartedActivity();
			if (activity != null) {
				// Pairs the started activity with the front activity's next started-for-result
				// record; with none, it opens as a plain start.
				ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
				open(activity, forResult == null ? -1 : forResult.requestCode);
				continue;
			}
			// Only the front entry is finished with its result; a finishing activity lower down,
			// one that started another and then finished, is just destroyed by the loop below.
			if (top() != null && top().isFinishing()) {
				finishTop();
				continue;
			}
			// Reached only when nothing else is pending; walking from high index to low keeps the
			// indexes still to be visited valid while entries are removed.
			for (int i = stack.size() - 2; i >= 0; i--)
				if (stack.get(i).controller.get().isFinishing())
					stack.remove(i).controller.destroy();
			return;
		}
		throw new AssertionError("the app never settles");
	}

	/** Ends every activity. */
	public void close() {
		// Ends the task top first, pausing, stopping and destroying each entry.
		while (!stack.isEmpty())
			stack.remove(stack.size() - 1).controller.pause().stop().destroy();
		// Runs whatever destroy posted before the test checks the state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The process ends: every activity, and the local broadcast manager with it. */
	public void exit() {
		close();
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			// The round trip through a Parcel fails on extras that can't be parcelled, as a real
			// start would, and gives the receiver its own copies of the extras.
			intent.writeToParcel(parcel, 0);
			// Rewinds, so that reading starts at what was just written.
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			// Lets the copy unparcel Parcelable classes of the app and the tests from its extras.
			copy.setExtrasClassLoader(AndroidHost.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Each service handles the Intents started for it one after another, on one instance that
	 * stops once they are done, as an IntentService with a queue does.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void runServices(List<Intent> intents) {
		// A LinkedHashMap keeps the order of first start, which is also the order of destroy.
		Map<String, IntentServiceController> running = new LinkedHashMap<String, IntentServiceController>();
		for (Intent intent : intents) {
			String name = intent.getComponent().getClassName();
			if (!running.containsKey(name)) {
				try {
					// Built with the first Intent for its class; create runs onCreate once for the
					// whole batch.
					running.put(name, Robolectric.buildIntentService((Class) Class.forName(name), intent).create());
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			// Called directly, through reflection because the method is protected, with each
			// Intent parcelled on its own.
			ReflectionHelpers.callInstanceMethod(running.get(name).get(), "onHandleIntent",
					ReflectionHelpers.ClassParameter.from(Intent.class, parcelled(intent)));
		}
		// Destroyed only after the whole batch, so OrmLiteBaseIntentService keeps its helper
		// across the queue.
		for (IntentServiceController service : running.values())
			service.destroy();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void open(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		// An Intent with no explicit component or aimed at another package is only recorded in
		// external for answer and for test checks.
		if (component == null || !app.getPackageName().equals(component.getPackageName())) {
			external.add(intent);
			return;
		}
		ActivityInfo info;
		Class cls;
		try {
			info = app.getPackageManager().getActivityInfo(component, 0);
			cls = Class.forName(component.getClassName());
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			// The activity must be declared in the manifest and loadable, or the test fails at
			// once.
			throw new AssertionError("not an activity of the manifest: " + component.getClassName(), e);
		}
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			// Clear-task ends every activity, and the new one becomes the only entry.
			close();
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
			int found = -1;
			// Keeps the topmost entry of the same class, because the last match wins.
			for (int i = 0; i < stack.size(); i++)
				if (stack.get(i).controller.get().getClass() == cls)
					found = i;
			// Without clear-top, only the front entry can be reused. For example, starting
			// single-top A on [A,B,A] finds index 2, the top, so it is reachable; on [A,B] it
			// finds index 0, which is not the top, so a new A is pushed.
			boolean reachable = found >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || found == stack.size() - 1);
			if (reachable && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
				// Single-top: everything above the found entry finishes, and the existing instance
				// gets the Intent through onNewIntent.
				while (stack.size() > found + 1)
					finishTop();
				stack.get(found).controller.newIntent(parcelled(intent));
				return;
			} else if (reachable) {
				// Standard mode with clear-top finishes the old instance too, and a new one is
				// built in its place, as Android recreates it.
				while (stack.size() > found)
					finishTop();
			}
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// The entry below is paused before the new one is set up and stopped after it, which is
		// the order Android uses.
		if (below != null)
			below.controller.pause();
		// The original Intent is kept on the entry, to be matched against the caller's record when
		// the result is returned.
		stack.add(new Entry(Robolectric.buildActivity(cls, parcelled(intent)).setup(), intent, requestCode));
		if (below != null)
			below.controller.stop();
	}

	/**
	 * The front activity goes; the one below comes back with its result. After up navigation the
	 * task goes back to the parent, if it is in the task, which gets the up Intent.
	 */
	private void finishTop() {
		// Removing the entry for the front activity both reads its up Intent and makes sure it is
		// used only once.
		Intent up = ShadowUpActivity.UP.remove(top());
		int parent = -1;
		// Looks only below the front; the last match, the one nearest the top, is taken as the
		// parent.
		for (int i = 0; up != null && i < stack.size() - 1; i++)
			if (stack.get(i).controller.get().getClass().getName().equals(up.getComponent().getClassName()))
				parent = i;
		finishFront();
		while (parent >= 0 && stack.size() > parent + 1)
			finishFront();
		// With no parent in the task, only the front finishes, just as with a plain finish.
		if (parent >= 0)
			stack.get(parent).controller.newIntent(parcelled(up));
	}

	private void finishFront() {
		Entry gone = stack.remove(stack.size() - 1);
		Activity activity = gone.controller.get();
		// Paused first; the entry below then restarts, gets its result and resumes, and only after
		// that is this one stopped and destroyed.
		gone.controller.pause();
		if (!stack.isEmpty()) {
			Entry back = stack.get(stack.size() - 1);
			back.controller.restart();
			// Only an entry started for a result hands one back; its data is parcelled like any
			// Intent, and null stays null.
			if (gone.requestCode >= 0) {
				ShadowActivity shadow = shadowOf(activity);
				Intent data = shadow.getResultIntent() == null ? null : parcelled(shadow.getResultIntent());
				shadowOf(back.controller.get()).receiveResult(gone.started, shadow.getResultCode(), data);
			}
			back.controller.resume();
		}
		// With nothing below, the activity simply ends and top returns null from then on.
		gone.controller.stop().destroy();
	}
}
