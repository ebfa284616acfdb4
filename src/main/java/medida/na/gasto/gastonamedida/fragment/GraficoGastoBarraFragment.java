/*
 * Draws one month's spending per category as a bar chart, labeled in money or in percent of the
 * month total. The month arrives as a Calendar in the fragment arguments. Each onResume starts a
 * background task that loads the categories through GastoDao. When the task finishes on the main
 * thread, it fills the color palette, picks a random starting color and draws in the mode of the
 * checked radio button. The radio buttons redraw from the list already loaded, and the task,
 * gerarGrafico and the listeners share the list, palette and color index fields.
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
import medida.na.gasto.gastonamedida.entidade.GastoPorCategoria;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.util.UtilDatas;

public class GraficoGastoBarraFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";

    /**
     * Month whose spending is shown. It stays null if the fragment has no arguments, and
     * gerarGrafico reads its MONTH field for the description.
     */
    private Calendar dataAgora;

    private BarChart barChart;
    /**
     * Category totals for dataAgora, replaced on each load and read by gerarGrafico, the total sum
     * and the selection listener; position i in it is bar i.
     */
    private ArrayList<GastoPorCategoria> gastoPorCategorias;

    private ArrayList<Integer> randomColors = new ArrayList<>();
    /**
     * Next palette position handed out by getColorGrafico; each load sets a random start, so
     * colors shift from one load to the next.
     */
    private Integer controleIndexColor = 0;
    private AppCompatRadioButton radioButtonValor;
    private AppCompatRadioButton radioButtonPercentual;
    /**
     * Kept so onPause can cancel the latest load; it is set in onResume, so onPause relies on
     * onResume having run first.
     */
    private AsyncTask<Void, Void, Void> listarGastoAgrupadosTask;


    public GraficoGastoBarraFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment GraficoGastoBarraFragment.
     */
    public static GraficoGastoBarraFragment newInstance(Calendar param1) {
        GraficoGastoBarraFragment fragment = new GraficoGastoBarraFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_grafico_gasto_barra, container, false);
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

        // Every resume queries again, so the chart picks up changes made while the fragment was
        // paused.
        listarGastosPorCategoria();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load still running draws nothing on a screen that is going away; onResume loads again.
        listarGastoAgrupadosTask.cancel(false);
    }

    /**
     * Runs from onViewCreated, so getView() already holds the inflated layout. The two buttons act
     * as a pair: a click on one unchecks the other by hand, clears the chart and redraws from the
     * loaded list without a new query.
     */
    public  void iniciaListeners() {
        radioButtonValor = (AppCompatRadioButton) getView().findViewById(R.id.radioButtonValor);
        radioButtonPercentual = (AppCompatRadioButton) getView().findViewById(R.id.radioButtonPercentual);

        radioButtonValor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonPercentual.setChecked(false);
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

    public void listarGastosPorCategoria() {
        listarGastoAgrupadosTask = new ListarGastoAgrupadosTask().execute();
    }

    /**
     * Sums every category total, rounding half up to five places after each addition, so 10.123456
     * plus 5 gives 15.12346; an empty list gives 0.00000.
     */
    public BigDecimal calcularValorTotalCategorias()
    {
        BigDecimal valorTotalCalculo = BigDecimal.ZERO;
        for(GastoPorCategoria g : gastoPorCategorias) {
            valorTotalCalculo = valorTotalCalculo.add(g.getValorTotal()).setScale(5, BigDecimal.ROUND_HALF_UP);
        }

        return valorTotalCalculo.setScale(5, BigDecimal.ROUND_HALF_UP);
    }

    private void gerarGrafico(final boolean usePercentValues)
    {
        // Before the first load there is nothing to draw; the load draws in the mode chosen.
        if (randomColors.isEmpty()) {
            return;
        }

        final ArrayList<BarEntry> yData = new ArrayList<BarEntry>();
        final ArrayList<String> xData = new ArrayList<String>();
        final ArrayList<Integer> colors = new ArrayList<>();

        BigDecimal valorTotalCalculo = BigDecimal.ZERO;

        if(usePercentValues) {
            valorTotalCalculo = calcularValorTotalCategorias();
        }

        for (int i = 0; i < gastoPorCategorias.size(); i++) {
            GastoPorCategoria categoria = gastoPorCategorias.get(i);

            float atualPercent = 0.0f;

            if(usePercentValues && valorTotalCalculo.signum() != 0) {
                // Each bar becomes its share of the month total, rounded to five places, then
                // times 100: 25 out of 200 gives 0.12500 and then 12.5. A zero total leaves each
                // bar at its own value, zero.
                atualPercent = categoria.getValorTotal().divide(valorTotalCalculo, 5, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(5, BigDecimal.ROUND_HALF_UP).floatValue();
            } else {
                // Money mode, or percent mode with a zero total, uses the category's own total at
                // five places: 12.345678 becomes 12.34568 before the float conversion.
                atualPercent = categoria.getValorTotal().setScale(5, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            // The x index i ties the bar to label i and lets the selection listener find its
            // category with get(e.getXIndex()).
            yData.add(new BarEntry(atualPercent, i, 2));
            xData.add(gastoPorCategorias.get(i).getDescricao());
            colors.add(getColorGrafico());
        }

        // create bar data set
        BarDataSet bardataset = new BarDataSet(yData, getResources().getString(R.string.categorias));
        bardataset.setValueTextSize(11f);
        bardataset.setColors(colors);

        // create bar data
        BarData data = new BarData(xData, bardataset);

        // Formats the labels drawn on the bars. Money uses the default locale's separators plus
        // its currency symbol, for example 1234.5 as 1,234.50 in an English locale, and percent
        // turns 12.5 into 12.50 %.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                            ViewPortHandler viewPortHandler) {

                if(!usePercentValues) {
                    return new DecimalFormat("#,###.00").format(value) +" "+ Currency.getInstance(Locale.getDefault()).getSymbol();
                }

                return  new DecimalFormat("#.00").format(value)+" %";
            }
        });

        // bind the data object and update chart
        barChart.setData(data);

        // Calendar.MONTH is zero-based, so getDescricaoMes receives 0 for January.
        barChart.setDescription(getResources().getString(R.string.gastos_por_categoria_mes) + " " + UtilDatas.getDescricaoMes(dataAgora.get(Calendar.MONTH)));

        // configure the animation properties
        barChart.animateXY(1500, 1500);
        // update chart visualization
        barChart.invalidate();

        // Tapping a bar shows a Snackbar with the category name and the raw float rather than the
        // formatted label, e.g. "Rent, 12.5 %"; its OK action has an empty handler.
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if(e == null)
                    return;

                String msg = gastoPorCategorias.get(e.getXIndex()).getDescricao() + ", "+ (usePercentValues ? e.getVal()+" %" : e.getVal()+" "+ Currency.getInstance(Locale.getDefault()).getSymbol());

                Snackbar.make(getView(), msg,  Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.mdtp_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Hands out palette colors in order from controleIndexColor and wraps to the start past the
     * end. With 14 colors and a start of 12, three bars get colors 12, 13 and 0, leaving the index
     * at 1.
     */
    public Integer getColorGrafico() {
        Integer cor, proxIndex;

        proxIndex = 0;

        if(controleIndexColor < randomColors.size())
        {
            cor = randomColors.get(controleIndexColor);
            controleIndexColor++;
        } else
        {

            controleIndexColor = 0;
            cor = randomColors.get(controleIndexColor);
            controleIndexColor++;
        }

        return cor;
    }

    /**
     * Clears first so repeated loads do not grow the list. The palette has 14 entries, and
     * holo_orange_dark is listed at both position 2 and position 9.
     */
    public void iniciaCoresArray() {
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

    private class ListarGastoAgrupadosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            GastoDao gastoDao = new GastoDao(getActivity());

            gastoPorCategorias = gastoDao.listarGastosPorCategoria(dataAgora);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The palette is filled here on the main thread after the load; that also lifts the
            // empty-palette guard in gerarGrafico.
            iniciaCoresArray();

            Random random = new Random();
            // nextInt(size - 1) with 14 colors gives a start from 0 to 12, so the first bar never
            // takes the last palette entry.
            controleIndexColor = random.nextInt(randomColors.size()-1);

            // Reads the buttons now, so a mode chosen while the load was running is the one drawn.
            gerarGrafico(radioButtonPercentual.isChecked());

            super.onPostExecute(aVoid);
        }
    }
}
