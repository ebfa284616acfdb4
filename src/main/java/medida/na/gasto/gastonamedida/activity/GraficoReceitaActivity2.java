/*
 * Shows two income charts, a pie and a bar chart, as swipeable tabs, each fragment built with the
 * date passed under FiltroActivity.DATA_FILTRO. onCreate sets up the ad banner and toolbar, reads
 * the date, binds the tab and pager views, then fills the pager adapter and links the tabs to it.
 * The adapter holds the fragment instances and tab titles in two parallel lists. The toolbar's up
 * button, shown as a close icon, acts as back, and the banner follows the activity lifecycle
 * unless ads were removed.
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
import medida.na.gasto.gastonamedida.fragment.GraficoReceitaBarraFragment;
import medida.na.gasto.gastonamedida.fragment.GraficoReceitaPizzaFragment;

public class GraficoReceitaActivity2 extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Calendar dataAgora;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the content is set so the opening slide animation is used for entering
        // this screen.
        overridePendingTransition(R.anim.slide_open_out_right_activity, R.anim.slide_open_in_right_activity);
        setContentView(R.layout.activity_grafico_receita_activity2);

        inicializaAdmob();
        iniciaToolbar();
        iniciaParametros();
        iniciaViwes();
        // Must follow iniciaParametros and iniciaViwes, since the fragments are created with
        // dataAgora and the adapter is attached to viewPager.
        initViewPagerAndTabs();

    }

    private void iniciaViwes() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With only two pages, a limit of one keeps the other tab's fragment alive, so switching
        // tabs does not rebuild its chart.
        viewPager.setOffscreenPageLimit(1);
    }

    private void iniciaParametros() {
        // May be null when the extra is missing; it is passed as is to both fragments.
        dataAgora = (Calendar) getIntent().getSerializableExtra(FiltroActivity.DATA_FILTRO);
    }

    private void iniciaToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.tb_relatorio_receita));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow is replaced by a close icon; its click is handled in onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(false);

    }

    private void initViewPagerAndTabs() {
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        GraficoReceitaPizzaFragment pizzaFragment = GraficoReceitaPizzaFragment.newInstance(
                dataAgora);
        GraficoReceitaBarraFragment barraFragment = GraficoReceitaBarraFragment.newInstance(
                dataAgora);

        // Tab order follows insertion: pie first, bar second.
        pagerAdapter.addFragment(pizzaFragment, getResources().getString(R.string.pizza));
        pagerAdapter.addFragment(barraFragment, getResources().getString(R.string.barra));
        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per page, titled through getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onPause() {
        // Checks the same flag as inicializaAdmob, because mAdView is null when ads were removed.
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
        mAdView = (AdView) findViewById(R.id.adViewGraficoReceitas);
        if (((GastoNaMedidaApplication) getApplication()).isRemoveuPropagandas()) {
            mAdView.setVisibility(View.GONE);
            mAdView = null;
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Serves fragments created up front; addFragment keeps the fragment and title lists
     * index-aligned, so position n gives both the page and its tab title.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's object is the Fragment returned by getItem, so a view belongs to it only if
            // it is that fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than building a new one, so the pager shows the
            // fragments built in initViewPagerAndTabs.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The close icon finishes the screen the same way as the system back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
