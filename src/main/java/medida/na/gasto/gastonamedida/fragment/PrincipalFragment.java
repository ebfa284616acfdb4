/*
 * Shows a month-by-month summary of one year in the host activity's ViewPager and TabLayout, with
 * one ResumoFragment per month. onCreateView records today's date in datahoje. onViewCreated then
 * clones the calendar from UtilDatas.getDataSistemaRoot(), builds twelve pages through
 * initViewPagerAndTabs, and picks the starting tab by comparing that calendar's year with the real
 * current year. The nested PagerAdapter keeps the pages and their tab titles in two parallel
 * lists. The tab bar is hidden on destroy unless setMudandoMes(true) was called first.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.util.UtilDatas;

public class PrincipalFragment extends Fragment {

    public static final String ARG_PARAM1 = "param1";

    private boolean mudandoMes;
    /**
     * Today's date, captured in onCreateView. configuraDataParaExibicao compares each page against
     * it, so it must be set before initViewPagerAndTabs runs.
     */
    Calendar datahoje;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PagerAdapter pagerAdapter;


    public PrincipalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_principal, container, false);
        datahoje = Calendar.getInstance();


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cloned so that building the pages never changes the calendar UtilDatas hands out.
        Calendar dataAtualRoot = (Calendar) UtilDatas.getDataSistemaRoot().clone();
        // Both views are looked up in the activity, not in this fragment's inflated view, so the
        // host layout must contain them.
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);
        Integer mesActual = dataAtualRoot.get(Calendar.MONTH);
        initViewPagerAndTabs((Calendar) dataAtualRoot.clone());

        //Se o ano da data atual for da mesma data aual, deve selecionar automaticamente o mes vigente.
        if (dataAtualRoot.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            // The tab index equals the month number because pages are added for months 0 to 11 in
            // order.
            viewPager.setCurrentItem(mesActual);

            //Se o ano da data atual for maior que da data atual, deve selecionar automaticamente o mes inicial.
        } else if (dataAtualRoot.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR)) {
            // getActualMinimum(MONTH) is 0, so a future year opens on the first tab.
            viewPager.setCurrentItem(dataAtualRoot.getActualMinimum(Calendar.MONTH));
            //Se o ano da data atual for menor que da data atual, deve selecionar automaticamente o mes final.
        } else if (dataAtualRoot.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)) {
            // getActualMaximum(MONTH) is 11 in the Gregorian calendar, so a past year opens on the
            // last of the twelve tabs.
            viewPager.setCurrentItem(dataAtualRoot.getActualMaximum(Calendar.MONTH));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(final int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        tabLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Keeps pages and tab titles in two index-aligned lists. Every add or remove touches both, so
     * page i always shows title i.
     */
    static class PagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }


        /**
         * Puts the pair at index 0 by reversing, appending and reversing again. For example, pages
         * [A, B] plus C become [B, A], then [B, A, C], then [C, A, B].
         */
        public void addFragmentPosition(Fragment fragment, String title, int posicao) {
            Collections.reverse(fragmentList);
            Collections.reverse(fragmentTitleList);
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
            Collections.reverse(fragmentList);
            Collections.reverse(fragmentTitleList);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        public void remove(int i){
            fragmentList.remove(i);
            fragmentTitleList.remove(i);
        }

        @Override
        public int getItemPosition(Object object) {
            return fragmentList.indexOf(object);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return fragmentTitleList.get(i);
        }
    }

    public void setMudandoMes(boolean mudandoMes) {
        this.mudandoMes = mudandoMes;
    }

    /**
     * Valid only after onViewCreated has set viewPager. The cast relies on every page being the
     * ResumoFragment that factoryFragmentAnos creates.
     */
    public Calendar getDataFragmentVisivel() {
        ResumoFragment resumoFragment = (ResumoFragment) ((PagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        return resumoFragment.getDataAtual();
    }

    protected void initViewPagerAndTabs(Calendar calendar) {
        Calendar calendar1 = (Calendar) calendar.clone();
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        // calendar1 is reused on every pass, so each pass sets MONTH to i.
        // configuraDataParaExibicao then makes the page's own copy.
        for (int i = 0; i <= 11; i++) {
            calendar1.set(Calendar.MONTH, i);
            Calendar calendarExibicao = configuraDataParaExibicao(calendar1, i);
            String mes = new DateFormatSymbols().getMonths()[calendarExibicao.get(Calendar.MONTH)];
            Fragment fragmentAnos = factoryFragmentAnos(calendarExibicao);
            pagerAdapter.addFragment(fragmentAnos, mes);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Copies the calendar so that pages never share one instance. The current month of the current
     * year keeps today's day, and every other month is moved to its first day. With today on day
     * 15, the current month's page keeps day 15 while the other pages get day 1.
     */
    private Calendar configuraDataParaExibicao(Calendar calendar, int i) {
        Calendar calendar1 = (Calendar) calendar.clone();
        if (calendar1.get(Calendar.MONTH) == datahoje.get(Calendar.MONTH) &&
                calendar1.get(Calendar.YEAR) == datahoje.get(Calendar.YEAR)) {
            calendar1.set(Calendar.MONTH, i);
        } else {
            calendar1.set(Calendar.DAY_OF_MONTH, calendar1.getActualMinimum(Calendar.DAY_OF_MONTH));
            calendar1.set(Calendar.MONTH, i);
        }
        return calendar1;
    }

    private Fragment factoryFragmentAnos(Calendar cadaFragment) {
        return ResumoFragment.newInstance(cadaFragment);
    }

    @Override
    public void onDestroy() {
        // A destroy marked by setMudandoMes(true) keeps the tab bar shown; otherwise the tab bar
        // is hidden. The flag is then cleared, so it covers only this one destroy.
        if (!mudandoMes && tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        mudandoMes = false;
        super.onDestroy();
    }


}
