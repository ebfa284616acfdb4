/*
 * Shows the month's income per category as a pie chart, each slice an amount or a percentage of
 * the month's total. Each resume starts a background task that reads the categories for the month
 * in the Calendar argument through ReceitaDao. When it finishes on the main thread, it refills the
 * palette, picks a random start colour and draws in the mode of the percent radio button. Mode
 * switches redraw from the loaded list without a new query. Tapping a slice shows its category and
 * value in a Snackbar.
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

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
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

public class GraficoReceitaPizzaFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the Calendar and onCreate reads it.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Written by the background task and read on the main thread while drawing, totalling and
     * handling taps; null before the first load.
     */
    private ArrayList<ReceitaPorCategoria> receitaPorCategorias;
    /**
     * Month whose income is read; it also names the month in the chart description. It remains
     * null without arguments.
     */
    private Calendar dataAgora;
    /**
     * Empty until the first load finishes, which is how gerarGrafico knows whether anything has
     * been loaded.
     */
    private ArrayList<Integer> randomColors = new ArrayList<>();
    /**
     * Next palette position used by getColorGrafico. Every draw continues from where the last one
     * stopped, so a mode switch can recolour the slices.
     */
    private Integer controleIndexColor = 0;
    private PieChart pieChart;
    private AppCompatRadioButton radioButtonValor;
    private AppCompatRadioButton radioButtonPercentual;
    /**
     * Latest load, kept so onPause can cancel it.
     */
    private ListarReceitaAgrupadosTask listarReceitaAgrupadosTask;

    public GraficoReceitaPizzaFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments hold the Calendar so it comes back when the framework recreates the fragment.
     */
    public static GraficoReceitaPizzaFragment newInstance(Calendar param1) {
        GraficoReceitaPizzaFragment fragment = new GraficoReceitaPizzaFragment();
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
        return inflater.inflate(R.layout.fragment_grafico_receita_pizza, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pieChart = (PieChart) getView().findViewById(R.id.pieChart);
        iniciaListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh load on each resume picks up income added while the screen was hidden.
        listarReceitasPorCategoria();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load still running draws nothing on a screen that is going away; onResume loads again.
        listarReceitaAgrupadosTask.cancel(false);
    }

    /**
     * Keeps the radio buttons exclusive by hand: each click unchecks the other button, then
     * redraws in its own mode.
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
                // Removes the previous data before the redraw sets new data.
                pieChart.clear();
                gerarGrafico(false);
            }
        });

        radioButtonPercentual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonValor.setChecked(false);
                pieChart.clear();
                gerarGrafico(true);
            }
        });
    }

    /**
     * A new task per call, because an AsyncTask can be executed only once.
     */
    public void listarReceitasPorCategoria() {
        listarReceitaAgrupadosTask = new ListarReceitaAgrupadosTask();
        listarReceitaAgrupadosTask.execute();
    }

    private class ListarReceitaAgrupadosTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ReceitaDao receitaDao = new ReceitaDao(getActivity());
            // Runs on a worker thread and uses the activity as the DAO's context.
            receitaPorCategorias = receitaDao.listarReceitasPorCategoria(dataAgora);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The list is already assigned when this runs, so a filled palette tells gerarGrafico
            // the list can be read.
            iniciaCoresArray();

            //geração randômica de valor
            Random rand = new Random();
            // With 14 colours the start falls between 0 and 12.
            controleIndexColor = rand.nextInt(randomColors.size() - 1);

            // Drawing follows the button's state, so a reload keeps the chosen mode.
            gerarGrafico(radioButtonPercentual.isChecked());
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Sums every category's value, rounding to 5 decimals half-up at each step. For example, 40
     * and 60 give 100.00000, and no categories give 0.00000.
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
     * Styling and the description are reapplied on every draw, and the month name comes from
     * dataAgora. Before the first load there is nothing to draw; the load draws in the mode chosen.
     */
    private void gerarGrafico(final boolean usePercentValues) {
        // Because the palette is filled only after the list is set, this also keeps the loop below
        // from reading a null list.
        if (randomColors.isEmpty()) {
            return;
        }
        // A hole radius of 40 draws a ring, and rotation lets the user spin the pie.
        pieChart.setHoleRadius(40f);
        pieChart.setRotationEnabled(true);
        pieChart.animateXY(1500, 1500);

        String descricaoMes = UtilDatas.getDescricaoMes(dataAgora.get(Calendar.MONTH));
        pieChart.setDescription(getResources().getString(R.string.
                receitas_por_categoria_mes) + " " + descricaoMes);

        // Puts the legend, one item per label, to the right of the pie.
        pieChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART);

        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        BigDecimal totalGeralCategorias = BigDecimal.ZERO;

        // The total is summed only when percentages are wanted.
        if (usePercentValues) {
            totalGeralCategorias = calcularValorTotalCategorias();
        }

        for (int i = 0; i < receitaPorCategorias.size(); i++) {
            ReceitaPorCategoria gc = receitaPorCategorias.get(i);

            BigDecimal valorTotal = BigDecimal.ZERO;

            // The share is computed as value / total at 5 decimals, then times 100. For example,
            // 40 / 100 gives 0.40000, which becomes 40.00000. A zero total keeps the value, zero.
            if (usePercentValues && totalGeralCategorias.signum() != 0) {
                BigDecimal divide =
                        gc.getValorTotal().divide(totalGeralCategorias,
                                5, BigDecimal.ROUND_HALF_UP);
                valorTotal = divide.multiply(new BigDecimal(100))
                        .setScale(5, BigDecimal.ROUND_HALF_UP);

            } else {
                // Value mode, and percent mode when the total is zero, show the amount at 5
                // decimals.
                valorTotal = gc.getValorTotal()
                        .setScale(5, BigDecimal.ROUND_HALF_UP);
            }

            // Converted to float for the chart, dropping any precision beyond a float.
            float val = valorTotal.floatValue();
            Entry entry = new Entry(val, i, 2);

            entries.add(entry);

            labels.add(receitaPorCategorias.get(i).getDescricao());

            // Each slice takes the next palette colour in turn.
            colors.add(getColorGrafico());
        }

        PieDataSet pieDataSet =
                new PieDataSet(entries, getResources().getString(R.string.categorias));
        // Leaves a 3-unit gap between slices.
        pieDataSet.setSliceSpace(3.f);
        pieDataSet.setValueTextSize(11.f);
        pieDataSet.setColors(colors);

        // Slice labels are matched by x index, so labels and entries are built in the same order.
        PieData data = new PieData(labels, pieDataSet);

        // Amounts get grouping, two decimals and the default locale's currency symbol; 1500
        // becomes "1,500.00" plus the symbol. Percentages use "#.00", so 40.0 becomes "40.00 %".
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

        pieChart.setData(data);
        pieChart.invalidate();

        // Set again on every draw so the listener captures the current mode.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {

                if (entry == null) {
                    return;
                }

                // The entry's x index is its position in receitaPorCategorias, because the loop
                // used i for both.
                ReceitaPorCategoria receitaPorCategoria = receitaPorCategorias.
                        get(entry.getXIndex());
                String texto = null;
                // entry.getVal() is the raw float, so 33.333 appears here where the slice reads
                // 33.33.
                if (!usePercentValues) {
                    texto = receitaPorCategoria.getDescricao() + ", " +
                            entry.getVal() + " " + Currency.getInstance(Locale.getDefault()).getSymbol();
                } else {
                    texto = receitaPorCategoria.getDescricao() + ", " +
                            entry.getVal() + " %";
                }

                // The OK action is empty; tapping it only dismisses the Snackbar.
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
     * Returns the colour at the current index and advances, starting over at 0 past the end. With
     * 14 colours, index 13 gives the last colour; the next call returns the first and leaves 1. It
     * must not run before the palette is filled.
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
        // Clearing first keeps the palette at 14 across loads, so the random start range stays the
        // same.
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
