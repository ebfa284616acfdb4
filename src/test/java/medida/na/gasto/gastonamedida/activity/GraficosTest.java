/*
 * Checks the monthly pie and bar charts for expenses and incomes, and the yearly bar chart. It
 * seeds categories and entries through the DAOs, opens each chart screen with a DATA_FILTRO
 * calendar, and reads back the texts the chart draws onto a recording Canvas. The AsyncTask
 * executor is set either to run loads inline or to queue them so the test picks when they run;
 * their results still need the main looper idled before drawing. Value labels end in " $" and
 * percentage labels in " %", which terminadosEm uses to pick them out of all the drawn text.
 */
package medida.na.gasto.gastonamedida.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.CategoriaGasto;
import medida.na.gasto.gastonamedida.entidade.CategoriaReceita;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.persistencia.CategoriaGastoDao;
import medida.na.gasto.gastonamedida.persistencia.CategoriaReceitaDao;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao;

@RunWith(RobolectricTestRunner.class)
public class GraficosTest {

    /**
     * The application context that every DAO below uses.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void graficoDeGastosDoMesTemUmaFatiaEUmaBarraPorCategoria() throws Exception {
        // Category totals are 900, 60 and 40 of 1000, giving slices of 90%, 6% and 4%.
        int aluguel = categoriaGasto("Aluguel"), lazer = categoriaGasto("Lazer"), mercado = categoriaGasto("Mercado");
        gasto(aluguel, 600, Calendar.getInstance());
        gasto(aluguel, 300, Calendar.getInstance());
        gasto(lazer, 60, Calendar.getInstance());
        gasto(mercado, 40, Calendar.getInstance());

        // The largest category is passed first, matching the descending order of the drawn labels.
        verificaGraficoDoMes(GraficoGastosActivity2.class, R.id.adViewGraficoGastos, "Aluguel", "Lazer", "Mercado");
    }

    @Test
    public void graficoDeReceitasDoMesTemUmaFatiaEUmaBarraPorCategoria() throws Exception {
        int salario = categoriaReceita("Salario"), bonus = categoriaReceita("Bonus"), vendas = categoriaReceita("Vendas");
        receita(salario, 500, Calendar.getInstance());
        receita(salario, 400, Calendar.getInstance());
        receita(bonus, 60, Calendar.getInstance());
        receita(vendas, 40, Calendar.getInstance());

        verificaGraficoDoMes(GraficoReceitaActivity2.class, R.id.adViewGraficoReceitas, "Salario", "Bonus", "Vendas");
    }

    /**
     * Antes de os dados do mês carregarem: a tela deixada logo não recebe desenho, e o percentual
     * escolhido em cada página é o modo em que o carregamento desenha.
     */
    @Test
    public void graficosDoMesAntesDeCarregar() throws Exception {
        // Totals of 300 and 100 give 75% and 25% on each screen.
        gasto(categoriaGasto("Aluguel"), 300, Calendar.getInstance());
        gasto(categoriaGasto("Lazer"), 100, Calendar.getInstance());
        receita(categoriaReceita("Salario"), 300, Calendar.getInstance());
        receita(categoriaReceita("Bonus"), 100, Calendar.getInstance());
        List<Runnable> carregamentos = new ArrayList<>();
        // Loads are queued instead of run, so the test decides when each page's load happens.
        ShadowPausedAsyncTask.overrideExecutor(carregamentos::add);
        for (Class<? extends Activity> tela : Arrays.asList(GraficoGastosActivity2.class, GraficoReceitaActivity2.class)) {
            Intent intent = new Intent(ctx, tela).putExtra("DATA_FILTRO", Calendar.getInstance());
            ActivityController<? extends Activity> deixada = Robolectric.buildActivity(tela, intent).setup();
            carregar(carregamentos);
            // The first screen's results stay queued on the looper until this idle, after the
            // screen is destroyed.
            deixada.pause().stop().destroy();
            shadowOf(getMainLooper()).idle();

            Activity activity = Robolectric.buildActivity(tela, intent).setup().get();
            int[] graficos = {R.id.pieChart, R.id.barChart};
            for (int grafico : graficos) {
                ((View) activity.findViewById(grafico).getParent()).findViewById(R.id.radioButtonPercentual).performClick();
            }
            carregar(carregamentos);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (int grafico : graficos) {
                assertEquals(Arrays.asList("75.00 %", "25.00 %"), terminadosEm(textosDesenhados(activity.findViewById(grafico)), " %"));
            }
        }
    }

