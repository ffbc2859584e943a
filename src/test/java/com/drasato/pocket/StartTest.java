/*
 * Drives the app from a freshly built splash screen. Once the splash finishes, the activity it
 * started is opened and must be the main screen. Its four bottom tabs are then tapped one by one
 * and checked against the pager page and the fragment shown there, and two broadcasts pick the
 * checked tab. A second case clears the search token and points the token URL at
 * AppTestSupport.DEAD, and the splash must still reach the main screen.
 */
package com.drasato.pocket;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.drasato.pocket.activity.MainActivity;
import com.drasato.pocket.activity.SplashActivity;
import com.drasato.pocket.fragment.CourseFragment;
import com.drasato.pocket.fragment.HomeFragment;
import com.drasato.pocket.fragment.InformationFragment;
import com.drasato.pocket.fragment.MainFragmentFactory;
import com.drasato.pocket.fragment.MeFragment;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts from the splash screen, reaches the main screen, and its four tabs switch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        AppTestSupport.fresh();
    }

    @Test
    public void splashOpensMainAndTheTabsSwitch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes on its own after its startup work, and waitFor keeps going until it
        // does, so the city and token checks below run only after that work is done.
        AppTestSupport.waitFor(() -> splash.isFinishing());
        assertEquals("北京", UserInfoManager.getInstance().getSelectedCityInfo().Name);
        assertTrue(Constants.SEARCH_CLASS_TOKEN != null);
        Activity main = follow(splash);
        assertTrue(main instanceof MainActivity);

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_home_ui);
        int[] tabs = {R.id.rb_firstpager, R.id.rb_course, R.id.rb_zixun, R.id.rb_me};
        Class<?>[] shown = {HomeFragment.class, CourseFragment.class, InformationFragment.class, MeFragment.class};
        // Counting down from 3 to 0 taps the tabs from last to first, so the first tab is the last
        // one checked and each later tap moves the pager from a different page.
        for (int i = 3; i >= 0; i--) {
            click(main, tabs[i]);
            assertEquals(i, pager.getCurrentItem());
            // isAdded and getView can only both hold if the factory hands back the fragment the
            // pager already shows for that index, not a new instance.
            Fragment fragment = MainFragmentFactory.createFragment(pager.getCurrentItem());
            assertEquals(shown[i], fragment.getClass());
            assertTrue(fragment.isAdded() && fragment.getView() != null);
        }

        RadioGroup group = (RadioGroup) main.findViewById(R.id.rg_home);
        // With the pay-activity flag set, the broadcast checks the last tab, and the plain
        // broadcast sent next checks the first; settle lets each broadcast be delivered before the
        // group is read.
        main.sendBroadcast(new Intent("gotohome").putExtra(Constants.ISFROMPAYACTIVITY, true));
        AppTestSupport.settle();
        assertEquals(R.id.rb_me, group.getCheckedRadioButtonId());
        main.sendBroadcast(new Intent("gotohome"));
        AppTestSupport.settle();
        assertEquals(R.id.rb_firstpager, group.getCheckedRadioButtonId());
    }

    @Test
    public void withoutATokenTheSplashOpensMainAtOnce() {
        Constants.SEARCH_CLASS_TOKEN = null;
        UrlConstants.GET_SEARCH_CALSS_TOKEN = AppTestSupport.DEAD;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no token and the token URL unreachable, settling once is enough for the splash to
        // finish, with no waiting loop.
        AppTestSupport.settle();
        assertTrue(splash.isFinishing());
        assertTrue(follow(splash) instanceof MainActivity);
    }
}
