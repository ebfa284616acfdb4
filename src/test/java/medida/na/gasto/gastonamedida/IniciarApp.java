/*
 * Robolectric test that finds the package's launcher activity through the PackageManager and
 * drives it through its full lifecycle. It lets the main looper drain, then walks the window's
 * view tree and prints the text of each visible TextView, indented two spaces per level. Finally
 * it renders the decor view into target/screens/principal.png.
 */
package medida.na.gasto.gastonamedida;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as the launcher would: prints what the screen shows
 * and saves a picture of it in target/screens/. It is the app's start, not a test of a job:
 * mvn -q test -Dtest=IniciarApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Precondition: the manifest declares a launcher activity; otherwise launcher is null and
        // the next line throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the first screen is laid
        // out before it is read.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(classe, launcher).setup();
        // Runs the tasks posted to the main thread during startup so their effects show in the
        // dump and picture.
        ShadowLooper.idleMainLooper();
        View raiz = controller.get().getWindow().getDecorView();
        imprimir(raiz, "");
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the class
        // lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bitmap));
        // mkdirs creates the folders only if missing, so reruns reuse them and overwrite the same
        // PNG.
        new File("target/screens").mkdirs();
        try (FileOutputStream saida = new FileOutputStream("target/screens/principal.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela salva em target/screens/principal.png");
    }

    private void imprimir(View view, String recuo) {
        // A view that is not VISIBLE or has no area on screen is skipped along with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // TextViews with empty text print nothing, but groups still recurse into their children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(recuo + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimir(((ViewGroup) view).getChildAt(i), recuo + "  ");
            }
        }
    }
}
