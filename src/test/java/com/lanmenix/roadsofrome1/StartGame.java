package com.lanmenix.roadsofrome1;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldavo.crosspromo.CrossPromoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game the way a launcher would and does only the host's part: it registers the
 * download service for binding, runs the service that the game starts, prints what the screen
 * shows and saves a PNG of it under target/.
 *
 *   mvn test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false [-Dobb=/path/to/expansion-file] [-Dcatalog=/folder]
 *
 * With -Dobb the file is first put where the game looks for its expansion file. With -Dcatalog the
 * folder's files (the cross-promo catalog.txt and its images) are first put in the app's files
 * folder, and the cross-promo screen is then opened over the game, as the engine would open it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

	@Test
	public void start() throws Exception {
		String obb = System.getProperty("obb");
		String catalog = System.getProperty("catalog");
		if (catalog != null) {
			for (File f : new File(catalog).listFiles()) {
				Files.copy(f.toPath(), new File(RuntimeEnvironment.getApplication().getFilesDir(), f.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Activity activity = launch(obb == null ? null : new File(obb)).get();
		show(activity, "target/game-screen.png");
		if (catalog != null) {
			activity.startActivity(new Intent(activity, CrossPromoActivity.class));
			RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-xhdpi"); // a 1920x1080 phone; the screen asks for landscape
			Activity promo = Robolectric.buildActivity(CrossPromoActivity.class,
					shadowOf(activity).getNextStartedActivity()).setup().get();
			// lets the polling thread fetch the games and the screen put their images in place
			for (int i = 0; i < 200; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			show(promo, "target/crosspromo-screen.png");
		}
	}

	private static void show(Activity activity, String file) throws Exception {
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
		View content = activity.getWindow().getDecorView();
		print(content, "  ");
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		File png = new File(file);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	/**
	 * Puts the expansion file in place when one is given, launches the manifest's launcher
	 * activity and plays the host's part for the download service.
	 */
	static ActivityController<? extends Activity> launch(File expansionFile) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (expansionFile != null) {
			File target = new File(Environment.getExternalStorageDirectory(),
					"Android/obb/" + app.getPackageName() + "/main.20." + app.getPackageName() + ".obb");
			target.getParentFile().mkdirs();
			Files.copy(expansionFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ServiceController<ResDownloaderService> service = Robolectric.buildService(ResDownloaderService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ResDownloaderService.class), service.get().onBind(null));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, info.activityInfo.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup();

		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			service.withIntent(started).startCommand(0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!(view instanceof ViewGroup) || view instanceof GLSurface) {
			System.out.println(indent + view.getClass().getSimpleName() + text);
			return;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			print(group.getChildAt(i), indent);
		}
	}
}
