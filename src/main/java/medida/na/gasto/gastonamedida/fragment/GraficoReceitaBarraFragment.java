/*
 * Shows the month's income per category as a bar chart, in amounts or in percentages of the
 * month's total. onResume starts a background task that reads the categories for the month in the
 * Calendar argument through ReceitaDao. On the main thread, its completion refills the colour
 * palette, picks a random start in it and draws in the mode of the percent radio button. The two
 * radio buttons clear the chart and redraw from the list already loaded, with no new query.
 * Tapping a bar shows its category and value in a Snackbar.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.snackbar.Snackbar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;
import java.util.Random;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.ReceitaPorCategoria;
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao;
import medida.na.gasto.gastonamedida.util.UtilDatas;

public class GraficoReceitaBarraFragment extends Fragment {

    /**
     * Bundle key for the Calendar: newInstance writes it and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private BarChart barChart;

    /**
     * Assigned on the background thread by the task and read on the main thread by drawing,
     * totalling and the selection listener; null until the first load has run.
     */
    private ArrayList<ReceitaPorCategoria> receitaPorCategorias;
    /**
     * Month whose income is loaded; its MONTH field also names the month in the chart description.
     * It stays null when the fragment has no arguments.
     */
    private Calendar dataAgora;
    /**
     * Empty until the first load completes, so gerarGrafico can tell from its size whether
     * anything has been loaded.
     */
    private ArrayList<Integer> randomColors = new ArrayList<>();
    /**
     * Palette position of the next colour getColorGrafico hands out. Each draw continues from
     * where the last one stopped, so switching mode can give the bars other colours.
     */
    private Integer controleIndexColor = 0;
    private AppCompatRadioButton radioButtonValor;
    private AppCompatRadioButton radioButtonPercentual;
    /**
     * Holds the most recent load so onPause can cancel it; only listarReceitasPorCategoria assigns
     * it.
     */
    private ListarReceitaAgrupadosTask listarReceitaAgrupadosTask;

    public GraficoReceitaBarraFragment() {
        // Required empty public constructor
    }

    /**
     * The Calendar goes into the arguments Bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static GraficoReceitaBarraFragment newInstance(Calendar param1) {
        GraficoReceitaBarraFragment fragment = new GraficoReceitaBarraFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataAgora = (Calendar) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_grafico_receita_barra, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        barChart = (BarChart) getView().findViewById(R.id.barChart);
        iniciaListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so income saved while the screen was hidden appears on return.
        listarReceitasPorCategoria();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load still running draws nothing on a screen that is going away; onResume loads again.
        listarReceitaAgrupadosTask.cancel(false);
    }

    /**
     * The radio buttons act as a pair by hand: a click on one unchecks the other and redraws in
     * its own mode.
     */
    public void iniciaListeners() {
        radioButtonValor = (AppCompatRadioButton)
                getView().findViewById(R.id.radioButtonValor);

        radioButtonPercentual = (AppCompatRadioButton)
                getView().findViewById(R.id.radioButtonPercentual);

        radioButtonValor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonPercentual.setChecked(false);
                // clear drops the previous data before gerarGrafico sets the new set.
                barChart.clear();
                gerarGrafico(false);
            }
        });

        radioButtonPercentual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonValor.setChecked(false);
                barChart.clear();
                gerarGrafico(true);
            }
        });
    }

    /**
     * Creates a new task each time because an AsyncTask instance can be executed only once.
     */
    public void listarReceitasPorCategoria() {
        listarReceitaAgrupadosTask =
                new ListarReceitaAgrupadosTask();
        listarReceitaAgrupadosTask.execute();
    }

    private class ListarReceitaAgrupadosTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ReceitaDao receitaDao = new ReceitaDao(getActivity());
            // Runs off the main thread, with the activity as the DAO's context.
            receitaPorCategorias = receitaDao.listarReceitasPorCategoria(dataAgora);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Filled here, after the list is assigned, so a non-empty palette in gerarGrafico also
            // means the list is set.
            iniciaCoresArray();

            //geração randômica de valor
            Random rand = new Random();
            // With 14 colours, nextInt(13) gives a start from 0 to 12.
            controleIndexColor = rand.nextInt(randomColors.size() - 1);

            // Uses the button's current state, so a reload keeps the mode the user chose.
            gerarGrafico(radioButtonPercentual.isChecked());
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Adds every category's value, rounding to 5 decimals half-up after each step. For example,
     * 10.5 and 20.25 give 30.75000, and an empty list gives 0.00000.
     */
    public BigDecimal calcularValorTotalCategorias() {
        BigDecimal totalGeralCategorias = BigDecimal.ZERO;

        for (ReceitaPorCategoria gc : receitaPorCategorias) {
            BigDecimal valorTotal = gc.getValorTotal();
            totalGeralCategorias = totalGeralCategorias.add(valorTotal).setScale(5, BigDecimal.ROUND_HALF_UP);
        }

        return totalGeralCategorias.setScale(5, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Builds one bar per category in list order, so a bar's x index equals its position in
     * receitaPorCategorias. The selection listener depends on this. Before the first load there
     * is nothing to draw; the load draws in the mode chosen.
     */
    private void gerarGrafico(final boolean usePercentValues) {
        // The palette is filled only after the list is assigned, so this check also keeps a null
        // list out of the loop.
        if (randomColors.isEmpty()) {
            return;
        }
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        BigDecimal totalGeralCategorias = BigDecimal.ZERO;

        // Only percent mode needs the total, so value mode skips the sum.
        if (usePercentValues) {
            totalGeralCategorias = calcularValorTotalCategorias();
        }

        for (int i = 0; i < receitaPorCategorias.size(); i++) {
            ReceitaPorCategoria gc = receitaPorCategorias.get(i);

            BigDecimal valorTotal = BigDecimal.ZERO;

            // A percentage is value / total rounded to 5 decimals, then times 100. For example, 30
            // / 100.5 gives 0.29851, which becomes 29.85100. A zero total keeps the value, zero.
            if (usePercentValues && totalGeralCategorias.signum() != 0) {
                BigDecimal divide =
                        gc.getValorTotal().divide(totalGeralCategorias,
                                5, BigDecimal.ROUND_HALF_UP);

                valorTotal = divide.multiply(new BigDecimal(100))
                        .setScale(5, BigDecimal.ROUND_HALF_UP);
            } else {
                // Value mode, and percent mode with a zero total, chart the amount itself at 5
                // decimals.
                valorTotal = gc.getValorTotal()
                        .setScale(5, BigDecimal.ROUND_HALF_UP);
            }

            // The chart takes floats, so precision beyond a float is lost here.
            float val = valorTotal.floatValue();
            BarEntry barEntry = new BarEntry(val, i, 2);

            entries.add(barEntry);

            labels.add(receitaPorCategorias.get(i).getDescricao());

            // One colour per bar, handed out in turn from the palette.
            colors.add(getColorGrafico());
        }

        BarDataSet dataset =
                new BarDataSet(entries, getResources().getString(R.string.categorias));
        dataset.setValueTextSize(11.f);
        dataset.setColors(colors);

        // Labels are matched to entries by x index, so both lists are built in the same order.
        BarData data = new BarData(labels, dataset);

        // In value mode the value gets grouping and two decimals, then the default locale's
        // currency symbol; 1234.5 becomes "1,234.50" plus the symbol. In percent mode, 29.851
        // becomes "29.85 %".
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry,
                                            int dataSetIndex, ViewPortHandler viewPortHandler) {
                String texto = null;

                if (!usePercentValues) {
                    Locale locale = Locale.getDefault();

                    DecimalFormat df = new DecimalFormat("#,###.00");
                    String val = df.format(value);
                    Currency cur = Currency.getInstance(locale);

                    texto = val + " " + cur.getSymbol();
                } else {
                    texto = new DecimalFormat("#.00").format(value) + " %";
                }

                return texto;
            }
        });

        barChart.setData(data);
        // Calendar.MONTH is zero-based, 0 being January.
        String descricaoMes = UtilDatas.getDescricaoMes(dataAgora.get(Calendar.MONTH));
        barChart.setDescription(getResources().getString(R.string.
                receitas_por_categoria_mes) + " " + descricaoMes);
        barChart.animateXY(1500, 1500);
        barChart.invalidate();

        // Set again on each draw so the listener captures the current mode.
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {

                if (entry == null) {
                    return;
                }

                ReceitaPorCategoria receitaPorCategoria = receitaPorCategorias.
                        get(entry.getXIndex());
                String texto = null;
                // entry.getVal() is the raw float, not the formatter's text, so the Snackbar can
                // show 29.851 where the bar shows 29.85.
                if (!usePercentValues) {
                    texto = receitaPorCategoria.getDescricao() + ", " +
                            entry.getVal() + " " + Currency.getInstance(Locale.getDefault()).getSymbol();
                } else {
                    texto = receitaPorCategoria.getDescricao() + ", " +
                            entry.getVal() + " %";
                }

                // The OK action does nothing of its own; tapping it only dismisses the Snackbar.
                Snackbar.make(getView(), texto, Snackbar.LENGTH_LONG)
                        .setAction(getResources().getString(R.string.mdtp_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Returns the colour at the current index and moves it on, wrapping at the end. With 14
     * colours, index 13 returns the last colour and becomes 14; the next call resets to 0, returns
     * the first and leaves 1. It needs a filled palette.
     */
    public Integer getColorGrafico() {
        Integer color = 0;

        if (controleIndexColor < randomColors.size()) {
            color = randomColors.get(controleIndexColor);
            controleIndexColor = controleIndexColor + 1;
        } else {
            controleIndexColor = 0;
            color = randomColors.get(controleIndexColor);
            controleIndexColor = controleIndexColor + 1;
        }

        return color;
    }

    /**
     * Fills the list with the 14 colours, in place of those of an earlier load.
     */
    public void iniciaCoresArray() {
        // Clearing first keeps the size at 14 on every load, which keeps the random start range
        // fixed.
        randomColors.clear();
        randomColors.add(getResources().getColor(R.color.red_flat));
        randomColors.add(getResources().getColor(R.color.green_flat));
        randomColors.add(getResources().getColor(android.R.color.holo_orange_dark));
        randomColors.add(getResources().getColor(android.R.color.holo_blue_dark));
        randomColors.add(getResources().getColor(android.R.color.holo_blue_light));
        randomColors.add(getResources().getColor(android.R.color.tertiary_text_light));
        randomColors.add(getResources().getColor(android.R.color.holo_red_dark));
        randomColors.add(getResources().getColor(android.R.color.holo_red_light));
        randomColors.add(getResources().getColor(android.R.color.holo_green_light));
        randomColors.add(getResources().getColor(android.R.color.holo_orange_dark));
        randomColors.add(getResources().getColor(android.R.color.darker_gray));
        randomColors.add(getResources().getColor(android.R.color.holo_orange_light));
        randomColors.add(getResources().getColor(R.color.abc_search_url_text));
        randomColors.add(Color.CYAN);
    }
}