    /** Roda os carregamentos das duas páginas; os resultados esperam no looper principal. */
    private static void carregar(List<Runnable> carregamentos) {
        // Each screen queues exactly two loads, one for each page.
        assertEquals(2, carregamentos.size());
        for (Runnable r : carregamentos) r.run();
        carregamentos.clear();
    }

    @Test
    public void graficoAnualDoAnoEscolhidoMostraReceitasContraGastosDeCadaMes() throws Exception {
        // The previous year, picked below as the first item of the year dialog.
        int ano = Calendar.getInstance().get(Calendar.YEAR) - 1;
        Calendar janeiro = Calendar.getInstance();
        janeiro.set(ano, Calendar.JANUARY, 10);
        Calendar outroMes = (Calendar) janeiro.clone();
        outroMes.set(Calendar.MONTH, Calendar.MARCH);
        receita(categoriaReceita("Salario"), 1500, janeiro);
        gasto(categoriaGasto("Casa"), 800, janeiro);
        // March is index 2 in the expense values below.
        gasto(categoriaGasto("Lazer"), 75.5, outroMes);

        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        shadowOf(principal).clickMenuItem(R.id.menu_escolher_ano);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        shadowOf(getMainLooper()).idle();
        shadowOf(principal).clickMenuItem(R.id.menu_grafico_anual);
        Intent intent = shadowOf(principal).getNextStartedActivity();
        // Set only now, so that the yearly screen's load runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity anual = Robolectric.buildActivity(GraficoGastosReceitasAnuaisActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<String> textos = textosDesenhados(anual.findViewById(R.id.barChart));
        // legenda, um rótulo por mês e, em barras agrupadas, as receitas de cada mês e depois os gastos
        assertTrue(textos.containsAll(Arrays.asList("Receitas", "Gastos")));
        assertTrue(textos.containsAll(Arrays.asList(new DateFormatSymbols().getMonths()).subList(0, 12)));
        String[] receitas = new String[12], gastos = new String[12];
        // Months without values draw ".00". January's income draws with a thousands separator as
        // "1,500.00", and 75.5 draws as "75.50".
        Arrays.fill(receitas, ".00");
        Arrays.fill(gastos, ".00");
        receitas[0] = "1,500.00";
        gastos[0] = "800.00";
        gastos[outroMes.get(Calendar.MONTH)] = "75.50";
        List<String> valores = new ArrayList<>(Arrays.asList(receitas));
        valores.addAll(Arrays.asList(gastos));
        // The 24 values are expected just before the last 12 drawn texts.
        assertEquals(valores, textos.subList(textos.size() - 24 - 12, textos.size() - 12));
        assertTrue(textos.contains("Receitas e gastos do ano " + ano));
        assertEquals(View.VISIBLE, anual.findViewById(R.id.adViewGrafico).getVisibility());
    }

    /**
     * Pizza e barras do mês: uma fatia/barra por categoria com seu total, os rótulos em valor ou
     * percentual conforme a escolha, e o toque numa fatia diz a categoria e o valor.
     */
    private void verificaGraficoDoMes(Class<? extends Activity> tela, int banner, String maior, String segunda, String terceira) {
        // Inline loads let a single idle after setup bring the data to the charts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(ctx, tela).putExtra("DATA_FILTRO", Calendar.getInstance());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(tela, intent).setup();
        Activity activity = controller.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(banner).getVisibility());

