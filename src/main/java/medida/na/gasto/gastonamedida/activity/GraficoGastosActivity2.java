/*
 * Shows expense charts for one reference date as two swipeable tabs, a pie and a bar chart, with
 * an optional banner ad. onCreate sets up the ad, the toolbar, the date from the DATA_FILTRO
 * extra, the views and finally the pager, which passes that date to each fragment's newInstance.
 * The ad view follows the activity through pause, resume and destroy only while the application
 * reports that ads have not been removed.
 */
package medida.na.gasto.gastonamedida.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.application.GastoNaMedidaApplication;
import medida.na.gasto.gastonamedida.fragment.GraficoGastoBarraFragment;
import medida.na.gasto.gastonamedida.fragment.GraficoGastoPizzaFragment;

public class GraficoGastosActivity2 extends AppCompatActivity {

    /**
     * Read in iniciaParametros. It must be set before initViewPagerAndTabs, which hands it to both
     * fragments.
     */
    private Calendar dataAgora;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_open_out_right_activity, R.anim.slide_open_in_right_activity);
        setContentView(R.layout.grafico_gastos_pie_activity);
        inicializaAdmob();
        iniciaToolbar();
        iniciaParametros();
        iniciaViwes();
        initViewPagerAndTabs();
    }

    private void iniciaViwes() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // With a limit of 1 and only two pages, the page next to the current one is kept, so both
        // charts stay created while swiping.
        viewPager.setOffscreenPageLimit(1);
    }

    private void iniciaParametros() {
        this.dataAgora = (Calendar) getIntent().getSerializableExtra(FiltroActivity.DATA_FILTRO);
    }

    private void iniciaToolbar() {
        Toolbar toolbarDashboard = findViewById(R.id.tb_relatorio_gasto);
        setSupportActionBar(toolbarDashboard);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    private void initViewPagerAndTabs() {
        // Pages appear in the order they are added, so the pie chart is the first tab and the bar
        // chart the second. setupWithViewPager takes the tab labels from getPageTitle.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        GraficoGastoPizzaFragment gastoPizzaFragment = GraficoGastoPizzaFragment.newInstance(dataAgora);
        GraficoGastoBarraFragment gastoBarraFragment = GraficoGastoBarraFragment.newInstance(dataAgora);
        pagerAdapter.addFragment(gastoPizzaFragment, getResources().getString(R.string.pizza));
        pagerAdapter.addFragment(gastoBarraFragment, getResources().getString(R.string.barra));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onPause() {
        // mAdView is null once ads are removed, so each lifecycle call checks the same flag that
        // inicializaAdmob checked. That flag must not change while this activity is alive.
        if (!((GastoNaMedidaApplication) getApplication()).isRemoveuPropagandas()) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!((GastoNaMedidaApplication) getApplication()).isRemoveuPropagandas()) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (!((GastoNaMedidaApplication) getApplication()).isRemoveuPropagandas()) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    public void inicializaAdmob() {
        mAdView = (AdView) findViewById(R.id.adViewGraficoGastos);
        if (((GastoNaMedidaApplication) getApplication()).isRemoveuPropagandas()) {
            mAdView.setVisibility(View.GONE);
            // Cleared after hiding, so the guarded lifecycle methods are the only places that
            // would touch it.
            mAdView = null;
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar close icon takes the same path as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i
     * gives page i and its tab title.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page owns a view when that view is the fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initViewPagerAndTabs instead of creating one, so the
            // same fragments are reused.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }
}
