package medida.na.gasto.gastonamedida.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

    @Test
    public void abreNoLauncherComOsDozeMesesEOMesAtual() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(PrincipalActivity.class.getName(), launcher.getComponent().getClassName());

        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class, launcher).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(12, tabs.getTabCount());
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), pager.getCurrentItem());
    }
}
