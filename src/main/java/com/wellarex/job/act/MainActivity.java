/*
 * Hosts three fragments in main_content and switches between them from a bottom navigation bar.
 * init first calls App's init, then registers the selection listener and creates the fragments
 * once, in the order the listener maps the home, wenda and wo items to 0, 1 and 2. It then selects
 * home, which goes through the listener and loads index 0. Each selection replaces the content
 * with the matching fragment unless that fragment is already added.
 */
package com.wellarex.job.act;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.wellarex.job.App;
import com.wellarex.job.R;
import com.wellarex.job.fragment.FragActivity;
import com.wellarex.job.fragment.FragShouye;
import com.wellarex.job.fragment.FragWo;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private int currentTab = 0; // 当前Tab页面索引

    /**
     * The list index must match the number the listener passes for each menu item, so the add
     * order below matters.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        // Runs before the navigation bar is set up or any fragment is shown.
        App.getInstance().init();

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Every item always shows its label.
        navView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        //添加 Fragment
        FragShouye fragHome = new FragShouye();
        fragmentList.add(fragHome);
        FragActivity fragActivity = new FragActivity();
        fragmentList.add(fragActivity);
        FragWo fragWo = new FragWo();
        fragmentList.add(fragWo);

        //显示第一个Fragment
        navView.setSelectedItemId(R.id.home);
    }


    /**
     * Out-of-range indexes are ignored. When the chosen fragment is already added, the method
     * calls changePage with currentTab and returns without a transaction, so selecting the shown
     * tab again leaves it in place.
     */
    private void changeFragmentView(int position) {
        if (position < fragmentList.size()) {
            if (fragmentList.get(position).isAdded()) {
                changePage(currentTab);
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.main_content, fragmentList.get(position));
            // commitAllowingStateLoss does not throw after the state has been saved, but the
            // switch can then be lost when the activity is restored.
            transaction.commitAllowingStateLoss();
            // Updated only after a real replace, so it always names the fragment last put in
            // main_content.
            currentTab = position;
        }
    }

    public void changePage(int index) {
    }


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.home:
                    changeFragmentView(0);
                    return true;
                case R.id.wenda:
                    changeFragmentView(1);
                    return true;
                case R.id.wo:
                    changeFragmentView(2);
                    return true;
            }
            // Returning false for an unknown item leaves the bar's current selection unchanged.
            return false;
        }


    };

    public void showFirstOpen() {

    }
}
