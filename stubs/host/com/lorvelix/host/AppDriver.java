/*
 * Host stand-in: plays the phone's part under Robolectric. It starts the app's activities as the system would
 * (launcher intent, startActivity with its task flags and the launch modes, startActivityForResult with results
 * handed back, finish, back), gives GL views their surface, opens notifications, lets the main looper and
 * background work run, and prints what the screen shows; a disabled view takes no tap. The phone has WeChat and QQ
 * installed and a gallery (MediaStandIn). No job logic lives here.
 */
package com.lorvelix.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class AppDriver {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        // a screen started for a result that finished while this one was covered: heard when this one comes back
        Entry result;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private static AppDriver current;
    private final List<Entry> stack = new ArrayList<>();
    private final Set<GLSurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<GLSurfaceView, Boolean>());
    private final PrintStream out;
    private int toasts;

    public AppDriver(PrintStream out) {
        this.out = out;
        // a new session (the next test) starts on a phone whose earlier screens are closed
        if (current != null) {
            for (int i = current.stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = current.stack.get(i).controller;
                try {
                    if (i == current.stack.size() - 1) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                } catch (RuntimeException ignored) {
                }
            }
        }
        current = this;
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        // the phone's media decoder: any clip opens in a tenth of a second and plays for three seconds
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 100);
            }
        });
        for (String name : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity, as a tap on the app's icon does. */
    public Activity launch() {
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    public Activity launch(Intent intent) {
        start(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                out.println("(no activity handles " + intent + ")");
                return;
            }
            name = info.activityInfo.name;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            out.println("(no activity class " + name + ")");
            return;
        }
        // task flags and launch modes as the system treats them
        int flags = intent.getFlags();
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            launchMode = app().getPackageManager().getActivityInfo(new ComponentName(app(), name), 0).launchMode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        int running = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass() == cls && !stack.get(i).controller.get().isFinishing()) {
                running = i;
            }
        }
        boolean resumed = true;
        if (!clearTask && running >= 0 && (clearTop || singleTop && running == stack.size() - 1)) {
            // the screens above the running one close; a single-top one takes the intent, else it starts anew
            int top = stack.size() - 1;
            while (stack.size() > running + (singleTop ? 1 : 0)) {
                close(stack.size() - 1, stack.size() - 1 == top);
            }
            if (singleTop) {
                ActivityController<? extends Activity> controller = stack.get(running).controller;
                if (running != top) {
                    controller.restart();
                }
                controller.newIntent(intent);
                if (running != top) {
                    controller.resume();
                }
                return;
            }
            resumed = false;
        }
        List<Entry> task = clearTask ? new ArrayList<>(stack) : new ArrayList<Entry>();
        Activity previous = top();
        if (previous != null && resumed) {
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(controller, intent, requestCode));
        controller.setup();
        createSurfaces(controller.get().getWindow().getDecorView());
        if (previous != null && resumed && !previous.isFinishing()) {
            stack.get(stack.size() - 2).controller.stop();
        }
        // a new task without the old one: its screens are destroyed
        for (Entry entry : task) {
            if (entry.controller.get() == previous && previous.isFinishing()) {
                entry.controller.stop();
            }
            stack.remove(entry);
            entry.controller.destroy();
        }
    }

    /** Destroys a screen that a task flag clears; the resumed top one is paused and stopped first. */
    private void close(int index, boolean resumed) {
        ActivityController<? extends Activity> controller = stack.remove(index).controller;
        if (resumed) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /** Hands on what the app started or finished, and runs the main looper, until nothing is left to do. */
    public void settle() {
        for (int round = 0; round < 40; round++) {
            boolean changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            if (top() != null) {
                createSurfaces(top().getWindow().getDecorView());
            }
            ShadowActivity.IntentForResult next;
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                shadowOf(app()).getNextStartedActivity();
                start(next.intent, next.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (entry.controller.get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            if (!changed && round > 3) {
                break;
            }
            sleep(15);
        }
        int shown = ShadowToast.shownToastCount();
        if (shown > toasts) {
            toasts = shown;
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        boolean wasTop = index == stack.size();
        // an activity under the top one was paused when the top one started, and is not paused twice
        if (wasTop) {
            entry.controller.pause();
        }
        entry.controller.stop().destroy();
        // its result goes to the screen that started it, the one under it, whether or not it was on top
        if (entry.requestCode >= 0 && index > 0) {
            stack.get(index - 1).result = entry;
        }
        if (wasTop && !stack.isEmpty()) {
            Entry under = stack.get(stack.size() - 1);
            if (under.result != null) {
                ShadowActivity shadow = shadowOf(under.result.controller.get());
                shadowOf(under.controller.get()).receiveResult(under.result.intent, shadow.getResultCode(),
                        shadow.getResultIntent());
                under.result = null;
            }
            under.controller.restart().resume();
        }
    }

    /**
     * Gives each GL view on screen its surface once, as the phone's GL thread does: on that thread, the view's
     * renderer hears onSurfaceCreated, then onSurfaceChanged with the view's size.
     */
    private void createSurfaces(View view) {
        if (view instanceof GLSurfaceView && view.isShown() && surfaces.add((GLSurfaceView) view)) {
            final GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
            final int width = view.getWidth();
            final int height = view.getHeight();
            if (renderer != null) {
                ((GLSurfaceView) view).queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderer.onSurfaceCreated(null, null);
                        renderer.onSurfaceChanged(null, width, height);
                    }
                });
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Opens the newest notification, as a tap on it does (one that cancels itself on a tap goes). */
    public boolean openNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification latest = null;
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (latest == null || posted.getPostTime() >= latest.getPostTime()) {
                latest = posted;
            }
        }
        if (latest == null || latest.getNotification().contentIntent == null) {
            out.println("(no notification to open)");
            return false;
        }
        Notification notification = latest.getNotification();
        out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(latest.getTag(), latest.getId());
        }
        start(shadowOf(notification.contentIntent).getSavedIntent(), -1);
        settle();
        return true;
    }

    /** Waits real and looper time, so that timers and background work can run. */
    public void waitFor(long ms) {
        for (long done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            sleep(50);
        }
        settle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /** The window on top: the newest showing dialog, else the top activity's. */
    public View window() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity activity = top();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && ownedByTop(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** A dialog of an activity under the top one is covered by that activity, as on the phone. */
    private boolean ownedByTop(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || context == top();
    }

    public String idName(int id) {
        if (id == View.NO_ID) {
            return null;
        }
        try {
            return app().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return null;
        }
    }

    /** Every view of the top window with this id name, in drawing order. */
    public List<View> find(String idName) {
        List<View> found = new ArrayList<>();
        collect(window(), idName, found);
        return found;
    }

    public View view(String idName) {
        List<View> found = find(idName);
        return found.isEmpty() ? null : found.get(0);
    }

    private void collect(View view, String idName, List<View> found) {
        if (view == null) {
            return;
        }
        if (idName.equals(idName(view.getId()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), idName, found);
            }
        }
    }

    /** Taps a view; with n, the n-th item of a list, the n-th tab of a TabLayout (or the n-th view with that id). */
    public boolean tap(String idName, int n) {
        List<View> found = find(idName);
        if (found.isEmpty()) {
            out.println("(no view " + idName + ")");
            return false;
        }
        View view = found.get(0);
        // a ViewPager keeps its off-screen pages attached: the view on screen goes first
        for (View candidate : found) {
            if (candidate.getGlobalVisibleRect(new android.graphics.Rect())) {
                view = candidate;
                break;
            }
        }
        if (n >= 0 && !(view instanceof AdapterView) && !(view instanceof RecyclerView) && !(view instanceof TabLayout)) {
            if (n >= found.size()) {
                out.println("(no view " + idName + " " + n + ")");
                return false;
            }
            view = found.get(n);
            n = -1;
        }
        // a disabled view takes no tap, as on the phone
        if (!view.isEnabled()) {
            out.println("(" + idName + " is disabled)");
            return false;
        }
        if (n >= 0 && view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            View child = list.getChildAt(n - list.getFirstVisiblePosition());
            list.performItemClick(child, n, list.getAdapter().getItemId(n));
        } else if (n >= 0 && view instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) view).findViewHolderForAdapterPosition(n);
            if (holder == null) {
                out.println("(no item " + n + " in " + idName + ")");
                return false;
            }
            holder.itemView.performClick();
        } else if (n >= 0 && view instanceof TabLayout) {
            if (((TabLayout) view).getTabAt(n) == null) {
                out.println("(no tab " + n + " in " + idName + ")");
                return false;
            }
            ((TabLayout) view).getTabAt(n).select();
        } else {
            view.performClick();
        }
        settle();
        return true;
    }

    public boolean type(String idName, String text) {
        View view = view(idName);
        if (!(view instanceof TextView)) {
            out.println("(no text field " + idName + ")");
            return false;
        }
        view.requestFocus();
        ((TextView) view).setText(text);
        if (view instanceof EditText) {
            ((EditText) view).setSelection(((EditText) view).length());
        }
        settle();
        return true;
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** Prints the top activity, a showing dialog, and their visible views with id names and texts. */
    public void show() {
        Activity activity = top();
        out.println("== " + (activity == null ? "(no activity)" : activity.getClass().getSimpleName()));
        if (activity != null) {
            print(activity.getWindow().getDecorView(), 1);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.println("== dialog " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), 1);
        }
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view.getId());
        StringBuilder line = new StringBuilder();
        if (id != null) {
            line.append(" #").append(id);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            line.append(" hint=\"").append(((TextView) view).getHint()).append('"');
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        }
        if (view instanceof WebView) {
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof AbsListView || view instanceof RecyclerView) {
            line.append(" items=").append(view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                    ? ((RecyclerView) view).getAdapter().getItemCount()
                    : view instanceof AbsListView && ((AbsListView) view).getAdapter() != null
                    ? ((AbsListView) view).getAdapter().getCount() : 0);
        }
        boolean named = line.length() > 0 || view instanceof ImageView && view.hasOnClickListeners();
        if (named) {
            StringBuilder indent = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                indent.append("  ");
            }
            out.println(indent + view.getClass().getSimpleName() + line);
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), named ? depth + 1 : depth);
            }
        }
    }

    /** Draws the top window into a PNG file. */
    public void shot(String file) throws Exception {
        View base = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        base.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View view = dialog.getWindow().getDecorView();
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
