/*
 * The app's start here: Robolectric is the Android host. It starts the application from the
 * manifest; AppHost makes the RoboSpice service binding, opens the launcher activity and plays the
 * user's steps from -Dsteps (see README.md), printing and photographing the top screen after each.
 * The app's CMS, CRM and teaser images point at ShopServer, started here.
 * Run it with: mvn -q test -Dtest=AppHost -Dsteps="..."
 */
package com.lannonex.marcopolo.customer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.apiclient.MarcoPoloSpiceService;
import com.lannonex.marcopolo.customer.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private int screenNumber;
	private int toastCount;
	private final Map<WebView, String> loadedPages = new WeakHashMap<>();

	/** Makes the service binding that Android would make for RoboSpice's SpiceManager. */
	public static void bindSpiceService(Application app) {
		Service service = Robolectric.buildService(MarcoPoloSpiceService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MarcoPoloSpiceService.class),
				service.onBind(new Intent(app, MarcoPoloSpiceService.class)));
	}

	/** Points the app's CMS, CRM and teaser image settings at the stand-in server. */
	public static void pointAt(ShopServer server) {
		Constants.CMS_URL = server.url("");
		Constants.CRM_URL = "http://127.0.0.1:" + server.port();
		Constants.TEASER_FILES_URL = server.url("files/");
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		bindSpiceService(app);
		ShopServer server = new ShopServer(0, 5);
		pointAt(server);
		System.out.println("shop, CMS, CRM and store server at " + server.url(""));
		// permissions are granted as at install
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		launch();
		settle(1);
		show();
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			try {
				play(step);
			} catch (Exception e) {
				System.out.println("step failed: " + e);
			}
			settle(1);
			show();
		}
	}

	private void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
		start(main);
	}

	private void play(String step) throws Exception {
		String[] words = step.split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "open":
				start(new Intent().setClassName(app, app.getPackageName() + "." + arg));
				break;
			case "click":
				click(arg);
				break;
			case "type":
				String[] field = arg.split("\\s+", 2);
				((TextView) find(field[0], false)).setText(field.length > 1 ? field[1] : "");
				break;
			case "date":
				String[] date = arg.split("-");
				DatePickerDialog picker = (DatePickerDialog) topDialog();
				picker.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				break;
			case "scan":
				Result result = new Result();
				result.setContents(arg);
				((ZBarScannerView.ResultHandler) top()).handleResult(result);
				break;
			case "location":
				String[] latLng = arg.split("\\s+");
				Location location = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(Double.parseDouble(latLng[0]));
				location.setLongitude(Double.parseDouble(latLng[1]));
				location.setTime(System.currentTimeMillis());
				LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
				shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
				shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
				break;
			case "wait":
				settle(Double.parseDouble(arg));
				break;
			case "back":
				if (topDialog() != null) {
					topDialog().onBackPressed();
				} else {
					top().onBackPressed();
				}
				break;
			case "swipe":
				View pager = find(arg, false);
				long down = SystemClock.uptimeMillis();
				for (int i = 0; i <= 3; i++) {
					// A swipe on a device sends many move events. This one sends down, two moves
					// and up, 20 ms apart, with x at 0.9, 0.65, 0.4 and 0.15 of the width.
					int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
					pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, pager.getWidth() * (0.9f - i * 0.25f), pager.getHeight() / 2f, 0));
				}
				break;
			case "rotate":
				boolean portrait = app.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
				RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
				stack.get(stack.size() - 1).configurationChange().visible();
				break;
			case "link":
				WebView page = webView(screen());
				// On a device, a WebView loads the link itself when shouldOverrideUrlLoading
				// returns false. No engine does that here, so load() records the page and calls
				// the client's callbacks instead.
				if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, arg)) {
					load(page, arg);
				}
				break;
			case "restart":
				while (!stack.isEmpty()) {
					endTop();
				}
				// A real restart starts a new process with a new Application. Here onCreate runs
				// again on the same instance in the same JVM, so static fields keep their values,
				// such as the Constants URLs set by pointAt.
				app.onCreate();
				launch();
				break;
			default:
				System.out.println("unknown step: " + step);
		}
	}

	/** A tap: a disabled view ignores it, one that isn't clickable passes it to its nearest clickable ancestor. */
	private void click(String name) {
		View view = find(name, true);
		View tapped = view;
		while (!tapped.isClickable() && tapped.getParent() instanceof View) {
			tapped = (View) tapped.getParent();
		}
		if (!tapped.isEnabled()) {
			System.out.println(name + " is disabled: the tap does nothing");
			return;
		}
		if (view.hasOnClickListeners() || !(view.getParent() instanceof View)) {
			view.performClick();
			return;
		}
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// On a device, a tap reaches a ClickableSpan only if the TextView has a movement method
		// such as LinkMovementMethod. Here the span whose text equals the name is called directly.
		if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			Spanned text = (Spanned) ((TextView) view).getText();
			for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
				if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(name)) {
					span.onClick(view);
					return;
				}
			}
		}
		tapped.performClick();
	}

	/** The shown view of the top screen named by its id or showing the text. */
	private View find(String name, boolean byText) {
		View view = find(screen(), name, byText);
		if (view == null) {
			throw new IllegalArgumentException("no shown view " + name);
		}
		return view;
	}

	/** A link inside a text counts as showing its text. */
	private View find(View view, String name, boolean byText) {
		if (!view.isShown() || offPage(view)) {
			return null;
		}
		if (name.equals(idName(view))) {
			return view;
		}
		if (byText && view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.toString().trim().equals(name) || (text instanceof Spanned && text.toString().contains(name)
					&& ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0)) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), name, byText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A ViewPager's page other than its current one, which is laid out beside the shown one. */
	private boolean offPage(View view) {
		if (!(view.getParent() instanceof ViewPager)) {
			return false;
		}
		ViewPager pager = (ViewPager) view.getParent();
		return view.getLeft() != pager.getCurrentItem() * pager.getWidth();
	}

	/** The name of an id of the app's own. */
	private String idName(View view) {
		return view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private Dialog topDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Context owner = dialogs.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (dialogs.get(i).isShowing() && owner == top()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private View screen() {
		Dialog dialog = topDialog();
		return (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
	}

	private void endTop() {
		stack.remove(stack.size() - 1).pause().stop().destroy();
	}

	private void start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).stop();
		}
		stack.add(controller);
	}

	/** Lets app time pass on the main looper, in real time too, so that network calls finish. */
	private void settle(double seconds) throws Exception {
		// Looper time runs ahead of real time, unlike on a device: each round advances the looper
		// by tick but sleeps at most 100 ms. settle(1) gives a tick of 100 ms and 10 rounds, one
		// second of each. settle(60) gives a tick of 300 ms and 200 rounds, so 60 s of looper time
		// pass in about 20 s of real time.
		long tick = Math.max(100, (long) (seconds * 1000 / 200));
		for (long passed = 0; passed < seconds * 1000; passed += tick) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tick));
			Thread.sleep(Math.min(tick, 100));
			followActivities();
		}
	}

	private void followActivities() throws Exception {
		for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				start(next);
			} else {
				// Android would start another app's matching activity or throw
				// ActivityNotFoundException; here such intents are only printed.
				System.out.println("intent for another app: " + next.getAction() + " " + next.getDataString());
			}
		}
		if (!stack.isEmpty()) {
			loadPage();
		}
		while (!stack.isEmpty() && top().isFinishing()) {
			endTop();
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().resume();
			}
		}
	}

	/**
	 * The web engine's part: a URL the shown WebView was given counts as loaded, into its history, and its
	 * client hears of it. The pages themselves are not fetched.
	 */
	private void loadPage() {
		WebView page = webView(screen());
		String url = page == null ? null : shadowOf(page).getLastLoadedUrl();
		if (url != null && !url.equals(loadedPages.get(page))) {
			load(page, url);
		}
	}

	private void load(WebView webView, String url) {
		loadedPages.put(webView, url);
		shadowOf(webView).pushEntryToHistory(url);
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
	}

	/** The shown WebView in the view. */
	private WebView webView(View view) {
		if (view instanceof WebView && view.isShown()) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void show() throws Exception {
		if (stack.isEmpty()) {
			System.out.println("== no activity");
			return;
		}
		Dialog dialog = topDialog();
		String name = (dialog != null ? dialog : top()).getClass().getSimpleName();
		System.out.println("== " + name);
		print(screen());
		if (ShadowToast.shownToastCount() != toastCount) {
			toastCount = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		File file = new File("target/screens", String.format("%02d-%s.png", ++screenNumber, name));
		file.getParentFile().mkdirs();
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			canvas.drawColor(Color.argb(120, 0, 0, 0));
			canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void print(View view) {
		if (!view.isShown() || offPage(view)) {
			return;
		}
		StringBuilder line = new StringBuilder();
		if (idName(view) != null) {
			line.append(idName(view));
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof WebView) {
			line.append(" url: ").append(((WebView) view).getUrl());
		}
		Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
		if (image != null && line.length() > 0) {
			line.append(" [image ").append(image.getIntrinsicWidth()).append('x').append(image.getIntrinsicHeight()).append(']');
		}
		if (line.length() == 0 && view instanceof Checkable) {
			line.append(view.getClass().getSimpleName());
		}
		if (line.length() > 0) {
			if (!view.isEnabled()) {
				line.append(" (disabled)");
			}
			if (view instanceof Checkable && ((Checkable) view).isChecked()) {
				line.append(" (checked)");
			}
			System.out.println("  " + line.toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
