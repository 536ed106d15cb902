/* Stand-in for the phone: Robolectric hosts the app. This is the README's start command. */
package com.evrivo.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrivo.trial.oxford.concise_oxford_thesaurus.ClientState;
import com.evrivo.trial.oxford.concise_oxford_thesaurus.R;
import com.evrivo.trial.oxford.concise_oxford_thesaurus.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The sample bases are packed and served by DownloadServer; -Dbase=all|dict|none says which of
 * them are installed in internal storage beforehand. Start is launched, the ";"-separated -Dcommands are run one by one, and after each
 * the screen is printed. Activities started from the app are kept as a stack; a finished one goes
 * back to the one below it with the "result" command. The download stand-in stops with the run.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    private static final Pattern LINK = Pattern.compile("href=\"([^\"#][^\"]*)\"|window\\.location='([^']*)'");
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requests = new ArrayList<>();
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String path : new String[] { Environment.getDataDirectory().getPath(), app.getFilesDir().getPath(),
                app.getFilesDir().getParent(), Environment.getExternalStorageDirectory().getPath(), "/sdcard" })
            ShadowStatFs.registerStats(path, 1000000, 500000, 500000);
        // the phone plays any sound it is given, in one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            System.out.println("a sound plays");
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        File packed = new File(app.getCacheDir(), "download");
        packed.mkdirs();
        Packer.pack(packed);
        install(app, packed, System.getProperty("base", "all"));
        DownloadServer.start(packed);
        try {
            stack.add(Robolectric.buildActivity(Start.class).setup());
            requests.add(-1);
            loadPages(top().getWindow().getDecorView());
            settle();
            show();
            for (String command : System.getProperty("commands", "").split(";")) {
                if (command.trim().isEmpty())
                    continue;
                System.out.println("\n> " + command.trim());
                String trouble = execute(command.trim());
                if (trouble != null)
                    System.out.println(trouble);
                settle();
                show();
            }
        } finally {
            DownloadServer.stop();
        }
    }

    /** all: the three bases; dict: the dictionary only; none: nothing (LoadBase downloads them). */
    private static void install(Context ctx, File packed, String base) throws Exception {
        if (base.equals("none"))
            return;
        boolean all = base.equals("all");
        for (File f : packed.listFiles())
            if (all || f.getName().equals(ctx.getString(R.string.shdd_id_dictonary_part1) + ".prc"))
                Files.copy(f.toPath(), new File(ctx.getFilesDir(), f.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
        Start.getPreferences(ctx).edit().putInt("StorageBase", 2).putInt("StorageSound", 2)
                .putInt("StorageMorph", 2).putBoolean("WordBase", true).putBoolean("SoundBase", all)
                .putBoolean("MorphBase", all).putBoolean("ShowLoadKeyboard", false).commit();
    }

    /** Runs one command; returns what went wrong, or null. */
    private String execute(String command) throws Exception {
        String[] parts = command.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        Activity activity = top();
        Dialog dialog = dialog();
        View window = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        switch (parts[0]) {
        case "type":
            EditText input = window.findFocus() instanceof EditText ? (EditText) window.findFocus() : find(window, EditText.class);
            if (input == null)
                return "no input field on the screen";
            input.requestFocus();
            input.setText(arg);
            input.setSelection(input.length());
            return null;
        case "key":
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
            if (code == KeyEvent.KEYCODE_UNKNOWN)
                return "unknown key " + arg;
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
            // the phones of the app's time track the search key, so that its release opens search
            if (!window.dispatchKeyEvent(down) && code == KeyEvent.KEYCODE_SEARCH)
                window.getKeyDispatcherState().startTracking(down, window);
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            return null;
        case "row":
            ListView list = find(window, ListView.class);
            int row = Integer.parseInt(arg);
            if (list == null || list.getAdapter() == null || row < 0 || row >= list.getAdapter().getCount())
                return "no row " + row;
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
            return null;
        case "click":
            View view = window.findViewById(id(arg));
            if (view == null || !view.isShown() || !view.isEnabled())
                return view == null ? "no view " + arg : arg + " is hidden or disabled";
            view.performClick();
            return null;
        case "menu":
            if (dialog != null)
                return "a dialog is open";
            // the menu key opens the options panel (the focused view sees the key first)
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            settle();
            boolean chosen = activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id(arg), 0);
            activity.getWindow().closePanel(Window.FEATURE_OPTIONS_PANEL);
            return chosen ? null : "menu item " + arg + " is not offered";
        case "link":
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            List<String> links = web == null ? new ArrayList<>() : links(web);
            int n = Integer.parseInt(arg);
            if (n < 1 || n > links.size())
                return "no link " + n;
            System.out.println("following " + links.get(n - 1));
            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(n - 1)))
                web.loadUrl(links.get(n - 1));
            return null;
        case "dialog":
            if (dialog == null)
                return "no dialog";
            Button button = !(dialog instanceof AlertDialog) ? null : ((AlertDialog) dialog)
                    .getButton(arg.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
            if (button != null && button.isShown())
                button.performClick();
            else
                dialog.cancel();
            return null;
        case "result":
            return result();
        case "wait":
            waitForWork();
            return null;
        default:
            return "unknown command " + parts[0];
        }
    }

    /** The finished front activity goes away and its result goes to the one below it. */
    private String result() {
        int last = stack.size() - 1;
        Activity child = top();
        if (last == 0 || !child.isFinishing())
            return last == 0 ? "nothing to return to" : child.getClass().getSimpleName() + " has not finished";
        ActivityController<? extends Activity> parent = stack.get(last - 1);
        ActivityController<? extends Activity> controller = stack.remove(last);
        int request = requests.remove(last);
        ShadowActivity shadow = shadowOf(child);
        controller.pause();
        parent.restart();
        if (request >= 0) {
            System.out.println("result " + shadow.getResultCode() + " to request " + request);
            shadowOf(parent.get()).callOnActivityResult(request, shadow.getResultCode(), shadow.getResultIntent());
        }
        parent.resume();
        controller.stop().destroy();
        return null;
    }

    /** Runs what the main thread has to do and opens the activities the app started. */
    private void settle() throws ClassNotFoundException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            if (started == null)
                return;
            Intent intent = started.intent;
            System.out.println("started: " + describe(intent) + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(top().getPackageName()))
                continue;
            ActivityController<? extends Activity> parent = stack.get(stack.size() - 1);
            parent.pause();
            stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup());
            requests.add(started.requestCode);
            loadPages(top().getWindow().getDecorView());
            parent.stop();
        }
    }

    /** Background threads post their work to the main thread; done after ~1 s without any (at most 30 s). */
    private void waitForWork() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 1000) {
            Thread.sleep(50);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                settle();
                quiet = System.currentTimeMillis();
            }
        }
        // then let a second of the phone's time pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The showing dialog of the front activity, the newest first. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && (shown.get(i).getOwnerActivity() == null || shown.get(i).getOwnerActivity() == top()))
                return shown.get(i);
        return null;
    }

    private void show() {
        Activity activity = top();
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
        if (activity.isFinishing())
            out.append(" (finished, result ").append(shadowOf(activity).getResultCode()).append(stack.size() > 1 ? "; 'result' goes back)" : ")");
        if (activity instanceof Start)
            out.append("  mode ").append(ClientState.getMode());
        out.append('\n');
        screen(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog:\n");
            screen(dialog.getWindow().getDecorView(), out);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            StringBuilder text = new StringBuilder();
            if (toast.getView() != null)
                screen(toast.getView(), text);
            else
                text.append(ShadowToast.getTextOfLatestToast());
            out.append("toast: ").append(plain(text).replaceAll("<\\w+> \\| ", "")).append('\n');
        }
        System.out.print(out);
    }

    /** Visible texts, buttons (with their R.id names), list rows and web pages of a view tree. */
    private void screen(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        String name = idName(v);
        String tag = name == null ? "" : "  #" + name + (v.isEnabled() ? "" : " (disabled)");
        if (v instanceof WebView) {
            String html = html((WebView) v);
            String text = html == null ? "" : Html.fromHtml(html.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", " "))
                    .toString().replace('\uFFFC', ' ').replaceAll("[ \\t\\u00A0]+", " ").replaceAll("\\s*\\n\\s*", "\n").trim();
            if (!text.isEmpty())
                out.append("  page:\n    ").append(clip(text, 600).replace("\n", "\n    ")).append('\n');
            List<String> links = links((WebView) v);
            for (int i = 0; i < links.size(); i++)
                out.append("    link ").append(i + 1).append(": ").append(links.get(i)).append('\n');
        } else if (v instanceof ListView) {
            ListView list = (ListView) v;
            ListAdapter adapter = list.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            int selected = list.getSelectedItemPosition() >= 0 ? list.getSelectedItemPosition() : list.getFirstVisiblePosition();
            out.append("  list, ").append(count).append(" rows:\n");
            for (int i = Math.max(0, Math.min(selected - 2, count - 5)); i < count && i < Math.max(0, selected - 2) + 5; i++) {
                StringBuilder row = new StringBuilder();
                screen(adapter.getView(i, null, list), row);
                out.append(i == selected ? "  > " : "    ").append(i).append(": ").append(plain(row)).append('\n');
            }
        } else if (v instanceof TextView) {
            String text = clip(((TextView) v).getText().toString().trim().replaceAll("\\s*\\n\\s*", " / "), 300);
            if (v instanceof EditText)
                out.append("  input \"").append(text).append('"').append(tag).append('\n');
            else if (v instanceof CompoundButton)
                out.append(((CompoundButton) v).isChecked() ? "  (x) " : "  ( ) ").append(text).append(tag).append('\n');
            else if (v instanceof Button)
                out.append("  [").append(text).append(']').append(tag).append('\n');
            else if (!text.isEmpty())
                out.append("  ").append(text).append(tag).append('\n');
        } else if (v instanceof ImageView && name != null) {
            out.append("  <").append(name).append('>').append(v.isEnabled() ? "" : " (disabled)").append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                screen(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** As on the phone, the web views finish loading their pages and tell their clients. */
    private static void loadPages(View v) {
        if (v instanceof WebView)
            shadowOf((WebView) v).performSuccessfulPageLoadClientCallbacks();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            loadPages(((ViewGroup) v).getChildAt(i));
    }

    private static String html(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The page's links as the web view hands them to its client: resolved against the page's base. */
    private static List<String> links(WebView web) {
        List<String> links = new ArrayList<>();
        String html = html(web);
        Matcher m = LINK.matcher(html == null ? "" : html);
        while (m.find()) {
            String link = Html.fromHtml(m.group(1) != null ? m.group(1) : m.group(2)).toString();
            try {
                link = new URI(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl).resolve(link).toString();
            } catch (RuntimeException | URISyntaxException e) {
                // kept as written
            }
            links.add(link);
        }
        return links;
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown())
            return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** An R.id name of the app ("android:NAME" for the system's). */
    private int id(String name) {
        return top().getResources().getIdentifier(name, "id", top().getPackageName());
    }

    /** The R.id name of an app's view. */
    private static String idName(View v) {
        try {
            return v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String describe(Intent i) {
        return (i.getAction() != null ? i.getAction() + " " : "") + (i.getData() != null ? i.getData() + " " : "")
                + (i.getComponent() != null ? i.getComponent().getShortClassName() + " " : "")
                + (i.getExtras() != null ? i.getExtras().keySet() : "");
    }

    /** Screen lines as one line, without the id names. */
    private static String plain(StringBuilder lines) {
        return lines.toString().replaceAll("\\s+#\\w+", "").trim().replaceAll("\\s*\n\\s*", " | ");
    }

    private static String clip(String text, int max) {
        return text.length() > max ? text.substring(0, max) + "..." : text;
    }
}
