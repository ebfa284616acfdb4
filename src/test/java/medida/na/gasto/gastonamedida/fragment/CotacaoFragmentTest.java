/*
 * Robolectric tests of the exchange-rate screen against a real HTTP stub server or a dead port.
 * AsyncTasks go to a paused executor, so the query runs only when a test calls executor.runAll(),
 * and real draw traversals let the pull-to-refresh animation finish and trigger a refresh. HTTP is
 * routed through the JVM proxy system properties, pointed at a stub server started as a separate
 * Java process or at a closed port to force a failure. Connectivity is faked through the
 * ConnectivityManager shadow, and tearDown clears the proxy, stops the server and shuts the
 * executor down.
 */
package medida.na.gasto.gastonamedida.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.PrincipalActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // for real draw traversals, which end the swipe's animation that calls onRefresh
public class CotacaoFragmentTest {

    /**
     * Holds queued AsyncTask work until runAll is called, so each test decides when a query
     * happens.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * The stub server process. It stays null in the offline test, which starts no server.
     */
    private Process servidor;
    private PrincipalActivity activity;

    @Before
    public void setUp() {
        // Done before any activity is built, so every task the app submits lands on this executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealDrawTraversals(false);
        // The proxy properties are JVM-wide and are cleared so they do not carry into other tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (servidor != null) {
            servidor.destroy();
        }
        executor.shutdownNow();
    }

    @Test
    public void listaAsCotacoesComAHoraDaConsultaEPuxarConsultaDeNovo() throws Exception {
        // The server and proxy go up before the activity, so the first query already uses the
        // stub.
        iniciarServidor();
        conectar(true);
        abrirCotacoes();
        // Whole seconds, because the displayed query time has one-second resolution.
        long antes = agora();
        consultar();
        RecyclerView lista = activity.findViewById(R.id.rv_list_cotacao);
        // The stub answers with five rates, and the first and last rows are checked by position.
        assertEquals(5, lista.getAdapter().getItemCount());
        assertEquals("Dólar", texto(lista.getChildAt(0), R.id.descricaoCotacao));
        assertEquals("5.43", texto(lista.getChildAt(0), R.id.valorCotacao));
        assertEquals("Bitcoin", texto(lista.getChildAt(4), R.id.descricaoCotacao));
        assertEquals("350000.0", texto(lista.getChildAt(4), R.id.valorCotacao));
        String hora = texto(lista.getChildAt(0), R.id.dtUltimaConsulta);
        // The displayed time is parsed back to epoch seconds and must fall between the moments
        // taken before and after the query.
        long consulta = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(hora).getTime() / 1000;
        assertTrue(hora, antes <= consulta && consulta <= agora());

        // Waits for the clock to reach the next second, so the refreshed time has to differ.
        while (agora() == consulta) {
            Thread.sleep(50);
        }
        puxar();
        consultar();
        assertNotEquals(hora, texto(lista.getChildAt(0), R.id.dtUltimaConsulta));
    }

    @Test
    public void semConexaoMostraOPainelSemConsultarEComOServidorForaMostraOErro() throws Exception {
        conectar(false);
        abrirCotacoes();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearSemConexao).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_list_cotacao).getVisibility());
        // runAll returns 0, so no query was queued while the device was offline.
        assertEquals(0, executor.runAll());

        int porta;
        // Takes a free port and then closes it, so the proxy points at a port with nothing
        // listening and the request fails.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        proxy(porta);
        conectar(true);
        puxar();
        consultar();
        // Once connected, a refresh hides the offline panel, and the failed request shows an error
        // toast.
        assertEquals(View.GONE, activity.findViewById(R.id.linearSemConexao).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Erro: "));
    }

    private void iniciarServidor() throws Exception {
        // Starts the stub with Java's single-file source launcher, asking it for port 0.
        servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/CotacaoServer.java", "0").redirectErrorStream(true).start();
        // The stub's first output line must contain "port N". String.valueOf turns a missing line
        // into "null", so the check fails with that text as its message.
        String linha = new BufferedReader(new InputStreamReader(servidor.getInputStream())).readLine();
        Matcher porta = Pattern.compile("port (\\d+)").matcher(String.valueOf(linha));
        assertTrue(linha, porta.find());
        proxy(Integer.parseInt(porta.group(1)));
    }

    private void proxy(int porta) {
        // Standard JVM proxy properties, which send plain-HTTP connections to the local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(porta));
    }

    private void conectar(boolean conectado) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing mobile leaves the Wi-Fi entry as the only network state the app can read.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                conectado ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, conectado));
    }

    private void abrirCotacoes() {
        activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        // Runs the tasks the main activity queued at start-up, so later runAll calls serve only
        // this screen.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.menu_cotacoes);
        shadowOf(getMainLooper()).idle();
    }

    private void consultar() {
        executor.runAll();
        // Runs the queued query, then gives the main looper a second for the result to reach the
        // list.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Pulls the list down as a finger would. */
    private void puxar() {
        View swipe = activity.findViewById(R.id.swipe_refresh_layout_cotacao);
        long t = SystemClock.uptimeMillis();
        // A 690-pixel downward drag from near the top, far enough to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 700, 0));
        // A second of main-looper time lets the release animation, drawn by real traversals, end
        // and call the refresh listener.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private long agora() {
        // Seconds, to match the displayed time.
        return System.currentTimeMillis() / 1000;
    }

    private String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }
}