        View pizza = activity.findViewById(R.id.pieChart);
        List<String> textos = textosDesenhados(pizza);
        assertTrue(textos.containsAll(Arrays.asList(maior, segunda, terceira)));
        assertEquals(Arrays.asList("900.00 $", "60.00 $", "40.00 $"), terminadosEm(textos, " $"));

        // a fatia maior (90%) começa ao meio-dia e cobre a borda esquerda da pizza
        TextView snackbar = null;
        // Taps along the horizontal middle in 4-pixel steps until a tap shows a snackbar.
        for (int x = 0; x < pizza.getWidth() && snackbar == null; x += 4) {
            toca(pizza, x, pizza.getHeight() / 2f);
            snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        }
        // The snackbar gives the category and its total with one decimal.
        assertEquals(maior + ", 900.0 $", snackbar.getText().toString());

        ((View) pizza.getParent()).findViewById(R.id.radioButtonPercentual).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("90.00 %", "6.00 %", "4.00 %"), terminadosEm(textosDesenhados(pizza), " %"));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        textos = textosDesenhados(activity.findViewById(R.id.barChart));
        assertTrue(textos.containsAll(Arrays.asList(maior, segunda, terceira)));
        assertEquals(Arrays.asList("900.00 $", "60.00 $", "40.00 $"), terminadosEm(textos, " $"));

        controller.pause().stop().destroy();
    }

    private static void toca(View view, float x, float y) {
        // Down and up at the same point, 10 ms apart, then a 500 ms idle for the chart's reaction.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Os textos que o gráfico escreve ao se desenhar, na ordem. */
    private static List<String> textosDesenhados(View grafico) {
        final List<String> textos = new ArrayList<>();
        // The view must already be laid out with a size above zero, since Bitmap.createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(grafico.getWidth(), grafico.getHeight(), Bitmap.Config.ARGB_8888);
        // Only this drawText overload is recorded; text drawn through other overloads is not
        // captured.
        grafico.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                textos.add(text);
            }
        });
        return textos;
    }

    private static List<String> terminadosEm(List<String> textos, String fim) {
        // Keeps the drawn order of the matching texts.
        List<String> resultado = new ArrayList<>();
        for (String t : textos) {
            if (t.endsWith(fim)) {
                resultado.add(t);
            }
        }
        return resultado;
    }

    private int categoriaGasto(String descricao) throws Exception {
        CategoriaGasto categoria = new CategoriaGasto();
        categoria.setDsecricao(descricao);
        // The new id comes back as a Long and is narrowed to int.
        return new CategoriaGastoDao(ctx).incluir(categoria).intValue();
    }

    private int categoriaReceita(String descricao) throws Exception {
        CategoriaReceita categoria = new CategoriaReceita();
        categoria.setDsecricao(descricao);
        return new CategoriaReceitaDao(ctx).incluir(categoria).intValue();
    }

    private void gasto(int categoria, double valor, Calendar data) throws Exception {
        // Every seeded expense is paid and has the same description; only its category, value and
        // date vary.
        Gasto gasto = new Gasto();
        gasto.setDescricao("gasto");
        gasto.setValor(BigDecimal.valueOf(valor));
        gasto.getCategoria().setId(categoria);
        gasto.setGastoPago(GastoPago.S);
        gasto.setDataGasto(data);
        new GastoDao(ctx).incluir(gasto);
    }

    private void receita(int categoria, double valor, Calendar data) throws Exception {
        // Every seeded income is marked received; only its category, value and date vary.
        Receita receita = new Receita();
        receita.setDescricao("receita");
        receita.setValor(BigDecimal.valueOf(valor));
        receita.getCategoriaReceita().setId(categoria);
        receita.setReceitRecebida(ReceitaRecebida.S);
        receita.setData(data);
        new ReceitaDao(ctx).incluir(receita);
    }
}
