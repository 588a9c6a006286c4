// What a user sees and does on the app's screens under Robolectric: the texts shown, taps by text,
// drawer, menu, popup and dialog choices, waiting, and a picture. Used by the start and the tests.
package de.gartetix.vaccc.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import de.gartetix.vaccc.phone.Phone;
import de.greenrobot.event.EventBus;

public class Screen {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** What the app asked other apps to do (system settings, a mail app), newest last. */
    private final List<Intent> outside = new ArrayList<>();

    /** The application of the test that launched the app last. */
    private static Object application;

    /** Starts the app as the launcher does: by the launcher intent of its package. */
    public static Screen launch() {
        if (application != RuntimeEnvironment.getApplication()) {
            // A new test. The app's EventBus is static and Robolectric closes no activity, so the
            // screens of the tests before would still get this test's events: a bus of its own.
            application = RuntimeEnvironment.getApplication();
            try {
                Field bus = EventBus.class.getDeclaredField("defaultInstance");
                bus.setAccessible(true);
                bus.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Phone.prepare();
        Screen screen = new Screen();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        screen.start(intent);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!activities.isEmpty()) {
                activities.peek().pause().stop();
            }
            activities.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top. */
    public Activity activity() {
        return activities.peek().get();
    }

    /** Lets the app run for the given seconds, its looper time keeping up with real time, following started and finished screens. */
    public Screen idle(double seconds) {
        long now = System.currentTimeMillis();
        long end = now + (long) (seconds * 1000);
        long last = now;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            scroll(activity().getWindow().getDecorView());
            follow();
        } while (now < end);
        return this;
    }

    /** What a drawn frame does for scrolling views (pagers, drawers): moves them on. */
    private static void scroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Waits up to the given seconds until the text is shown. */
    public boolean waitFor(String text, double seconds) {
        return waitUntil(seconds, () -> texts().contains(text));
    }

    /** Lets the app run until the condition holds, at most the given seconds. */
    public boolean waitUntil(double seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(0.2);
        }
        return true;
    }

    private void follow() {
        Activity top = activity();
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(top.getPackageName())) {
            start(next);
        } else if (next != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())) {
            Phone.requestBluetooth(top, next);
        } else if (next != null) {
            outside.add(next);
        } else if (top.isFinishing() && activities.size() > 1) {
            activities.pop().pause().stop().destroy();
            activities.peek().restart().resume();
        }
    }

    /** Every text shown: the top screen's views, an open dialog's and the newest toast. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            for (int i = 0; i < popup.getMenu().size(); i++) {
                if (popup.getMenu().getItem(i).isVisible()) {
                    texts.add(popup.getMenu().getItem(i).getTitle().toString());
                }
            }
        }
        return texts;
    }

    /** The newest intent the app sent to another app, or null. */
    public Intent outside() {
        return outside.isEmpty() ? null : outside.get(outside.size() - 1);
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || (view.isLaidOut() && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the shown view with this text (or "#" and its id's name), or the row holding it. */
    public Screen tap(String text) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : activity().getWindow().getDecorView();
        View view = text.startsWith("#")
                ? root.findViewById(activity().getResources().getIdentifier(text.substring(1), "id", activity().getPackageName()))
                : find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + texts());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // a row of a list: the list handles the tap
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return idle(0.5);
            }
            view = (View) view.getParent();
        }
        view.performClick();
        return idle(0.5);
    }

    /** A shown view (or the first of its kind) of this type, or null. */
    public <T extends View> T view(Class<T> type) {
        return find(activity().getWindow().getDecorView(), type);
    }

    private static View find(View view, String text) {
        return find(view, shown -> shown instanceof TextView && text.equals(((TextView) shown).getText().toString()));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, (Predicate<View>) type::isInstance));
    }

    /** The first shown view of the tree that matches, or null; a hidden view hides its children too. */
    private static View find(View view, Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                return item;
            }
        }
        throw new AssertionError("no menu item \"" + title + "\"");
    }

    /** Chooses an item of the navigation drawer. */
    public Screen drawer(String title) {
        NavigationView navigation = find(activity().getWindow().getDecorView(), NavigationView.class);
        if (navigation == null) {
            navigation = (NavigationView) activity().findViewById(de.gartetix.vaccc.R.id.nav_view);
        }
        navigation.getMenu().performIdentifierAction(item(navigation.getMenu(), title).getItemId(), 0);
        return idle(1);
    }

    /** Chooses an item of the toolbar's options menu. */
    public Screen menu(String title) {
        Toolbar toolbar = view(Toolbar.class);
        activity().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(toolbar.getMenu(), title));
        return idle(0.5);
    }

    /** Chooses an item of the open popup menu. */
    public Screen popup(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = item(popup.getMenu(), title);
        popup.dismiss();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        return idle(0.5);
    }

    /** Types into the open dialog's text field. */
    public Screen type(String text) {
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        return idle(0.2);
    }

    /** Pulls the list down to refresh it. */
    public Screen pull() {
        SwipeRefreshLayout layout = view(SwipeRefreshLayout.class);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return idle(0.5);
    }

    /** What turning the phone does to the top screen: Android builds it anew from its saved state. */
    public Screen rotate() {
        activities.peek().recreate();
        return idle(0.5);
    }

    public Screen back() {
        if (dialog() != null) {
            dialog().cancel();
        } else {
            activity().onBackPressed();
        }
        return idle(0.5);
    }

    /** Draws the screen (and an open dialog over it) into a PNG file. */
    public File picture(File file) throws IOException {
        View decor = activity().getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(decor, canvas, width, height);
        Dialog dialog = dialog();
        if (dialog != null) {
            canvas.drawColor(0x66000000);
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate(40, height / 3f);
            draw(dialogView, canvas, width - 80, View.MeasureSpec.UNSPECIFIED);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void draw(View view, Canvas canvas, int width, int height) {
        int shownWidth = view.getWidth();
        int shownHeight = view.getHeight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                height == View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        : View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        if (shownWidth > 0 && shownHeight > 0) {
            // back to the size its window gave it, or a list would keep the drawing's single row
            view.measure(View.MeasureSpec.makeMeasureSpec(shownWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(shownHeight, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, shownWidth, shownHeight);
        }
    }
}
